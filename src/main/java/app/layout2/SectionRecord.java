package app.layout2;

/**
 * The 192-byte header of a KF8 (MOBI) index data record (INDX, header type 1): it is followed by
 * the record's entries and then its IDXT block of entry offsets.
 */
final class SectionRecord extends RenderContext6 {

    /**
     * Writes the header of a record whose entries take dataSize bytes: the IDXT block starts right
     * after the header and the entries.
     */
    final void writeRecord(int dataSize, int count) {
        getRenderer().writeInt(1229866072); // "INDX"
        getRenderer().writeInt(192);
        getRenderer().writeInt(0);
        getRenderer().writeInt(1); // header type 1: an index data record
        getRenderer().writeInt(0);
        getRenderer().writeInt(192 + dataSize);
        getRenderer().writeInt(count);
        getRenderer().writeInt(-1);
        getRenderer().writeInt(-1);
        // 156 zero bytes fill the header to 192 bytes.
        for (int i = 0; i < 39; i++) {
            getRenderer().writeInt(0);
        }
    }

    /** Ends the header: pads it to a multiple of four bytes (it already is one). */
    final void finish() {
        refresh();
    }
}
