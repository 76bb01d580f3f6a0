/*
 * A field class, created by CodecFactory for kind 1980, whose lookupIndex classifies a switch
 * string by its position in a fixed nine-entry table. The first three entries give 1, the other
 * six give 2, and any other index gives 0.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class TextEscapeCodec extends FieldBase implements NameResolver2
{
    private static final StringIndexMap2 ESCAPE_TABLE;
    
    @Deprecated
    @Override
    public int lookupIndex(final String s) {
        // Example: "\\t" sits at index 1 and gives 1, and "\\l" sits at index 3 and gives 2.
        switch (TextEscapeCodec.ESCAPE_TABLE.indexOf(s)) {
            default: {
                return 0;
            }
            case 0:
            case 1:
            case 2: {
                return 1;
            }
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                return 2;
            }
        }
    }

    static {
        ESCAPE_TABLE = new StringIndexMap2(new String[] { "\\n", "\\t", "\\y", "\\l", "\\f", "\\s", "\\p", "\\v", "\\m" });
    }
}
