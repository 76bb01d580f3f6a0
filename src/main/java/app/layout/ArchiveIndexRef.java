package app.layout;

/**
 * One entry of a zip archive as TableSource lists it: its entry name ("xl/workbook.xml"), its
 * position in the archive, the number of its uncompressed bytes and whether it is a folder.
 */
class ArchiveIndexRef {
    private final String name;
    private final int index;
    private final long size;
    private final boolean directory;

    ArchiveIndexRef(String name, int index, long size, boolean directory) {
        this.name = name;
        this.index = index;
        this.size = size;
        this.directory = directory;
    }

    /** The entry name, with '/' between folders. */
    String getName() {
        return this.name;
    }

    /** The position of the entry in the archive (its index in TableSource's list). */
    int getIndex() {
        return this.index;
    }

    /** The number of uncompressed bytes. */
    long getSize() {
        return this.size;
    }

    boolean isDirectory() {
        return this.directory;
    }
}
