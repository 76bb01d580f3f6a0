package app.layout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A zip archive (an OOXML, ODF or Numbers package) opened for reading: its entries in archive
 * order, looked up by name, each opened as a stream of its uncompressed bytes. The archive is read
 * once, when it is opened.
 */
class TableSource implements Iterable<ArchiveIndexRef> {
    /** The stream the archive was read from. */
    private final ByteStream stream;

    /** The entries, in archive order; an entry's index is its position here. */
    private final ArrayList<ArchiveIndexRef> entries = new ArrayList<ArchiveIndexRef>();

    /** The uncompressed bytes of each entry, at the entry's index. */
    private final ArrayList<byte[]> contents = new ArrayList<byte[]>();

    private TableSource(ByteStream stream) {
        this.stream = stream;
    }

    /**
     * Reads the archive in stream from its start. The stream is left at its end and stays open
     * (getStream gives it back). A stream that holds no zip archive gives a source without entries.
     */
    static TableSource open(ByteStream stream) {
        TableSource source = new TableSource(stream);
        stream.seek(0L, 0);
        byte[] data = new byte[(int) stream.getLength()];
        int read = 0;
        while (read < data.length) {
            int n = stream.read(data, read, data.length - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data, 0, read))) {
            ZipEntry zipEntry;
            byte[] buffer = new byte[8192];
            while ((zipEntry = zip.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                byte[] bytes = out.toByteArray();
                source.entries.add(new ArchiveIndexRef(zipEntry.getName(), source.entries.size(), bytes.length,
                        zipEntry.isDirectory()));
                source.contents.add(bytes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("The zip archive cannot be read: " + e.getMessage(), e);
        }
        return source;
    }

    /** The stream the archive was read from. */
    ByteStream getStream() {
        return this.stream;
    }

    int entryCount() {
        return this.entries.size();
    }

    /** The entry named name (exact case), or null. */
    ArchiveIndexRef getEntry(String name) {
        int index = indexOf(name, false);
        return index == -1 ? null : this.entries.get(index);
    }

    /**
     * The index of the first entry named name, -1 if none. A leading '/' of name is ignored, as
     * package part names carry one and archive entry names do not.
     */
    int indexOf(String name, boolean ignoreCase) {
        if (name == null) {
            return -1;
        }
        String key = name.startsWith("/") ? name.substring(1) : name;
        for (int i = 0; i < this.entries.size(); i++) {
            String entryName = this.entries.get(i).getName();
            if (ignoreCase ? entryName.equalsIgnoreCase(key) : entryName.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The uncompressed bytes of the entry named name (see indexOf for the matching); null when the
     * archive has no such entry. The array is the archive's own copy: callers must not change it.
     */
    byte[] readBytes(String name, boolean ignoreCase) {
        int index = indexOf(name, ignoreCase);
        return index == -1 ? null : this.contents.get(index);
    }

    /** A new stream over the uncompressed bytes of entry, at position 0; null for no entry. */
    ByteStream openStream(ArchiveIndexRef entry) {
        if (entry == null) {
            return null;
        }
        return new ByteBuffer2(this.contents.get(entry.getIndex()));
    }

    @Override
    public Iterator<ArchiveIndexRef> iterator() {
        return this.entries.iterator();
    }

    /** Closes the stream the archive was read from; the entries read stay readable. */
    void close() {
        this.stream.close();
    }
}
