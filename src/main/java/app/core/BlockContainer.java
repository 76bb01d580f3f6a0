/*
 * Reads and writes compound files entirely in memory. Reading checks the signature and rebuilds
 * the FAT from the header and DIFAT sectors. It then pulls the directory, mini FAT and mini stream
 * through sector chains and walks each storage's sibling tree into StorageDirectory and Buffer2
 * objects. Writing turns the tree into a list of directory entries and packs small streams into
 * the mini stream. It then appends big streams, the mini stream, the mini FAT and the directory as
 * sector chains after the header, and ends with the FAT and DIFAT sectors.
 */
package app.core;

import app.layout.Guid;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A compound file (OLE structured storage): a tree of storages ({@link StorageDirectory}) and
 * streams ({@link Buffer2}) kept in fixed-size sectors of one file. Reading takes the whole file
 * into memory; writing produces version 3 (512-byte sectors), with streams below 4096 bytes in
 * the mini stream.
 */
public final class BlockContainer {

    /**
     * Both isCompound and read compare input against this array, which is only ever handed out as
     * a clone.
     */
    private static final byte[] SIGNATURE = {
        (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1,
    };

    /**
     * Special FAT links mark a free sector, a chain's end, and sectors that hold the FAT or DIFAT
     * themselves. NO_STREAM marks an empty sibling or child link in a directory entry.
     */
    private static final int FREE = -1;
    private static final int END_OF_CHAIN = -2;
    private static final int FAT_SECTOR = -3;
    private static final int DIFAT_SECTOR = -4;
    private static final int NO_STREAM = -1;

    /**
     * These sizes apply to writing only: 512-byte sectors, 64-byte mini sectors, and streams under
     * 4096 bytes sent to the mini stream. Reading takes all three from the file's header.
     */
    private static final int SECTOR = 512;
    private static final int MINI_SECTOR = 64;
    private static final int MINI_CUTOFF = 4096;

    private final StorageDirectory root;

    /** An empty compound file whose root storage has the class id clsid. */
    public BlockContainer(Guid clsid) {
        this.root = new StorageDirectory(clsid);
    }

    /** A compound file holding the given root storage. */
    public BlockContainer(StorageDirectory root) {
        this.root = root;
    }

    /** Reads the compound file in bytes. */
    public BlockContainer(byte[] bytes) {
        this(new Buffer2(bytes));
    }

    /**
     * Reads the compound file in stream, from its start.
     *
     * @throws IllegalArgumentException when the stream is no compound file
     */
    public BlockContainer(ByteSink2 stream) {
        // Seeking to 0 first means the whole file is read, wherever the caller left the position.
        stream.seek(0L);
        byte[] data = StreamUtil.readAll(stream);
        this.root = read(data);
    }

    /** The eight bytes every compound file starts with. */
    public static byte[] compoundSignature() {
        return SIGNATURE.clone();
    }

    /** True when the stream starts with the compound file signature; its position is kept. */
    public static boolean isCompound(ByteSink2 stream) {
        // Null and too-short streams are turned away before the stream is moved.
        if (stream == null || stream.getLength() < SIGNATURE.length) {
            return false;
        }
        long position = stream.getPosition();
        byte[] head = new byte[SIGNATURE.length];
        stream.seek(0L);
        int n = stream.read(head, 0, head.length);
        // The position is restored before the comparison, so callers keep their place whether or
        // not the bytes match.
        stream.seek(position);
        return n == head.length && java.util.Arrays.equals(head, SIGNATURE);
    }

    // ---- the tree

    /**
     * Set when the file turned out to be damaged (a reader found its workbook stream broken);
     * callers then repair or give up instead of reading on.
     */
    public boolean corrupted;

    /** The root storage. */
    public StorageDirectory getRoot() {
        return root;
    }

    /** Same as {@link #getRoot()}. */
    public StorageDirectory getRootStorage() {
        return root;
    }

    /** Same as {@link #getRoot()}. */
    public StorageDirectory getStorage() {
        return root;
    }

    /** Same as {@link #getRoot()}. */
    public StorageDirectory getPackage() {
        return root;
    }

    /** Same as {@link #getRoot()}. */
    public StorageDirectory read() {
        return root;
    }

    /** True when the root storage has a stream or storage of that name. */
    public boolean hasEntry(String name) {
        return root.containsKey(name);
    }

    /** True when the root storage has a stream of that name. */
    public boolean containsStream(String name) {
        return root.getStreamOrNull(name) != null;
    }

    /** The stream of that name in the root storage, rewound, or null. */
    public Buffer2 openStream(String name) {
        return root.openStream(name);
    }

    // ---- reading

    private static int readInt(byte[] data, int offset) {
        // Header and directory fields are little-endian: the bytes 01 00 00 00 give 1.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | (data[offset + 3] & 0xFF) << 24;
    }

    private static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static StorageDirectory read(byte[] data) {
        // The full 512-byte header must be present, not just the signature.
        if (data.length < 512 || !java.util.Arrays.equals(java.util.Arrays.copyOf(data, 8), SIGNATURE)) {
            throw new IllegalArgumentException("The data is not a compound file.");
        }
        // Sizes are stored as shifts: 9 gives 512-byte sectors and 6 gives 64-byte mini sectors.
        int sectorSize = 1 << readShort(data, 30);
        int miniSectorSize = 1 << readShort(data, 32);
        int fatCount = readInt(data, 44);
        int firstDir = readInt(data, 48);
        int cutoff = readInt(data, 56);
        int firstMiniFat = readInt(data, 60);
        int firstDifat = readInt(data, 68);
        int difatCount = readInt(data, 72);
        // The FAT sectors: 109 in the header, the rest in the DIFAT chain.
        IntList fatSectors = new IntList();
        // Only fatCount of the 109 header slots starting at offset 76 are taken, because the
        // unused slots hold FREE.
        for (int i = 0; i < 109 && fatSectors.size() < fatCount; i++) {
            fatSectors.add(readInt(data, 76 + 4 * i));
        }
        int difat = firstDifat;
        // Each DIFAT sector holds sectorSize/4 - 1 FAT sector numbers (127 at 512 bytes) and links
        // to the next DIFAT sector in its last slot. The walk stops at a negative link or after
        // difatCount sectors.
        for (int d = 0; d < difatCount && difat >= 0; d++) {
            // Sector n begins at (n + 1) * sectorSize because the header fills the first sector's
            // space: with 512-byte sectors, sector 0 starts at 512 and sector 3 at 2048.
            int offset = (difat + 1) * sectorSize;
            int perSector = sectorSize / 4 - 1;
            for (int i = 0; i < perSector && fatSectors.size() < fatCount; i++) {
                fatSectors.add(readInt(data, offset + 4 * i));
            }
            difat = readInt(data, offset + 4 * perSector);
        }
        int perFat = sectorSize / 4;
        // The FAT is one flat array of next-sector links, where entry n names the sector after n
        // in its chain. Reads stop at the end of data instead of throwing on a truncated file.
        int[] fat = new int[fatSectors.size() * perFat];
        for (int s = 0; s < fatSectors.size(); s++) {
            int offset = (fatSectors.get(s) + 1) * sectorSize;
            for (int i = 0; i < perFat && offset + 4 * i + 3 < data.length; i++) {
                fat[s * perFat + i] = readInt(data, offset + 4 * i);
            }
        }
        // The directory and the mini FAT are read as whole sectors (size -1). A negative mini FAT
        // start means the file has no mini FAT.
        byte[] dir = readChain(data, fat, firstDir, sectorSize, -1);
        byte[] miniFatBytes = firstMiniFat >= 0 ? readChain(data, fat, firstMiniFat, sectorSize, -1) : new byte[0];
        int[] miniFat = new int[miniFatBytes.length / 4];
        for (int i = 0; i < miniFat.length; i++) {
            miniFat[i] = readInt(miniFatBytes, 4 * i);
        }
        // Directory entries are 128 bytes each. Entry 0 is the root, and its start (offset 116)
        // and size (offset 120) locate the mini stream among the regular sectors.
        int entryCount = dir.length / 128;
        // The root entry holds the mini stream.
        long rootSize = readInt(dir, 120) & 0xFFFFFFFFL;
        byte[] miniStream = readInt(dir, 116) >= 0 ? readChain(data, fat, readInt(dir, 116), sectorSize, rootSize) : new byte[0];
        // The root's class id sits at bytes 80-95 of its entry. Its child link at offset 76 is the
        // top of the tree of top-level entries, and seen guards the whole walk.
        StorageDirectory rootStorage = new StorageDirectory(new Guid(java.util.Arrays.copyOfRange(dir, 80, 96)));
        fillStorage(rootStorage, readInt(dir, 76), dir, entryCount, data, fat, sectorSize, miniStream, miniFat,
                miniSectorSize, cutoff, new boolean[entryCount]);
        return rootStorage;
    }

    /** The bytes of a sector chain; a size of -1 takes whole sectors. */
    private static byte[] readChain(byte[] data, int[] fat, int start, int sectorSize, long size) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int sector = start;
        int guard = 0;
        // The walk ends at a negative link, at a link outside the FAT, or after fat.length + 1
        // steps, so a chain that loops cannot run forever.
        while (sector >= 0 && sector < fat.length && guard++ <= fat.length) {
            int offset = (sector + 1) * sectorSize;
            // A sector running past the end of the file gives only the bytes that exist; a sector
            // starting at or past the end ends the chain.
            int n = Math.min(sectorSize, data.length - offset);
            if (n <= 0) {
                break;
            }
            out.write(data, offset, n);
            sector = fat[sector];
        }
        byte[] bytes = out.toByteArray();
        // Extra bytes are cut off: a 700-byte stream spread over two 512-byte sectors keeps 700 of
        // the 1024 bytes read. A chain shorter than size is returned as it is.
        return size >= 0 && size < bytes.length ? java.util.Arrays.copyOf(bytes, (int) size) : bytes;
    }

    /**
     * This is the same walk over the mini FAT, with mini sector n at n * miniSectorSize inside the
     * mini stream and no header offset. A chain that ends early yields only the bytes it found.
     */
    private static byte[] readMiniChain(byte[] miniStream, int[] miniFat, int start, int miniSectorSize, int size) {
        byte[] bytes = new byte[size];
        int sector = start;
        int done = 0;
        int guard = 0;
        while (done < size && sector >= 0 && sector < miniFat.length && guard++ <= miniFat.length) {
            int offset = sector * miniSectorSize;
            int n = Math.min(Math.min(miniSectorSize, size - done), miniStream.length - offset);
            if (n <= 0) {
                break;
            }
            System.arraycopy(miniStream, offset, bytes, done, n);
            done += n;
            sector = miniFat[sector];
        }
        return done == size ? bytes : java.util.Arrays.copyOf(bytes, done);
    }

    /** Adds the entries of the sibling tree at index to storage, with their subtrees. */
    private static void fillStorage(StorageDirectory storage, int index, byte[] dir, int entryCount, byte[] data, int[] fat,
            int sectorSize, byte[] miniStream, int[] miniFat, int miniSectorSize, int cutoff, boolean[] seen) {
        // An index out of range or already visited ends the recursion, so cycles through sibling
        // or child links cannot loop.
        if (index < 0 || index >= entryCount || seen[index]) {
            return;
        }
        seen[index] = true;
        int e = index * 128;
        // The walk is in order: the left sibling at offset 68 first, then this entry, then the
        // right sibling at offset 72.
        fillStorage(storage, readInt(dir, e + 68), dir, entryCount, data, fat, sectorSize, miniStream, miniFat, miniSectorSize, cutoff, seen);
        // The stored length counts bytes, including the two-byte terminator, capped at 64: a value
        // of 12 reads 10 bytes, or five characters.
        int nameLength = Math.max(0, Math.min(64, readShort(dir, e + 64)) - 2);
        String name = new String(dir, e, nameLength, StandardCharsets.UTF_16LE);
        // Type 1 is a storage and type 2 a stream. Any other type adds nothing, but its siblings
        // are still walked.
        int type = dir[e + 66];
        if (type == 1) {
            StorageDirectory child = new StorageDirectory(new Guid(java.util.Arrays.copyOfRange(dir, e + 80, e + 96)));
            fillStorage(child, readInt(dir, e + 76), dir, entryCount, data, fat, sectorSize, miniStream, miniFat, miniSectorSize, cutoff, seen);
            // When a name appears twice, the first entry read wins.
            if (!storage.containsKey(name)) {
                storage.addStorage(name, child);
            }
        } else if (type == 2) {
            int start = readInt(dir, e + 116);
            int size = readInt(dir, e + 120);
            // With cutoff 4096, a 100-byte stream is read from mini sectors and a 5000-byte stream
            // from regular sectors.
            byte[] bytes = size < cutoff
                    ? readMiniChain(miniStream, miniFat, start, miniSectorSize, size)
                    : readChain(data, fat, start, sectorSize, size & 0xFFFFFFFFL);
            if (!storage.containsKey(name)) {
                storage.addStream(name, new Buffer2(bytes));
            }
        }
        fillStorage(storage, readInt(dir, e + 72), dir, entryCount, data, fat, sectorSize, miniStream, miniFat, miniSectorSize, cutoff, seen);
    }

    // ---- writing

    /** One directory entry being written. */
    private static final class Entry {
        final String name;
        final int type;
        final Guid clsid;
        byte[] data;
        /**
         * start stays END_OF_CHAIN for storages and empty streams. left, right and child are
         * indexes into the entry list.
         */
        int start = END_OF_CHAIN;
        long size;
        int left = NO_STREAM;
        int right = NO_STREAM;
        int child = NO_STREAM;

        Entry(String name, int type, Guid clsid) {
            this.name = name;
            this.type = type;
            this.clsid = clsid;
        }
    }

    /** Writes the compound file to stream at its position. */
    public void writeTo(ByteSink2 stream) {
        // The whole file is built in memory first, then written in one call.
        byte[] bytes = toBytes();
        stream.write(bytes, 0, bytes.length);
    }

    /** Same as {@link #writeTo(ByteSink2)}. */
    public void save(ByteSink2 stream) {
        writeTo(stream);
    }

    /** Same as {@link #writeTo(ByteSink2)}. */
    public void write(ByteSink2 stream) {
        writeTo(stream);
    }

    /**
     * Adds one entry per stream or storage, depth first, and returns the index of the top of their
     * sibling tree, which the caller stores as the parent's child link.
     */
    private static int addEntries(StorageDirectory storage, List<Entry> entries) {
        ArrayList<Integer> children = new ArrayList<>();
        for (int i = 0; i < storage.size(); i++) {
            String name = storage.getNameAt(i);
            Object value = storage.getValueAt(i);
            if (value instanceof StorageDirectory) {
                StorageDirectory sub = (StorageDirectory) value;
                Entry entry = new Entry(name, 1, sub.getDefaultAccess());
                entries.add(entry);
                children.add(entries.size() - 1);
                // The storage is added before its contents, so its index is fixed and its children
                // follow it in the list.
                entry.child = addEntries(sub, entries);
            } else if (value instanceof ByteSink2) {
                Entry entry = new Entry(name, 2, Guid.EMPTY);
                ByteSink2 s = (ByteSink2) value;
                // The position is saved and restored around the full read, so writing leaves
                // callers' streams where they were.
                long position = s.getPosition();
                s.seek(0L);
                entry.data = StreamUtil.readAll(s);
                s.seek(position);
                entry.size = entry.data.length;
                entries.add(entry);
                children.add(entries.size() - 1);
            }
        }
        // The storage's names are already in compound file order; a balanced tree is built from
        // them, each node's left and right siblings holding the smaller and larger names.
        return balance(children, 0, children.size(), entries);
    }

    /**
     * Takes the middle of the range as the node and builds each half the same way. For five
     * children at positions 0-4, position 2 is the top, 1 is its left with 0 below, and 4 is its
     * right with 3 on its left. The result is an entry index, not a position.
     */
    private static int balance(List<Integer> sorted, int from, int to, List<Entry> entries) {
        if (from >= to) {
            return NO_STREAM;
        }
        int mid = (from + to) >>> 1;
        Entry node = entries.get(sorted.get(mid));
        node.left = balance(sorted, from, mid, entries);
        node.right = balance(sorted, mid + 1, to, entries);
        return sorted.get(mid);
    }

    private static void writeInt(byte[] out, int offset, int value) {
        out[offset] = (byte) value;
        out[offset + 1] = (byte) (value >>> 8);
        out[offset + 2] = (byte) (value >>> 16);
        out[offset + 3] = (byte) (value >>> 24);
    }

    private static int sectorsFor(long bytes, int unit) {
        // Rounds up: 513 bytes need 2 sectors of 512, and 0 bytes need none.
        return (int) ((bytes + unit - 1) / unit);
    }

    /** The whole compound file. */
    public byte[] toBytes() {
        ArrayList<Entry> entries = new ArrayList<>();
        // The root is type 5 at index 0, and its class id comes from the root storage.
        Entry rootEntry = new Entry("Root Entry", 5, root.getDefaultAccess());
        entries.add(rootEntry);
        rootEntry.child = addEntries(root, entries);

        // The mini stream: streams below the cutoff, each from a mini sector boundary.
        java.io.ByteArrayOutputStream mini = new java.io.ByteArrayOutputStream();
        IntList miniFat = new IntList();
        for (Entry e : entries) {
            // Empty streams get no mini sectors and keep start END_OF_CHAIN.
            if (e.type == 2 && e.size < MINI_CUTOFF && e.size > 0) {
                // Each stream is padded to a whole mini sector, so miniFat.size() always equals
                // the mini sector count. A 150-byte stream starting at sector 4 takes sectors 4, 5
                // and 6, linked 5, 6, END_OF_CHAIN.
                int first = mini.size() / MINI_SECTOR;
                int count = sectorsFor(e.size, MINI_SECTOR);
                mini.write(e.data, 0, e.data.length);
                while (mini.size() % MINI_SECTOR != 0) {
                    mini.write(0);
                }
                for (int i = 0; i < count; i++) {
                    miniFat.add(i == count - 1 ? END_OF_CHAIN : first + i + 1);
                }
                e.start = first;
            }
        }
        byte[] miniStream = mini.toByteArray();

        // Regular sectors: big streams, the mini stream, the mini FAT, the directory, the FAT.
        IntList fat = new IntList();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        for (Entry e : entries) {
            // Big streams go first in the body, so their sectors are numbered from 0, the first
            // sector after the header.
            if (e.type == 2 && e.size >= MINI_CUTOFF) {
                e.start = appendChain(body, fat, e.data);
            }
        }
        // The root entry's size and start describe the mini stream.
        rootEntry.size = miniStream.length;
        rootEntry.start = miniStream.length > 0 ? appendChain(body, fat, miniStream) : END_OF_CHAIN;
        byte[] miniFatBytes = new byte[miniFat.size() * 4];
        for (int i = 0; i < miniFat.size(); i++) {
            writeInt(miniFatBytes, 4 * i, miniFat.get(i));
        }
        int firstMiniFat = miniFatBytes.length > 0 ? appendChain(body, fat, miniFatBytes) : END_OF_CHAIN;
        // The number of regular sectors the mini FAT takes goes into the header at offset 64.
        int miniFatCount = sectorsFor(miniFatBytes.length, SECTOR);
        // The directory is padded to whole sectors: 5 entries of 128 bytes fill two 512-byte
        // sectors, giving 8 slots.
        byte[] dir = new byte[sectorsFor(entries.size() * 128L, SECTOR) * SECTOR];
        for (int i = 0; i < dir.length / 128; i++) {
            int o = i * 128;
            // Every slot gets NO_STREAM links, even unused ones, which are otherwise all zeros.
            writeInt(dir, o + 68, NO_STREAM);
            writeInt(dir, o + 72, NO_STREAM);
            writeInt(dir, o + 76, NO_STREAM);
            if (i < entries.size()) {
                Entry e = entries.get(i);
                byte[] name = e.name.getBytes(StandardCharsets.UTF_16LE);
                // Names are cut to 62 bytes (31 UTF-16 units) so the terminator fits in 64 bytes.
                // The stored length includes the terminator's two bytes.
                int n = Math.min(name.length, 62);
                System.arraycopy(name, 0, dir, o, n);
                dir[o + 64] = (byte) (n + 2);
                dir[o + 66] = (byte) e.type;
                dir[o + 67] = 1;
                writeInt(dir, o + 68, e.left);
                writeInt(dir, o + 72, e.right);
                writeInt(dir, o + 76, e.child);
                System.arraycopy(e.clsid.toByteArray(), 0, dir, o + 80, 16);
                // Storages store start 0, and the size is truncated to 32 bits.
                writeInt(dir, o + 116, e.type == 1 ? 0 : e.start);
                writeInt(dir, o + 120, (int) e.size);
            }
        }
        int firstDir = appendChain(body, fat, dir);

        // The FAT covers every sector, its own included; above 109 FAT sectors DIFAT sectors list
        // the rest.
        int dataSectors = fat.size();
        // The FAT must also list its own sectors and the DIFAT sectors, so fatCount grows until it
        // covers them all. For 300 data sectors, 301 entries need 3 FAT sectors, and 303 entries
        // still fit in 3, so the loop stops.
        int fatCount = 1;
        int difatCount = 0;
        while (true) {
            difatCount = fatCount > 109 ? sectorsFor(fatCount - 109, SECTOR / 4 - 1) : 0;
            int needed = sectorsFor((dataSectors + fatCount + difatCount) * 4L, SECTOR);
            if (needed <= fatCount) {
                break;
            }
            fatCount = needed;
        }
        // FAT sectors come right after the body sectors, and DIFAT sectors follow them, in the
        // same order they are written at the end.
        int firstFat = dataSectors;
        for (int i = 0; i < fatCount; i++) {
            fat.add(FAT_SECTOR);
        }
        int firstDifat = difatCount > 0 ? fat.size() : END_OF_CHAIN;
        for (int i = 0; i < difatCount; i++) {
            fat.add(DIFAT_SECTOR);
        }
        byte[] fatBytes = new byte[fatCount * SECTOR];
        for (int i = 0; i < fatBytes.length / 4; i++) {
            // Slots past the last used sector are marked FREE.
            writeInt(fatBytes, 4 * i, i < fat.size() ? fat.get(i) : FREE);
        }
        byte[] difatBytes = new byte[difatCount * SECTOR];
        int perDifat = SECTOR / 4 - 1;
        for (int d = 0; d < difatCount; d++) {
            for (int i = 0; i < perDifat; i++) {
                // DIFAT sector d carries on the list after the header's 109 entries, 127 numbers
                // per sector. Its last slot links to the next DIFAT sector or ends the chain.
                int k = 109 + d * perDifat + i;
                writeInt(difatBytes, d * SECTOR + 4 * i, k < fatCount ? firstFat + k : FREE);
            }
            writeInt(difatBytes, d * SECTOR + 4 * perDifat, d == difatCount - 1 ? END_OF_CHAIN : firstDifat + d + 1);
        }

        byte[] header = new byte[SECTOR];
        System.arraycopy(SIGNATURE, 0, header, 0, 8);
        // These set minor version 0x3E, major version 3, the byte-order mark FE FF, sector shift 9
        // and mini sector shift 6.
        header[24] = 0x3E;
        header[26] = 3;
        header[28] = (byte) 0xFE;
        header[29] = (byte) 0xFF;
        header[30] = 9;
        header[32] = 6;
        writeInt(header, 44, fatCount);
        writeInt(header, 48, firstDir);
        writeInt(header, 56, MINI_CUTOFF);
        writeInt(header, 60, firstMiniFat);
        writeInt(header, 64, miniFatCount);
        writeInt(header, 68, firstDifat);
        writeInt(header, 72, difatCount);
        // The header holds the first 109 FAT sector numbers; any further ones are in the DIFAT
        // sectors.
        for (int i = 0; i < 109; i++) {
            writeInt(header, 76 + 4 * i, i < fatCount ? firstFat + i : FREE);
        }

        // The output order of header, body, FAT, then DIFAT matches the sector numbers given out
        // above.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(SECTOR + body.size() + fatBytes.length + difatBytes.length);
        out.write(header, 0, header.length);
        byte[] bodyBytes = body.toByteArray();
        out.write(bodyBytes, 0, bodyBytes.length);
        out.write(fatBytes, 0, fatBytes.length);
        out.write(difatBytes, 0, difatBytes.length);
        return out.toByteArray();
    }

    /** Appends bytes as a new sector chain, padded to whole sectors, and returns its first sector. */
    private static int appendChain(java.io.ByteArrayOutputStream body, IntList fat, byte[] bytes) {
        int first = fat.size();
        // Even an empty array takes one zero-filled sector, so every chain has a start.
        int count = Math.max(1, sectorsFor(bytes.length, SECTOR));
        body.write(bytes, 0, bytes.length);
        for (int i = bytes.length; i < count * SECTOR; i++) {
            body.write(0);
        }
        for (int i = 0; i < count; i++) {
            // Chains are consecutive: three sectors starting at 10 get the links 11, 12,
            // END_OF_CHAIN.
            fat.add(i == count - 1 ? END_OF_CHAIN : first + i + 1);
        }
        return first;
    }
}
