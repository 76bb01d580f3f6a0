/*
 * Builds an anchor from characters 8 to 17 of a raw string, which serve as both name suffix and
 * index; a parse result of Integer.MIN_VALUE yields null.
 */
package app.layout2;

final class BookmarkAnchor2 extends BitmapEntry {
    private BookmarkAnchor2(String raw, String name, int index) { super(index, raw, name, index); }

    static BookmarkAnchor2 parse(String raw) {
        String digits = raw.substring(8, 18);
        int value = NumberFormatHelper.parseIntDefaultMin(digits);
        return value == Integer.MIN_VALUE ? null : new BookmarkAnchor2(raw, "bm" + digits, value);
    }

    @Override
    final int getBitIndex() { return 0; }
}
