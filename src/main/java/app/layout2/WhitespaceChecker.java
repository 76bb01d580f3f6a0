/*
 * A field whose switch lookup maps the two names in its table, \s and \t, to 2 and every other
 * name to 0.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class WhitespaceChecker extends FieldBase implements NameResolver2 {
    private static final StringIndexMap2 whitespacePattern = new StringIndexMap2("\\s", "\\t");

    @Deprecated
    @Override
    public int lookupIndex(String name) {
        int index = whitespacePattern.indexOf(name);
        return index != 0 && index != 1 ? 0 : 2;
    }
}
