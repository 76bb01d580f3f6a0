/*
 * Exposes the switches of a field's result object: \b and \i as flags, \c, \l and \r as text
 * values, and \l also as a node range. lookupIndex sorts switch names into categories: 1 for \b
 * and \i, 2 for \c, \l, \r and \s, and 0 for anything else.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class TextStyle extends FieldBase implements NameResolver2 {
    private static final StringIndexMap2 FLAG_KEYS = new StringIndexMap2("\\b", "\\i", "\\c", "\\l", "\\r", "\\s");

    public String getCode() {
        return getResultObject().getValue("\\c", false);
    }

    public String getLanguage() {
        return getResultObject().getValue("\\l", false);
    }

    public String getRegion() {
        return getResultObject().getValue("\\r", false);
    }

    public boolean isBold() {
        return getResultObject().contains("\\b");
    }

    final NodeRange getLanguageObject() {
        return getResultObject().getRangeByName("\\l");
    }

    final boolean hasRegion() {
        return getResultObject().contains("\\r");
    }

    @Override
    @Deprecated
    public int lookupIndex(String str) {
        int indexOf = FLAG_KEYS.indexOf(str);
        // Indexes follow the FLAG_KEYS order, so "\i" is 1 and yields 1, while "\s" is 5 and
        // yields 2.
        if (indexOf == 0 || indexOf == 1) {
            return 1;
        }
        return (indexOf == 2 || indexOf == 3 || indexOf == 4 || indexOf == 5) ? 2 : 0;
    }

    public boolean isItalic() {
        return getResultObject().contains("\\i");
    }
}
