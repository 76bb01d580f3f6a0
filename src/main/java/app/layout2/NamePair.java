/*
 * parseNames walks the buffer once and returns the last non-blank name seen for each of the two
 * types, or two nulls for a null buffer. The getters only return what parseNames stored.
 */
package app.layout2;

import app.core.BitConverter;
import app.core.StringUtils2;
import app.core.TextEncoding;
import app.core.UriUtils;

/**
 Reads the type 0 and type 2 name strings from a record buffer and bundles the two results.
 */
final class NamePair {
    private String first;
    private String second;

    private NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    final String getSecond() {
        return second;
    }

    final String getFirst() {
        return first;
    }

    static NamePair parseNames(byte[] data, TextEncoding encoding) {
        String name1 = null;
        if (data == null) return new NamePair(null, null);
        String name2 = null;
        // Entries start after a 4-byte header; each is a 2-byte type, a 2-byte length, then length
        // bytes of text starting at index+4.
        int index = 4;
        while (index < data.length) {
            int textStart = index + 4;
            // An entry whose text would start at or past the end ends the walk, so a trailing
            // partial header is ignored.
            if (textStart >= data.length) break;
            short type = BitConverter.toShort(data, index);
            index += 2;
            int length = BitConverter.toShort(data, index);
            if (type != 0 && type != 2) {
                // Other types are skipped by their length with no bounds check; an index past the
                // end just ends the loop.
                index = length + textStart;
                continue;
            }
            index = textStart + length;
            // A type 0 or 2 entry whose text runs past the end ends the walk without being
            // decoded.
            if (index > data.length) break;
            if (length > 0) {
                // The last text byte is left out: type 0 with length 5 at index 4 decodes bytes 8
                // to 11, and the next entry starts at 13.
                length--;
                String name = StringUtils2.normalize(encoding.getString(data, textStart, length));
                // Blank names are dropped, so they never overwrite an earlier name of the same
                // type; a later non-blank one does.
                if (app.core.StringUtils3.hasText(name)) {
                    if (type == 0) name1 = name;
                    else name2 = name;
                }
            }
        }
        return new NamePair(name1, name2);
    }
}
