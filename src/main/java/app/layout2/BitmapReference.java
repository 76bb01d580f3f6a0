/*
 * Builds a bitmap entry from an identifier string with two base-32 digit groups at fixed
 * positions: characters 21 to 24 select a reference slice, and characters 30 to 39 give an offset
 * relative to that slice's start. The selected slice's length then indexes the entries array, and
 * that entry supplies the sticky start and bit index. parse returns null when either group fails
 * to decode or refs is empty.
 */
package app.layout2;


final class BitmapReference extends BitmapEntry {
    private int bitIndex;

    private BitmapReference(int offset, String Xuri, String name, int stickyStart, int bitIndex) {
        super(offset, Xuri, name, stickyStart);
        this.bitIndex = bitIndex;
    }

    static BitmapReference parse(String Xuri, ByteSlice2[] entries, ByteSlice[] refs) {
        String refDigits = Xuri.substring(21, 25);
        Cursor2 refCursor = new Cursor2(0);
        boolean missing = !(Base32Codec.decode(refDigits, refCursor) && refs.length > 0);
        int refIndex = refCursor.getValue();
        if(missing) {
            return null;
        }

        String offsetDigits = Xuri.substring(30, 40);
        Cursor2 offsetCursor = new Cursor2(0);
        boolean offsetMissing = !Base32Codec.decode(offsetDigits, offsetCursor);
        int relativeOffset = offsetCursor.getValue();
        if(offsetMissing) {
            return null;
        }

        ByteSlice ref = refs[refIndex];
        // The reference's length, not its start, picks the entry; stickyStart is the absolute
        // offset minus that entry's start.
        ByteSlice2 entry = entries[ref.getLength()];
        int offset = ref.getStart() + relativeOffset;
        String name = "bm" + refDigits + offsetDigits;
        return new BitmapReference(offset, Xuri, name, offset - entry.getStart(), entry.getOffset());
    }

    @Override
    final int getBitIndex() {
        return this.bitIndex;
    }
}
