/*
 * Sorts field switch strings: each of the eight switches in ESCAPE_TABLE maps to 2, and any other
 * string, unknown switches included, maps to 0.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class EscapeSequenceParser extends FieldBase implements NameResolver2 {
    private static final StringIndexMap2 ESCAPE_TABLE = new StringIndexMap2("\\a", "\\b", "\\d", "\\h", "\\p", "\\r", "\\t", "\\u");

    @Override
    @Deprecated
    public int lookupIndex(String str) {
        switch (ESCAPE_TABLE.indexOf(str)) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 2;
            default:
                return 0;
        }
    }
}
