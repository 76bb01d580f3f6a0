/*
 * A field that evaluates to a date. createFieldHandle picks a mode from the field's switches and
 * culture settings, then wraps a DateValue built from that mode and the main document's locale in
 * a TextRunBuilder. Its display text is the current date pattern from NumberFormatHelper.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.CultureInfo;
import app.core.StringIndexMap2;
import app.core.ThreadLocaleRegistry;

public class HeadingBreakToken extends FieldBase implements NameResolver2 {

    private static final StringIndexMap2 escapeMap =
        new StringIndexMap2("\\h", "\\l", "\\s", "\\u");

    private int computeBreakMode() {
        if (hasHeadingFlag()) {
            // The culture the calendar follows: 0 the current thread's, 1 the field's language.
            FieldSettings settings = getStartNode().requireMainDocument().getTableHelper();
            switch (settings.getLevel()) {
            case 0:
                return resolveSpaceMode();

            case 1:

                return resolveTabMode();

            default:
                // Any level other than 0 or 1 is rejected.
                throw new IllegalArgumentException();
            }
        } else if (hasSpaceFlag()) {
            return 3;
        } else if (hasUnicodeFlag()) {

            return 4;
        } else {
            return 0;
        }
    }

    private int resolveSpaceMode() {
        // The thread locale decides first: primary 1 gives mode 1 and primary 13 gives mode 2. A
        // primary 9 locale defers to the field's current language, which is mapped the same way.
        CultureInfo locale = ThreadLocaleRegistry.getLocale();
        int languageCode = locale.getLcid();
        FieldLanguage value = getLanguageInfo();
        int defaultLanguage = value.getCurrentCode();
        if (LocaleIds.matchesPrimary(languageCode, 1)) {
            return 1;
        } else if (LocaleIds.matchesPrimary(languageCode, 13)) {
            return 2;
        } else {
            if (LocaleIds.matchesPrimary(languageCode, 9)) {
                if (LocaleIds.matchesPrimary(defaultLanguage, 1)) {
                    return 1;
                } else if (LocaleIds.matchesPrimary(defaultLanguage, 13)) {
                    return 2;
                }
            }
            // Every other combination falls back to mode 0.
            return 0;
        }
    }

    private int resolveTabMode() {

        FieldLanguage value = getLanguageInfo();
        int sourceCode = value.getSourceCode();
        int defaultLanguage = value.getCurrentCode();
        // The field's current language is consulted only when the source language is the default
        // or has primary 9.
        if (value.isDefault() || LocaleIds.matchesPrimary(sourceCode, 9)) {
            if (LocaleIds.matchesPrimary(defaultLanguage, 1)) {
                return 1;
            } else if (LocaleIds.matchesPrimary(defaultLanguage, 13)) {
                return 2;
            }
        }
        return 0;
    }

    @Override
    @Deprecated
    public int lookupIndex(String s) {
        int index = escapeMap.indexOf(s);
        // Any of the four switches gives 1, and any other string gives 0.
        return index != 0 && index != 1 && index != 2 && index != 3 ? 0 : 1;
    }

    @Override
    final String getDisplayText() {
        return NumberFormatHelper.currentDatePattern();
    }

    @Override
    final Evaluator createFieldHandle() {
        int breakMode = computeBreakMode();
        DateValue dateValue =
            new DateValue(getStartNode().requireMainDocument().getLocale(), breakMode);
        return new TextRunBuilder(this, dateValue);
    }

    public HeadingBreakToken() {}

    public boolean hasHeadingFlag() {
        return getResultObject().contains("\\h");
    }

    public boolean hasSpaceFlag() {
        return getResultObject().contains("\\s");
    }

    public boolean hasUnicodeFlag() {
        return getResultObject().contains("\\u");
    }
}
