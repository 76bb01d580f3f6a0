package app.core;

/**
 * The header of a TrueType collection (TTC): the 'ttcf' tag, a version, and the offset of each
 * font's table directory. Reading a plain sfnt file leaves the reader where it was and reports no
 * collection.
 */
final class CollectionHeader {
    private DataReader2 reader;
    private boolean collection;
    private int[] offsets = new int[0];

    /**
     * Reads the header at the reader's position.
     */
    CollectionHeader(DataReader2 reader) {
        this.reader = reader;
        long start = reader.getInput().position();
        String tag = new String(reader.readChars(4));
        if ("ttcf".equals(tag)) {
            this.collection = true;
            reader.readInt();
            int count = reader.readInt();
            this.offsets = new int[Math.max(0, count)];
            for (int i = 0; i < this.offsets.length; i++) {
                this.offsets[i] = reader.readInt();
            }
        } else {
            reader.getInput().seek(start);
        }
    }

    final boolean isCollection() {
        return this.collection;
    }

    final int getFontCount() {
        return this.offsets.length;
    }

    /**
     * The offsets of the fonts' table directories from the start of the file.
     */
    final int[] getOffsets() {
        return this.offsets;
    }

    /**
     * Moves the reader to the table directory of font index.
     */
    final void selectFont(int index) {
        this.reader.getInput().seek(this.offsets[index] & 0xFFFFFFFFL);
    }
}
