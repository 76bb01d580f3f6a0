/*
 * Exposes a field's parsed switches as element info. Named accessors read one switch value each
 * from the result object, and description and uri read the names at positions 0 and 1. lookupIndex
 * maps \! to 1, the other six switches in ESCAPE_TABLE to 2, and anything else to 0.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class EscapedTextNode extends FieldBase implements ElementInfo2, NameResolver2 {
    private static final StringIndexMap2 ESCAPE_TABLE = new StringIndexMap2("\\!", "\\c", "\\e", "\\m", "\\n", "\\t", "\\x");

    @Override
    public String description() {
        return getResultObject().nameAt(0);
    }

    @Override
    @Deprecated
    public int ordinal() {
        return 0;
    }

    @Override
    public String qualifiedName() {
        return getResultObject().getValue("\\n", false);
    }

    @Override
    public String uri() {
        return getResultObject().nameAt(1);
    }

    @Override
    public String group() {
        return getResultObject().getValue("\\c", false);
    }

    @Override
    public String prefix() {
        return getResultObject().getValue("\\x", false);
    }

    @Override
    public String localName() {
        return getResultObject().getValue("\\t", false);
    }

    /**
     * Hidden is true whenever the \! switch is present; its value is never read.
     */
    @Override
    public boolean isHidden() {
        return getResultObject().contains("\\!");
    }

    @Override
    @Deprecated
    public int lookupIndex(String str) {
        switch (ESCAPE_TABLE.indexOf(str)) {
            case 0:
                return 1;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Evaluation goes through a handle that FileIncludeResolver builds around this field.
     */
    @Override
    final Evaluator createFieldHandle() {
        return FileIncludeResolver.create(this);
    }
}
