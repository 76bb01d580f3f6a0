package app.layout;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Locale;

/**
 * Compares texts the way the workbook's language sorts them: a collator that tells accents apart,
 * and tells case apart only when asked to. Sort keys made here compare like compare does, so
 * texts compared often can carry a precomputed key (EmptyValue.buildSortKey).
 */
class Recorder {
    /** Accents and case count. */
    private final Collator caseSensitive;
    /** Accents count, case does not. */
    private final Collator caseInsensitive;

    Recorder(Locale locale) {
        this.caseSensitive = Collator.getInstance(locale);
        this.caseSensitive.setStrength(Collator.TERTIARY);
        this.caseInsensitive = Collator.getInstance(locale);
        this.caseInsensitive.setStrength(Collator.SECONDARY);
    }

    private Collator collator(boolean caseSensitive) {
        return caseSensitive ? this.caseSensitive : this.caseInsensitive;
    }

    /** Negative, zero or positive as text1 sorts before, with or after text2. */
    int compare(String text1, String text2, boolean caseSensitive) {
        return collator(caseSensitive).compare(text1, text2);
    }

    CollationKey getCollationKey(String text, boolean caseSensitive) {
        return collator(caseSensitive).getCollationKey(text);
    }
}
