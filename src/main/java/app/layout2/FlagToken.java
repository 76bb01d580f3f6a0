/*
 * A field whose switches are looked up in a four-entry table. Its name is the first text argument
 * of its result, and isSet reports whether the "\d" switch is present.
 */
package app.layout2;

import app.core.StringIndexMap2;

public class FlagToken extends FieldBase implements NamedValue4, NameResolver2 {

    private static final StringIndexMap2 patternMap =
        new StringIndexMap2("\\c", "\\d", "\\x", "\\y");

    @Override
    @Deprecated
    public int lookupIndex(String s) {
        // "\c" maps to 2; "\d", "\x" and "\y" map to 1; any other string maps to 0.
        int i = patternMap.indexOf(s);
        switch (i) {
        case 0:
            return 2;
        case 1:
        case 2:
        case 3:
            return 1;
        default:
            return 0;
        }
    }

    @Override
    final Evaluator createFieldHandle() {
        return ImageScaler.convert(this);
    }

    @Override
    public String getName() {
        FormatSwitches value = getResultObject();
        // The name is the result's text at position 0.
        return value.getText(0, true, false);
    }

    @Override
    public boolean isSet() {
        FormatSwitches value = getResultObject();
        return value.contains("\\d");
    }
}
