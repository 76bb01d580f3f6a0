package app.core;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * MicroType Express (MTX, W3C member submission), the compression an Embedded OpenType file uses
 * for its font data when its flags hold TTEMBED_TTCOMPRESSED (4).
 *
 * The MTX data is a version byte, three big-endian 24-bit fields (the copy limit and the offsets
 * of blocks 2 and 3) and three blocks, each packed with LZCOMP: block 1 is the font in Compact
 * Table Format (CTF), block 2 the initial push values of every glyph program and block 3 the rest
 * of those programs. CTF keeps every table as it is except 'glyf' (compact outlines), 'loca'
 * (left empty and rebuilt from the outlines) and 'cvt ' (delta coded).
 *
 * decompress gives the plain TrueType font back; the hinting caches 'hdmx' and 'VDMX' are left
 * out of it, since CTF stores them as predictions a rasterizer recomputes anyway. encode packs a
 * TrueType font the other way; it leaves those two caches out as well.
 */
public final class Decompressor {

    /** LZCOMP's history starts with these many bytes already in it (see preload). */
    private static final int PRELOAD_SIZE = 2 * 32 * 96 + 4 * 256;
    /** A copy of two bytes is only coded up to this distance; further ones need three bytes. */
    private static final int MAX_2BYTE_DIST = 512;
    private static final int HEADER_SIZE = 10;
    /** Guards against hostile data: a real font is a few megabytes at most. */
    private static final int MAX_OUTPUT = 64 * 1024 * 1024;

    private static final int HOP_3 = 251;
    private static final int HOP_4 = 252;

    private Decompressor() {
    }

    // region MTX container

    /**
     * Unpacks MTX data into the TrueType font it holds.
     *
     * @throws IllegalStateException when the data is not valid MTX data
     */
    public static byte[] decompress(byte[] data) {
        if (data == null || data.length < HEADER_SIZE) {
            throw new IllegalStateException("The MTX data is too short.");
        }
        int version = data[0] & 0xFF;
        int offset2 = readUInt24(data, 4);
        int offset3 = readUInt24(data, 7);
        if (offset2 < HEADER_SIZE || offset3 < offset2 || offset3 > data.length) {
            throw new IllegalStateException("The MTX block offsets are not valid.");
        }
        // The copy limit (bytes 1 to 3) only bounds how far back the packer looked, so that a
        // decoder may keep a ring buffer that small; decoding into one whole buffer gives the
        // same bytes, so it is not needed here. Version 1 blocks have no run-length bit.
        boolean hasRunLengthBit = version != 1;
        byte[] ctf = unpackBlock(data, HEADER_SIZE, offset2, hasRunLengthBit);
        byte[] pushes = unpackBlock(data, offset2, offset3, hasRunLengthBit);
        byte[] code = unpackBlock(data, offset3, data.length, hasRunLengthBit);
        return ctfToSfnt(ctf, pushes, code);
    }

    /**
     * Packs a TrueType (or OpenType) font as MTX data, ready to be stored as the font data of an
     * EOT file with the TTEMBED_TTCOMPRESSED flag.
     */
    public static byte[] encode(byte[] font) {
        CtfEncoder ctf = new CtfEncoder(font);
        byte[] block1 = ctf.buildCtf();
        byte[] block2 = ctf.push.toByteArray();
        byte[] block3 = ctf.code.toByteArray();
        byte[] packed1 = packBlock(block1);
        byte[] packed2 = packBlock(block2);
        byte[] packed3 = packBlock(block3);

        byte[] result = new byte[HEADER_SIZE + packed1.length + packed2.length + packed3.length];
        result[0] = 3;
        int copyLimit = Math.max(block1.length, Math.max(block2.length, block3.length)) + PRELOAD_SIZE;
        writeUInt24(result, 1, copyLimit);
        int offset2 = HEADER_SIZE + packed1.length;
        int offset3 = offset2 + packed2.length;
        writeUInt24(result, 4, offset2);
        writeUInt24(result, 7, offset3);
        System.arraycopy(packed1, 0, result, HEADER_SIZE, packed1.length);
        System.arraycopy(packed2, 0, result, offset2, packed2.length);
        System.arraycopy(packed3, 0, result, offset3, packed3.length);
        return result;
    }

    private static int readUInt24(byte[] data, int at) {
        return (data[at] & 0xFF) << 16 | (data[at + 1] & 0xFF) << 8 | data[at + 2] & 0xFF;
    }

    private static void writeUInt24(byte[] data, int at, int value) {
        data[at] = (byte) (value >> 16);
        data[at + 1] = (byte) (value >> 8);
        data[at + 2] = (byte) value;
    }

    // endregion

    // region LZCOMP

    /**
     * The history LZCOMP starts from, so that even the first bytes of a block can be copies: every
     * pair (k, j) for k below 32 and j below 96, then every byte value four times.
     */
    private static void preload(byte[] buffer) {
        int i = 0;
        for (int k = 0; k < 32; k++) {
            for (int j = 0; j < 96; j++) {
                buffer[i++] = (byte) k;
                buffer[i++] = (byte) j;
            }
        }
        for (int value = 0; value < 256; value++) {
            for (int n = 0; n < 4; n++) {
                buffer[i++] = (byte) value;
            }
        }
    }

    /** The number of 3-bit distance digits that reach back over a block of the given length. */
    private static int distanceRanges(int length) {
        int ranges = 1;
        while ((1L << (3 * ranges)) < length) {
            ranges++;
        }
        return ranges;
    }

    /** The number of bits the value needs; 1 for 0. */
    private static int bitsUsed(int value) {
        return value == 0 ? 1 : 32 - Integer.numberOfLeadingZeros(value);
    }

    private static byte[] unpackBlock(byte[] data, int start, int end, boolean hasRunLengthBit) {
        BitReader bits = new BitReader(data, start, end);
        boolean runLength = hasRunLengthBit && bits.readBit() != 0;
        AdaptiveHuffman distances = new AdaptiveHuffman(8);
        AdaptiveHuffman lengths = new AdaptiveHuffman(8);
        int size = bits.readValue(24);
        int ranges = distanceRanges(size);
        int dup2 = 256 + 8 * ranges;
        AdaptiveHuffman symbols = new AdaptiveHuffman(dup2 + 3);

        byte[] buffer = new byte[PRELOAD_SIZE + size];
        preload(buffer);
        int pos = PRELOAD_SIZE;
        while (pos < buffer.length) {
            int symbol = symbols.read(bits);
            if (symbol < 256) {
                buffer[pos++] = (byte) symbol;
            } else if (symbol >= dup2) {
                // DUP2, DUP4 and DUP6: one byte repeated from 2, 4 or 6 bytes back.
                buffer[pos] = buffer[pos - 2 * (symbol - dup2 + 1)];
                pos++;
            } else {
                // A copy: the symbol holds the number of distance digits and the first two length
                // bits; its third bit says whether another length symbol follows.
                int digits = symbol - 256;
                int distanceDigits = (digits >> 3) + 1;
                int group = digits & 7;
                int length = 0;
                while (true) {
                    length = length << 2 | group & 3;
                    if ((group & 4) == 0) {
                        break;
                    }
                    group = lengths.read(bits);
                }
                length += 2;
                int distance = 0;
                for (int i = 0; i < distanceDigits; i++) {
                    distance = distance << 3 | distances.read(bits);
                }
                distance += 1;
                if (distance >= MAX_2BYTE_DIST) {
                    length++;
                }
                // The distance is counted to the end of the copied run, so it never overlaps
                // the bytes being written.
                int from = pos - distance - length + 1;
                if (from < 0 || pos + length > buffer.length) {
                    throw new IllegalStateException("The LZCOMP data copies outside its history.");
                }
                System.arraycopy(buffer, from, buffer, pos, length);
                pos += length;
            }
        }
        byte[] out = new byte[size];
        System.arraycopy(buffer, PRELOAD_SIZE, out, 0, size);
        return runLength ? expandRuns(out) : out;
    }

    /**
     * Undoes the run-length pass below LZCOMP: the first byte is the escape; escape followed by 0
     * is the escape byte itself, escape followed by n and b is n copies of b.
     */
    private static byte[] expandRuns(byte[] data) {
        if (data.length == 0) {
            return data;
        }
        byte escape = data[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        for (int i = 1; i < data.length; i++) {
            byte value = data[i];
            if (value != escape) {
                out.write(value);
                continue;
            }
            if (++i >= data.length) {
                throw new IllegalStateException("The MTX run-length data ends early.");
            }
            int count = data[i] & 0xFF;
            if (count == 0) {
                out.write(escape);
                continue;
            }
            if (++i >= data.length) {
                throw new IllegalStateException("The MTX run-length data ends early.");
            }
            if (out.size() + count > MAX_OUTPUT) {
                throw new IllegalStateException("The MTX data expands past any font size.");
            }
            for (int k = 0; k < count; k++) {
                out.write(data[i]);
            }
        }
        return out.toByteArray();
    }

    /**
     * Packs a block with LZCOMP: literals, the three one-byte repeats and copies found through a
     * hash of byte pairs (the longest within a bounded search, the nearest among equals).
     */
    private static byte[] packBlock(byte[] data) {
        BitWriter bits = new BitWriter();
        // No run-length pass.
        bits.writeBit(0);
        int length = data.length;
        int ranges = distanceRanges(length);
        long maxDistance = 1L << (3 * ranges);
        int dup2 = 256 + 8 * ranges;
        AdaptiveHuffman distances = new AdaptiveHuffman(8);
        AdaptiveHuffman lengths = new AdaptiveHuffman(8);
        AdaptiveHuffman symbols = new AdaptiveHuffman(dup2 + 3);
        bits.writeValue(length, 24);

        byte[] buffer = new byte[PRELOAD_SIZE + length];
        preload(buffer);
        System.arraycopy(data, 0, buffer, PRELOAD_SIZE, length);
        int[] head = new int[0x10000];
        java.util.Arrays.fill(head, -1);
        int[] previous = new int[buffer.length];
        for (int i = 0; i + 1 < PRELOAD_SIZE; i++) {
            addPair(buffer, head, previous, i);
        }

        int pos = PRELOAD_SIZE;
        while (pos < buffer.length) {
            int bestLength = 0;
            int bestDistance = 0;
            if (pos + 1 < buffer.length) {
                int tries = 0;
                for (int candidate = head[pairKey(buffer, pos)]; candidate >= 0 && tries < 128;
                        candidate = previous[candidate], tries++) {
                    // The copied run must end before the current position.
                    int maxLength = Math.min(pos - candidate, buffer.length - pos);
                    int matched = 0;
                    while (matched < maxLength && buffer[candidate + matched] == buffer[pos + matched]) {
                        matched++;
                    }
                    if (matched < 2) {
                        continue;
                    }
                    int distance = pos - candidate - matched + 1;
                    if (distance > maxDistance) {
                        continue;
                    }
                    int minimum = distance >= MAX_2BYTE_DIST ? 3 : 2;
                    if (matched < minimum) {
                        continue;
                    }
                    if (matched > bestLength) {
                        bestLength = matched;
                        bestDistance = distance;
                    }
                }
            }
            // A copy of two bytes costs about as much as two literals, so it is only taken nearby.
            if (bestLength >= 3 || bestLength == 2 && bestDistance < 64) {
                int digits = distanceDigits(bestDistance);
                writeLength(bits, symbols, lengths, bestLength, bestDistance, digits);
                writeDistance(bits, distances, bestDistance, digits);
                for (int k = 0; k < bestLength; k++) {
                    addPair(buffer, head, previous, pos - 1 + k);
                }
                pos += bestLength;
            } else {
                byte c = buffer[pos];
                if (c == buffer[pos - 2]) {
                    symbols.write(bits, dup2);
                } else if (c == buffer[pos - 4]) {
                    symbols.write(bits, dup2 + 1);
                } else if (c == buffer[pos - 6]) {
                    symbols.write(bits, dup2 + 2);
                } else {
                    symbols.write(bits, c & 0xFF);
                }
                addPair(buffer, head, previous, pos - 1);
                pos++;
            }
        }
        return bits.toByteArray();
    }

    private static int pairKey(byte[] buffer, int at) {
        return (buffer[at] & 0xFF) << 8 | buffer[at + 1] & 0xFF;
    }

    /** Records that the byte pair starting at the position is found there. */
    private static void addPair(byte[] buffer, int[] head, int[] previous, int at) {
        if (at < 0 || at + 1 >= buffer.length) {
            return;
        }
        int key = pairKey(buffer, at);
        previous[at] = head[key];
        head[key] = at;
    }

    private static int distanceDigits(int distance) {
        return (bitsUsed(distance - 1) + 2) / 3;
    }

    /**
     * Writes the copy symbol (its distance digit count and the first two length bits) and the
     * further two-bit length groups, each group saying whether another one follows.
     */
    private static void writeLength(BitWriter bits, AdaptiveHuffman symbols, AdaptiveHuffman lengths, int length,
            int distance, int digits) {
        int value = length - (distance >= MAX_2BYTE_DIST ? 3 : 2);
        int groups = (bitsUsed(value) + 1) / 2;
        int first = (value >> (2 * (groups - 1))) & 3 | (groups > 1 ? 4 : 0);
        symbols.write(bits, 256 + first + (digits - 1) * 8);
        for (int g = groups - 2; g >= 0; g--) {
            lengths.write(bits, (value >> (2 * g)) & 3 | (g > 0 ? 4 : 0));
        }
    }

    private static void writeDistance(BitWriter bits, AdaptiveHuffman distances, int distance, int digits) {
        int value = distance - 1;
        for (int d = digits - 1; d >= 0; d--) {
            distances.write(bits, (value >> (3 * d)) & 7);
        }
    }

    /** Reads bits most significant first. */
    private static final class BitReader {
        private final byte[] data;
        private int at;
        private final int end;
        private int current;
        private int remaining;

        BitReader(byte[] data, int start, int end) {
            this.data = data;
            this.at = start;
            this.end = end;
        }

        int readBit() {
            if (this.remaining == 0) {
                if (this.at >= this.end) {
                    throw new IllegalStateException("The LZCOMP data ends early.");
                }
                this.current = this.data[this.at++] & 0xFF;
                this.remaining = 8;
            }
            this.remaining--;
            return this.current >> this.remaining & 1;
        }

        int readValue(int count) {
            int value = 0;
            for (int i = 0; i < count; i++) {
                value = value << 1 | readBit();
            }
            return value;
        }
    }

    /** Writes bits most significant first; the last byte is padded with zeros. */
    private static final class BitWriter {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void writeBit(int bit) {
            this.current = this.current << 1 | bit & 1;
            if (++this.count == 8) {
                this.out.write(this.current);
                this.current = 0;
                this.count = 0;
            }
        }

        void writeValue(int value, int count) {
            for (int i = count - 1; i >= 0; i--) {
                writeBit(value >> i);
            }
        }

        byte[] toByteArray() {
            if (this.count > 0) {
                this.out.write(this.current << (8 - this.count));
                this.current = 0;
                this.count = 0;
            }
            return this.out.toByteArray();
        }
    }

    /**
     * LZCOMP's adaptive Huffman coder. The tree is never stored: reader and writer grow it the
     * same way symbol by symbol, so every step here must match the packer exactly. Nodes 1 to
     * 2 * range - 1 stay in sibling order (heaviest first), leaves start at range, and after each
     * symbol every node on its path to the root is swapped with the first node of equal weight
     * before its weight goes up.
     */
    private static final class AdaptiveHuffman {
        private static final int ROOT = 1;

        private final int[] up;
        private final int[] left;
        private final int[] right;
        /** The symbol of a leaf; -1 for an inner node. */
        private final int[] code;
        private final int[] weight;
        /** Where the leaf of each symbol is now. */
        private final int[] leafOf;

        AdaptiveHuffman(int range) {
            int nodes = 2 * range;
            this.up = new int[nodes];
            this.left = new int[nodes];
            this.right = new int[nodes];
            this.code = new int[nodes];
            this.weight = new int[nodes];
            this.leafOf = new int[range];
            for (int i = 2; i < nodes; i++) {
                this.up[i] = i / 2;
                this.weight[i] = 1;
            }
            for (int i = ROOT; i < range; i++) {
                this.left[i] = 2 * i;
                this.right[i] = 2 * i + 1;
            }
            for (int i = 0; i < range; i++) {
                this.code[i] = -1;
                this.code[range + i] = i;
                this.left[range + i] = -1;
                this.right[range + i] = -1;
                this.leafOf[i] = range + i;
            }
            // Children come after their parent, so one backward pass sums every subtree.
            for (int i = range - 1; i >= ROOT; i--) {
                this.weight[i] = this.weight[2 * i] + this.weight[2 * i + 1];
            }
            // The starting bias: the symbol coder favours the first two copy symbols and DUP2 and
            // DUP4; the small coders start with every symbol seen twice.
            if (range > 256 && range < 512) {
                update(this.leafOf[256]);
                update(this.leafOf[257]);
                for (int i = 0; i < 12; i++) {
                    update(this.leafOf[range - 3]);
                }
                for (int i = 0; i < 6; i++) {
                    update(this.leafOf[range - 2]);
                }
            } else {
                for (int pass = 0; pass < 2; pass++) {
                    for (int i = 0; i < range; i++) {
                        update(this.leafOf[i]);
                    }
                }
            }
        }

        int read(BitReader bits) {
            int node = ROOT;
            do {
                node = bits.readBit() != 0 ? this.right[node] : this.left[node];
            } while (this.code[node] < 0);
            // Taken before the update, which may move the leaf.
            int symbol = this.code[node];
            update(node);
            return symbol;
        }

        void write(BitWriter bits, int symbol) {
            int leaf = this.leafOf[symbol];
            int[] path = new int[64];
            int depth = 0;
            for (int node = leaf; node != ROOT; node = this.up[node]) {
                path[depth++] = this.right[this.up[node]] == node ? 1 : 0;
            }
            while (depth > 0) {
                bits.writeBit(path[--depth]);
            }
            update(leaf);
        }

        private void update(int node) {
            while (node != ROOT) {
                int w = this.weight[node];
                if (this.weight[node - 1] == w) {
                    int first = node - 1;
                    while (this.weight[first - 1] == w) {
                        first--;
                    }
                    if (first > ROOT) {
                        swap(node, first);
                        node = first;
                    }
                }
                this.weight[node] = w + 1;
                node = this.up[node];
            }
            this.weight[ROOT]++;
        }

        /** Swaps the contents of two slots; each slot keeps its own parent. */
        private void swap(int a, int b) {
            int t = this.left[a];
            this.left[a] = this.left[b];
            this.left[b] = t;
            t = this.right[a];
            this.right[a] = this.right[b];
            this.right[b] = t;
            t = this.code[a];
            this.code[a] = this.code[b];
            this.code[b] = t;
            t = this.weight[a];
            this.weight[a] = this.weight[b];
            this.weight[b] = t;
            relink(a);
            relink(b);
        }

        private void relink(int node) {
            if (this.code[node] >= 0) {
                this.leafOf[this.code[node]] = node;
            } else {
                this.up[this.left[node]] = node;
                this.up[this.right[node]] = node;
            }
        }
    }

    // endregion

    // region CTF to TrueType

    private static byte[] ctfToSfnt(byte[] ctf, byte[] pushes, byte[] code) {
        if (ctf.length < 12) {
            throw new IllegalStateException("The CTF font is too short.");
        }
        int flavor = readInt(ctf, 0);
        int count = readUShort(ctf, 4);
        TreeMap<String, byte[]> tables = new TreeMap<String, byte[]>();
        byte[] glyf = null;
        for (int i = 0; i < count; i++) {
            int record = 12 + 16 * i;
            if (record + 16 > ctf.length) {
                throw new IllegalStateException("The CTF table directory lies outside the font.");
            }
            String tag = new String(ctf, record, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int offset = readInt(ctf, record + 8);
            int length = readInt(ctf, record + 12);
            if (offset < 0 || length < 0 || (long) offset + length > ctf.length) {
                throw new IllegalStateException("The CTF table '" + tag + "' lies outside the font.");
            }
            byte[] data = new byte[length];
            System.arraycopy(ctf, offset, data, 0, length);
            switch (tag) {
                case "glyf":
                    glyf = data;
                    break;
                case "cvt ":
                    tables.put(tag, decodeCvt(data));
                    break;
                case "loca":
                case "hdmx":
                case "VDMX":
                    // loca is rebuilt from the outlines; the two hinting caches are dropped.
                    break;
                default:
                    tables.put(tag, data);
                    break;
            }
        }
        byte[] head = tables.get("head");
        byte[] maxp = tables.get("maxp");
        if (head == null || head.length < 54 || maxp == null || maxp.length < 6) {
            throw new IllegalStateException("The CTF font has no head or maxp table.");
        }
        if (glyf != null) {
            GlyphDecoder glyphs = new GlyphDecoder(glyf, pushes, code);
            glyphs.decodeAll(readUShort(maxp, 4));
            byte[] glyphData = glyphs.out.toByteArray();
            boolean longLoca = readShort(head, 50) == 1 || glyphData.length > 2 * 0xFFFF;
            ByteArrayOutputStream loca = new ByteArrayOutputStream();
            for (int offset : glyphs.offsets) {
                if (longLoca) {
                    writeInt(loca, offset);
                } else {
                    writeShort(loca, offset / 2);
                }
            }
            tables.put("glyf", glyphData);
            tables.put("loca", loca.toByteArray());
            putShort(head, 50, longLoca ? 1 : 0);
            // The push instructions are written anew, so a program may come out a little longer.
            if (readInt(maxp, 0) == 0x00010000 && maxp.length >= 28) {
                putShort(maxp, 26, Math.max(readUShort(maxp, 26), glyphs.maxInstructions));
            }
        }
        return writeSfnt(flavor, tables);
    }

    /** 'cvt ' in CTF: a count, then each value as a delta from the one before, in 1 to 3 bytes. */
    private static byte[] decodeCvt(byte[] table) {
        Reader r = new Reader(table);
        int count = r.readUShort();
        ByteArrayOutputStream out = new ByteArrayOutputStream(count * 2);
        int value = 0;
        for (int i = 0; i < count; i++) {
            int c = r.readUByte();
            int delta;
            if (c >= 248) {
                delta = 238 * (c - 247) + r.readUByte();
            } else if (c >= 239) {
                delta = -(238 * (c - 239) + r.readUByte());
            } else if (c == 238) {
                delta = r.readShort();
            } else {
                delta = c;
            }
            value = (short) (value + delta);
            writeShort(out, value);
        }
        return out.toByteArray();
    }

    /** Rebuilds the TrueType outlines and their programs from the three CTF streams. */
    private static final class GlyphDecoder {
        private final Reader glyf;
        private final Reader push;
        private final Reader code;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ArrayList<Integer> offsets = new ArrayList<Integer>();
        int maxInstructions;

        GlyphDecoder(byte[] glyf, byte[] push, byte[] code) {
            this.glyf = new Reader(glyf);
            this.push = new Reader(push);
            this.code = new Reader(code);
        }

        void decodeAll(int numGlyphs) {
            this.offsets.add(0);
            for (int g = 0; g < numGlyphs; g++) {
                this.maxInstructions = Math.max(this.maxInstructions, decodeGlyph());
                // Even offsets, all a short loca can address.
                if (this.out.size() % 2 != 0) {
                    this.out.write(0);
                }
                this.offsets.add(this.out.size());
            }
        }

        /** Writes one glyph and returns the length of its program. */
        private int decodeGlyph() {
            int contours = this.glyf.readShort();
            if (contours < 0) {
                return decodeComposite();
            }
            int[] box = null;
            // 0x7FFF stands for a stored bounding box the points do not give.
            if (contours == 0x7FFF) {
                contours = this.glyf.readShort();
                box = new int[] {this.glyf.readShort(), this.glyf.readShort(), this.glyf.readShort(),
                        this.glyf.readShort()};
                if (contours < 0) {
                    throw new IllegalStateException("The CTF glyph has a negative contour count.");
                }
            }
            // An empty glyph has no bytes at all in TrueType.
            if (contours == 0) {
                return 0;
            }
            // The first value is the first contour's end point; each further one a contour's point
            // count.
            int[] endPoints = new int[contours];
            int points = 0;
            for (int c = 0; c < contours; c++) {
                points += read255UShort(this.glyf) + (c == 0 ? 1 : 0);
                endPoints[c] = points - 1;
            }
            if (points > 0xFFFF) {
                throw new IllegalStateException("The CTF glyph has too many points.");
            }
            byte[] flags = this.glyf.take(points);
            int[] dxs = new int[points];
            int[] dys = new int[points];
            int x = 0;
            int y = 0;
            int xMin = Short.MAX_VALUE;
            int yMin = Short.MAX_VALUE;
            int xMax = Short.MIN_VALUE;
            int yMax = Short.MIN_VALUE;
            for (int i = 0; i < points; i++) {
                readTriplet(flags[i] & 0x7F, i, dxs, dys);
                x = (short) (x + dxs[i]);
                y = (short) (y + dys[i]);
                xMin = Math.min(xMin, x);
                yMin = Math.min(yMin, y);
                xMax = Math.max(xMax, x);
                yMax = Math.max(yMax, y);
            }
            // In CTF the program comes after the outline; in TrueType before it.
            byte[] instructions = readInstructions();

            writeShort(this.out, contours);
            int[] bounds = box != null ? box : new int[] {xMin, yMin, xMax, yMax};
            for (int v : bounds) {
                writeShort(this.out, v);
            }
            for (int end : endPoints) {
                writeShort(this.out, end);
            }
            writeShort(this.out, instructions.length);
            this.out.write(instructions, 0, instructions.length);
            for (int i = 0; i < points; i++) {
                // CTF keeps the off-curve bit on top; TrueType the on-curve bit at the bottom.
                int onCurve = (flags[i] & 0x80) == 0 ? 0x01 : 0;
                this.out.write(onCurve | axisFlag(dxs[i], 0x02, 0x10) | axisFlag(dys[i], 0x04, 0x20));
            }
            for (int d : dxs) {
                writeDelta(this.out, d);
            }
            for (int d : dys) {
                writeDelta(this.out, d);
            }
            return instructions.length;
        }

        /**
         * One point's move in the triplet coding: the low 7 bits of the flag give how many bytes
         * follow, how their bits split between x and y, a base and the signs (bit 0 for x or the
         * only axis, bit 1 for y).
         */
        private void readTriplet(int flag, int i, int[] dxs, int[] dys) {
            Reader r = this.glyf;
            if (flag < 10) {
                dxs[i] = 0;
                dys[i] = withSign(flag, ((flag & 14) << 7) + r.readUByte());
            } else if (flag < 20) {
                dxs[i] = withSign(flag, (((flag - 10) & 14) << 7) + r.readUByte());
                dys[i] = 0;
            } else if (flag < 84) {
                int b0 = flag - 20;
                int b1 = r.readUByte();
                dxs[i] = withSign(flag, 1 + (b0 & 0x30) + (b1 >> 4));
                dys[i] = withSign(flag >> 1, 1 + ((b0 & 0x0C) << 2) + (b1 & 0x0F));
            } else if (flag < 120) {
                int b0 = flag - 84;
                int bx = r.readUByte();
                int by = r.readUByte();
                dxs[i] = withSign(flag, 1 + (b0 / 12 << 8) + bx);
                dys[i] = withSign(flag >> 1, 1 + ((b0 % 12 >> 2) << 8) + by);
            } else if (flag < 124) {
                int b1 = r.readUByte();
                int b2 = r.readUByte();
                int b3 = r.readUByte();
                dxs[i] = withSign(flag, b1 << 4 | b2 >> 4);
                dys[i] = withSign(flag >> 1, (b2 & 0x0F) << 8 | b3);
            } else {
                dxs[i] = withSign(flag, r.readUShort());
                dys[i] = withSign(flag >> 1, r.readUShort());
            }
        }

        private static int withSign(int flag, int magnitude) {
            return (flag & 1) != 0 ? magnitude : -magnitude;
        }

        /** A composite is stored as in TrueType, except for its program, split as for a simple glyph. */
        private int decodeComposite() {
            writeShort(this.out, -1);
            byte[] box = this.glyf.take(8);
            this.out.write(box, 0, box.length);
            int flags;
            do {
                flags = this.glyf.readUShort();
                int args = (flags & 0x0001) != 0 ? 4 : 2;
                int transform = (flags & 0x0080) != 0 ? 8 : (flags & 0x0040) != 0 ? 4 : (flags & 0x0008) != 0 ? 2 : 0;
                writeShort(this.out, flags);
                byte[] rest = this.glyf.take(2 + args + transform);
                this.out.write(rest, 0, rest.length);
            } while ((flags & 0x0020) != 0);
            // The flags of the last component say whether a program follows.
            if ((flags & 0x0100) == 0) {
                return 0;
            }
            byte[] instructions = readInstructions();
            writeShort(this.out, instructions.length);
            this.out.write(instructions, 0, instructions.length);
            return instructions.length;
        }

        /** The push values (block 2) written as push instructions, then the rest of the code (block 3). */
        private byte[] readInstructions() {
            int pushCount = read255UShort(this.glyf);
            int codeSize = read255UShort(this.glyf);
            ByteArrayOutputStream program = new ByteArrayOutputStream();
            writePushInstructions(program, readPushValues(pushCount));
            byte[] rest = this.code.take(codeSize);
            program.write(rest, 0, rest.length);
            if (program.size() > 0xFFFF) {
                throw new IllegalStateException("The CTF glyph program is too long.");
            }
            return program.toByteArray();
        }

        /** 255SHORT values, where the hop codes stand for the patterns A x1 A and A x1 A x2 A. */
        private int[] readPushValues(int count) {
            int[] values = new int[count];
            int n = 0;
            while (n < count) {
                int c = this.push.peekUByte();
                if (c != HOP_3 && c != HOP_4) {
                    values[n++] = read255Short(this.push);
                    continue;
                }
                this.push.readUByte();
                if (n < 2 || n + (c == HOP_3 ? 3 : 5) > count) {
                    throw new IllegalStateException("The CTF push values hold a misplaced hop code.");
                }
                int a = values[n - 2];
                values[n++] = a;
                values[n++] = read255Short(this.push);
                values[n++] = a;
                if (c == HOP_4) {
                    values[n++] = read255Short(this.push);
                    values[n++] = a;
                }
            }
            return values;
        }
    }

    /** Byte-sized runs go out as PUSHB, the rest as PUSHW; up to 8 values in the short forms. */
    private static void writePushInstructions(ByteArrayOutputStream out, int[] values) {
        int i = 0;
        while (i < values.length) {
            boolean bytes = values[i] >= 0 && values[i] < 256;
            int run = 1;
            while (run < 255 && i + run < values.length
                    && (values[i + run] >= 0 && values[i + run] < 256) == bytes) {
                run++;
            }
            if (run <= 8) {
                out.write((bytes ? 0xB0 : 0xB8) + run - 1);
            } else {
                out.write(bytes ? 0x40 : 0x41);
                out.write(run);
            }
            for (int k = i; k < i + run; k++) {
                if (bytes) {
                    out.write(values[k]);
                } else {
                    writeShort(out, values[k]);
                }
            }
            i += run;
        }
    }

    /** TrueType's flag bits of one axis: same alone is no move; short is one byte, same then its sign. */
    private static int axisFlag(int delta, int shortBit, int sameBit) {
        if (delta == 0) {
            return sameBit;
        }
        if (delta > -256 && delta < 256) {
            return delta > 0 ? shortBit | sameBit : shortBit;
        }
        return 0;
    }

    private static void writeDelta(ByteArrayOutputStream out, int delta) {
        if (delta == 0) {
            return;
        }
        if (delta > -256 && delta < 256) {
            out.write(Math.abs(delta));
        } else {
            writeShort(out, delta);
        }
    }

    /** Tables sorted by tag and 4-byte aligned, with every checksum and the head adjustment set. */
    private static byte[] writeSfnt(int flavor, TreeMap<String, byte[]> tables) {
        int count = tables.size();
        int directorySize = 12 + 16 * count;
        int size = directorySize;
        for (byte[] data : tables.values()) {
            size += data.length + 3 & ~3;
        }
        byte[] font = new byte[size];
        putInt(font, 0, flavor);
        putShort(font, 4, count);
        int searchRange = count == 0 ? 0 : Integer.highestOneBit(count);
        putShort(font, 6, searchRange * 16);
        putShort(font, 8, count == 0 ? 0 : 31 - Integer.numberOfLeadingZeros(count));
        putShort(font, 10, count * 16 - searchRange * 16);
        int at = directorySize;
        int headAt = -1;
        int record = 12;
        for (Map.Entry<String, byte[]> entry : tables.entrySet()) {
            byte[] data = entry.getValue();
            byte[] tag = entry.getKey().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            System.arraycopy(tag, 0, font, record, 4);
            System.arraycopy(data, 0, font, at, data.length);
            if ("head".equals(entry.getKey())) {
                headAt = at;
                putInt(font, at + 8, 0);
            }
            putInt(font, record + 4, checksum(font, at, data.length));
            putInt(font, record + 8, at);
            putInt(font, record + 12, data.length);
            at += data.length + 3 & ~3;
            record += 16;
        }
        if (headAt >= 0) {
            putInt(font, headAt + 8, (int) (0xB1B0AFBAL - (checksum(font, 0, font.length) & 0xFFFFFFFFL)));
        }
        return font;
    }

    /** The sum of the big-endian 32-bit words; the bytes past the end count as zeros. */
    private static int checksum(byte[] font, int at, int length) {
        int sum = 0;
        int end = at + length;
        for (int i = at; i < end; i += 4) {
            int word = 0;
            for (int k = 0; k < 4; k++) {
                word = word << 8 | (i + k < end && i + k < font.length ? font[i + k] & 0xFF : 0);
            }
            sum += word;
        }
        return sum;
    }

    // endregion

    // region TrueType to CTF

    /** Splits a TrueType font into the CTF font and the push and code streams of its programs. */
    private static final class CtfEncoder {
        private final byte[] font;
        private final TreeMap<String, byte[]> tables = new TreeMap<String, byte[]>();
        private final int flavor;
        final ByteArrayOutputStream glyf = new ByteArrayOutputStream();
        final ByteArrayOutputStream push = new ByteArrayOutputStream();
        final ByteArrayOutputStream code = new ByteArrayOutputStream();

        CtfEncoder(byte[] font) {
            if (font == null || font.length < 12) {
                throw new IllegalArgumentException("The font data is too short.");
            }
            this.font = font;
            this.flavor = readInt(font, 0);
            int count = readUShort(font, 4);
            for (int i = 0; i < count; i++) {
                int record = 12 + 16 * i;
                String tag = new String(font, record, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
                int offset = readInt(font, record + 8);
                int length = readInt(font, record + 12);
                if (offset < 0 || length < 0 || (long) offset + length > font.length) {
                    throw new IllegalArgumentException("The font table '" + tag + "' lies outside the font.");
                }
                byte[] data = new byte[length];
                System.arraycopy(font, offset, data, 0, length);
                this.tables.put(tag, data);
            }
        }

        byte[] buildCtf() {
            TreeMap<String, byte[]> ctf = new TreeMap<String, byte[]>();
            for (Map.Entry<String, byte[]> entry : this.tables.entrySet()) {
                switch (entry.getKey()) {
                    case "glyf":
                    case "loca":
                    case "cvt ":
                    case "hdmx":
                    case "VDMX":
                        break;
                    default:
                        ctf.put(entry.getKey(), entry.getValue());
                        break;
                }
            }
            byte[] glyfTable = this.tables.get("glyf");
            byte[] locaTable = this.tables.get("loca");
            byte[] head = this.tables.get("head");
            byte[] maxp = this.tables.get("maxp");
            if (glyfTable != null && locaTable != null && head != null && head.length >= 54 && maxp != null
                    && maxp.length >= 6) {
                boolean longLoca = readShort(head, 50) == 1;
                int numGlyphs = readUShort(maxp, 4);
                for (int g = 0; g < numGlyphs; g++) {
                    int start = locaOffset(locaTable, g, longLoca);
                    int end = locaOffset(locaTable, g + 1, longLoca);
                    encodeGlyph(glyfTable, start, Math.max(0, Math.min(end, glyfTable.length) - start));
                }
                ctf.put("glyf", this.glyf.toByteArray());
                // Rebuilt by the reader; present but empty.
                ctf.put("loca", new byte[0]);
            }
            byte[] cvt = this.tables.get("cvt ");
            if (cvt != null) {
                ctf.put("cvt ", encodeCvt(cvt));
            }
            return writeCtfDirectory(ctf);
        }

        private static int locaOffset(byte[] loca, int index, boolean longLoca) {
            if (longLoca) {
                return 4 * index + 4 <= loca.length ? readInt(loca, 4 * index) : 0;
            }
            return 2 * index + 2 <= loca.length ? readUShort(loca, 2 * index) * 2 : 0;
        }

        private void encodeGlyph(byte[] data, int start, int length) {
            if (length < 10) {
                writeShort(this.glyf, 0);
                return;
            }
            int contours = readShort(data, start);
            if (contours < 0) {
                encodeComposite(data, start, length);
            } else {
                encodeSimple(data, start, length, contours);
            }
        }

        private void encodeSimple(byte[] data, int start, int length, int contours) {
            if (contours == 0) {
                writeShort(this.glyf, 0);
                return;
            }
            Reader r = new Reader(data, start, start + length);
            r.readShort();
            int[] box = {r.readShort(), r.readShort(), r.readShort(), r.readShort()};
            int[] endPoints = new int[contours];
            for (int c = 0; c < contours; c++) {
                endPoints[c] = r.readUShort();
            }
            int points = endPoints[contours - 1] + 1;
            int instructionLength = r.readUShort();
            byte[] instructions = r.take(instructionLength);
            int[] flags = new int[points];
            for (int i = 0; i < points; ) {
                int flag = r.readUByte();
                flags[i++] = flag;
                if ((flag & 0x08) != 0) {
                    int repeat = r.readUByte();
                    for (int k = 0; k < repeat && i < points; k++) {
                        flags[i++] = flag;
                    }
                }
            }
            int[] xs = readCoordinates(r, flags, 0x02, 0x10);
            int[] ys = readCoordinates(r, flags, 0x04, 0x20);

            int xMin = Short.MAX_VALUE;
            int yMin = Short.MAX_VALUE;
            int xMax = Short.MIN_VALUE;
            int yMax = Short.MIN_VALUE;
            for (int i = 0; i < points; i++) {
                xMin = Math.min(xMin, xs[i]);
                yMin = Math.min(yMin, ys[i]);
                xMax = Math.max(xMax, xs[i]);
                yMax = Math.max(yMax, ys[i]);
            }
            // A stored box the points do not give is kept, marked by 0x7FFF.
            if (box[0] != xMin || box[1] != yMin || box[2] != xMax || box[3] != yMax) {
                writeShort(this.glyf, 0x7FFF);
                writeShort(this.glyf, contours);
                for (int v : box) {
                    writeShort(this.glyf, v);
                }
            } else {
                writeShort(this.glyf, contours);
            }
            int previousEnd = -1;
            for (int c = 0; c < contours; c++) {
                write255UShort(this.glyf, endPoints[c] - previousEnd - (c == 0 ? 1 : 0));
                previousEnd = endPoints[c];
            }
            ByteArrayOutputStream triplets = new ByteArrayOutputStream();
            int lastX = 0;
            int lastY = 0;
            for (int i = 0; i < points; i++) {
                writeTriplet(triplets, (flags[i] & 0x01) != 0, xs[i] - lastX, ys[i] - lastY);
                lastX = xs[i];
                lastY = ys[i];
            }
            byte[] tripletBytes = triplets.toByteArray();
            this.glyf.write(tripletBytes, 0, tripletBytes.length);
            splitProgram(instructions);
        }

        private static int[] readCoordinates(Reader r, int[] flags, int shortBit, int sameBit) {
            int[] values = new int[flags.length];
            int value = 0;
            for (int i = 0; i < flags.length; i++) {
                int flag = flags[i];
                if ((flag & shortBit) != 0) {
                    int delta = r.readUByte();
                    value += (flag & sameBit) != 0 ? delta : -delta;
                } else if ((flag & sameBit) == 0) {
                    value += r.readShort();
                }
                value = (short) value;
                values[i] = value;
            }
            return values;
        }

        /**
         * Writes the flag byte of a point to the glyph stream and its coordinate bytes to the
         * triplet data, which follows all the flags.
         */
        private void writeTriplet(ByteArrayOutputStream data, boolean onCurve, int dx, int dy) {
            int absX = Math.abs(dx);
            int absY = Math.abs(dy);
            int onCurveBit = onCurve ? 0 : 128;
            int xSign = dx < 0 ? 0 : 1;
            int ySign = dy < 0 ? 0 : 1;
            int signs = xSign + 2 * ySign;
            if (dx == 0 && absY < 1280) {
                this.glyf.write(onCurveBit + ((absY & 0xF00) >> 7) + ySign);
                data.write(absY & 0xFF);
            } else if (dy == 0 && absX < 1280) {
                this.glyf.write(onCurveBit + 10 + ((absX & 0xF00) >> 7) + xSign);
                data.write(absX & 0xFF);
            } else if (absX < 65 && absY < 65) {
                this.glyf.write(onCurveBit + 20 + ((absX - 1) & 0x30) + (((absY - 1) & 0x30) >> 2) + signs);
                data.write(((absX - 1) & 0x0F) << 4 | (absY - 1) & 0x0F);
            } else if (absX < 769 && absY < 769) {
                this.glyf.write(onCurveBit + 84 + 12 * (((absX - 1) & 0x300) >> 8) + (((absY - 1) & 0x300) >> 6) + signs);
                data.write((absX - 1) & 0xFF);
                data.write((absY - 1) & 0xFF);
            } else if (absX < 4096 && absY < 4096) {
                this.glyf.write(onCurveBit + 120 + signs);
                data.write(absX >> 4);
                data.write((absX & 0x0F) << 4 | absY >> 8);
                data.write(absY & 0xFF);
            } else {
                this.glyf.write(onCurveBit + 124 + signs);
                writeShort(data, absX);
                writeShort(data, absY);
            }
        }

        private void encodeComposite(byte[] data, int start, int length) {
            Reader r = new Reader(data, start, start + length);
            r.readShort();
            writeShort(this.glyf, -1);
            byte[] box = r.take(8);
            this.glyf.write(box, 0, box.length);
            int flags;
            do {
                flags = r.readUShort();
                int args = (flags & 0x0001) != 0 ? 4 : 2;
                int transform = (flags & 0x0080) != 0 ? 8 : (flags & 0x0040) != 0 ? 4 : (flags & 0x0008) != 0 ? 2 : 0;
                writeShort(this.glyf, flags);
                byte[] rest = r.take(2 + args + transform);
                this.glyf.write(rest, 0, rest.length);
            } while ((flags & 0x0020) != 0);
            if ((flags & 0x0100) != 0) {
                int instructionLength = r.readUShort();
                splitProgram(r.take(instructionLength));
            }
        }

        /**
         * Splits a glyph program into the values of its leading push instructions (block 2) and
         * the rest (block 3), with both counts in the glyph stream.
         */
        private void splitProgram(byte[] instructions) {
            ArrayList<Integer> values = new ArrayList<Integer>();
            int i = 0;
            while (i + 1 < instructions.length) {
                int at = i;
                int op = instructions[at++] & 0xFF;
                int n;
                int size;
                if (op == 0x40 || op == 0x41) {
                    n = instructions[at++] & 0xFF;
                    size = (op & 1) + 1;
                } else if (op >= 0xB0 && op < 0xC0) {
                    n = 1 + (op & 7);
                    size = ((op & 8) >> 3) + 1;
                } else {
                    break;
                }
                if (at + size * n > instructions.length) {
                    break;
                }
                for (int k = 0; k < n; k++) {
                    values.add(size == 1 ? instructions[at] & 0xFF : (int) readShort(instructions, at));
                    at += size;
                }
                i = at;
            }
            write255UShort(this.glyf, values.size());
            write255UShort(this.glyf, instructions.length - i);
            for (int value : values) {
                write255Short(this.push, value);
            }
            this.code.write(instructions, i, instructions.length - i);
        }

        private static byte[] encodeCvt(byte[] cvt) {
            int count = cvt.length / 2;
            ByteArrayOutputStream out = new ByteArrayOutputStream(cvt.length + 2);
            writeShort(out, count);
            int previous = 0;
            for (int i = 0; i < count; i++) {
                int value = readShort(cvt, 2 * i);
                int delta = (short) (value - previous);
                int magnitude = Math.abs(delta);
                if (delta >= 0 && delta < 238) {
                    out.write(delta);
                } else if (delta > 0 && magnitude / 238 <= 8) {
                    out.write(247 + magnitude / 238);
                    out.write(magnitude % 238);
                } else if (delta < 0 && magnitude / 238 <= 8) {
                    out.write(239 + magnitude / 238);
                    out.write(magnitude % 238);
                } else {
                    out.write(238);
                    writeShort(out, delta);
                }
                previous = value;
            }
            return out.toByteArray();
        }

        private byte[] writeCtfDirectory(TreeMap<String, byte[]> ctf) {
            int count = ctf.size();
            int size = 12 + 16 * count;
            for (byte[] data : ctf.values()) {
                size += data.length + 3 & ~3;
            }
            byte[] out = new byte[size];
            putInt(out, 0, this.flavor);
            putShort(out, 4, count);
            int searchRange = count == 0 ? 0 : Integer.highestOneBit(count);
            putShort(out, 6, searchRange * 16);
            putShort(out, 8, count == 0 ? 0 : 31 - Integer.numberOfLeadingZeros(count));
            putShort(out, 10, count * 16 - searchRange * 16);
            int record = 12;
            int at = 12 + 16 * count;
            for (Map.Entry<String, byte[]> entry : ctf.entrySet()) {
                byte[] data = entry.getValue();
                System.arraycopy(entry.getKey().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, out, record, 4);
                putInt(out, record + 8, data.length == 0 ? 0 : at);
                putInt(out, record + 12, data.length);
                System.arraycopy(data, 0, out, at, data.length);
                at += data.length + 3 & ~3;
                record += 16;
            }
            return out;
        }
    }

    // endregion

    // region Number coding

    /** 255USHORT: one byte below 253, else a code byte and one or two more. */
    private static int read255UShort(Reader r) {
        int c = r.readUByte();
        switch (c) {
            case 253:
                return r.readUShort();
            case 255:
                return 253 + r.readUByte();
            case 254:
                return 506 + r.readUByte();
            default:
                return c;
        }
    }

    private static void write255UShort(ByteArrayOutputStream out, int value) {
        if (value < 253) {
            out.write(value);
        } else if (value < 506) {
            out.write(255);
            out.write(value - 253);
        } else if (value < 762) {
            out.write(254);
            out.write(value - 506);
        } else {
            out.write(253);
            writeShort(out, value);
        }
    }

    /** 255SHORT: 250 flips the sign, 255 and 254 add 250 and 500, 253 brings a whole word. */
    private static int read255Short(Reader r) {
        int c = r.readUByte();
        if (c == 253) {
            return r.readShort();
        }
        int sign = 1;
        if (c == 250) {
            sign = -1;
            c = r.readUByte();
        }
        if (c == 255) {
            return sign * (250 + r.readUByte());
        }
        if (c == 254) {
            return sign * (500 + r.readUByte());
        }
        return sign * c;
    }

    private static void write255Short(ByteArrayOutputStream out, int value) {
        int v = (short) value;
        if (v >= 750 || v <= -750) {
            out.write(253);
            writeShort(out, v);
            return;
        }
        if (v < 0) {
            out.write(250);
            v = -v;
        }
        if (v >= 500) {
            out.write(254);
            v -= 500;
        } else if (v >= 250) {
            out.write(255);
            v -= 250;
        }
        out.write(v);
    }

    /** Big-endian reads that fail past the end of the data. */
    private static final class Reader {
        private final byte[] data;
        private int at;
        private final int end;

        Reader(byte[] data) {
            this(data, 0, data.length);
        }

        Reader(byte[] data, int start, int end) {
            this.data = data;
            this.at = start;
            this.end = Math.min(end, data.length);
        }

        private void need(int count) {
            if (this.at + count > this.end) {
                throw new IllegalStateException("The font data ends early.");
            }
        }

        int readUByte() {
            need(1);
            return this.data[this.at++] & 0xFF;
        }

        int peekUByte() {
            need(1);
            return this.data[this.at] & 0xFF;
        }

        int readUShort() {
            need(2);
            int value = readUShort(this.data, this.at);
            this.at += 2;
            return value;
        }

        int readShort() {
            return (short) readUShort();
        }

        byte[] take(int count) {
            need(count);
            byte[] out = new byte[count];
            System.arraycopy(this.data, this.at, out, 0, count);
            this.at += count;
            return out;
        }

        private static int readUShort(byte[] data, int at) {
            return (data[at] & 0xFF) << 8 | data[at + 1] & 0xFF;
        }
    }

    private static int readUShort(byte[] data, int at) {
        return (data[at] & 0xFF) << 8 | data[at + 1] & 0xFF;
    }

    private static short readShort(byte[] data, int at) {
        return (short) readUShort(data, at);
    }

    private static int readInt(byte[] data, int at) {
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
    }

    private static void putShort(byte[] data, int at, int value) {
        data[at] = (byte) (value >> 8);
        data[at + 1] = (byte) value;
    }

    private static void putInt(byte[] data, int at, int value) {
        data[at] = (byte) (value >> 24);
        data[at + 1] = (byte) (value >> 16);
        data[at + 2] = (byte) (value >> 8);
        data[at + 3] = (byte) value;
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value >> 8 & 0xFF);
        out.write(value & 0xFF);
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value >>> 16);
        writeShort(out, value & 0xFFFF);
    }

    // endregion
}
