/*
 * Reads one tagged value from a cursor: a double for type 31, a string for type 23 after skipping
 * the tag byte, and an int for type 30. It returns null after any read error or for any other tag,
 * and in that case nothing is consumed.
 */
package app.layout;

class ValueReader {
    static Object readValue(final CodeCursor adhocCacheRecord) {
        final byte type = adhocCacheRecord.peekType();
        if (type == 31) {
            final double number = adhocCacheRecord.readDouble();
            if (!adhocCacheRecord.hasError()) {
                return number;
            }
            return null;
        }
        else if (type == 23) {
            // Only the string branch skips the tag itself before reading.
            adhocCacheRecord.skip(1);
            final String text = adhocCacheRecord.readString(false);
            if (!adhocCacheRecord.hasError()) {
                return text;
            }
            return null;
        }
        else {
            if (type != 30) {
                return null;
            }
            final int value = adhocCacheRecord.readInt();
            if (!adhocCacheRecord.hasError()) {
                // A successful int read followed by type 19 skips that byte and returns the negated
                // value.
                if (adhocCacheRecord.peekType() == 19) {
                    adhocCacheRecord.skip(1);
                    if (adhocCacheRecord.hasError()) {
                        return null;
                    }
                    return -value;
                }
                return value;
            }
            return null;
        }
    }
}
