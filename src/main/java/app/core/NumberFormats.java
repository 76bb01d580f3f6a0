/*
 * Supplies locale-specific number formats and renders list or page numbers in several numbering
 * styles. Formats are built lazily per locale and kept in concurrent caches. The format getters
 * return clones, while the symbol and grouping accessors read one shared cached instance for the
 * thread's locale from ThreadLocaleRegistry. Two caches pass their formats through
 * applyLocaleFixes. formatLong and its helpers do not use the caches.
 */
package app.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class NumberFormats {

    /**
     * General formats from NumberFormat.getInstance with applyLocaleFixes applied; backs the
     * symbol accessors and getDefaultDecimalFormat.
     */
    private static final LocaleFormatCache<DecimalFormat> CURRENCY_FORMAT_CACHE;

    /**
     * Plain general formats without fixes, handed out as clones by getNumberFormat.
     */
    private static final LocaleFormatCache<DecimalFormat> DECIMAL_FORMAT_CACHE;

    /**
     * Currency formats with applyLocaleFixes applied, handed out as clones by getCurrencyFormat.
     */
    private static final LocaleFormatCache<DecimalFormat> CURRENCY_CACHE;

    /**
     * Integer formats, handed out as clones by getIntegerFormat.
     */
    private static LocaleFormatCache<DecimalFormat> INTEGER_FORMAT_CACHE;

    static {
        TextUtil.isVersionLess("1.6.0_25");
        CURRENCY_FORMAT_CACHE = new LocaleFormatCache<DecimalFormat>() {
            private static DecimalFormat createAdjusted(Locale locale) {
                DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(locale);
                applyLocaleFixes(df);
                return df;
            }

            @Override
            public final NumberFormat create(Locale locale) {
                DecimalFormat df = createAdjusted(locale);
                return df;
            }
        };
        DECIMAL_FORMAT_CACHE = new LocaleFormatCache<DecimalFormat>() {
            @Override
            public final NumberFormat create(Locale locale) {
                return (DecimalFormat) NumberFormat.getInstance(locale);
            }
        };
        CURRENCY_CACHE = new LocaleFormatCache<DecimalFormat>() {
            private static DecimalFormat createAdjusted(Locale locale) {
                DecimalFormat df = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
                applyLocaleFixes(df);
                return df;
            }

            @Override
            public final NumberFormat create(Locale locale) {
                DecimalFormat df = createAdjusted(locale);
                return df;
            }
        };
        new LocaleFormatCache<DecimalFormat>() {
            @Override
            public final NumberFormat create(Locale locale) {
                return (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
            }
        };
        new LocaleFormatCache<DecimalFormat>() {
            @Override
            public final NumberFormat create(Locale locale) {
                return (DecimalFormat) NumberFormat.getNumberInstance(locale);
            }
        };
        INTEGER_FORMAT_CACHE = new LocaleFormatCache<DecimalFormat>() {
            @Override
            public final NumberFormat create(Locale locale) {
                return (DecimalFormat) NumberFormat.getIntegerInstance(locale);
            }
        };
        new LocaleFormatCache<NumberFormat>() {
            @Override
            public final NumberFormat create(Locale locale) {
                return NumberFormat.getPercentInstance(locale);
            }
        };
    }

    /**
     * Like the accessors below, reads the shared cached format for the thread's locale without
     * cloning it.
     */
    public static String getCurrencySymbol2() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getDecimalFormatSymbols().getCurrencySymbol();
    }

    /**
     * DecimalFormat.getDecimalFormatSymbols returns a copy, so changes to the result do not reach
     * the cached format.
     */
    public static DecimalFormatSymbols getSymbols() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getDecimalFormatSymbols();
    }

    public static char getDecimalSeparator2() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getDecimalFormatSymbols().getDecimalSeparator();
    }

    public static char getGroupingSeparator2() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getDecimalFormatSymbols().getGroupingSeparator();
    }

    public static int getGroupingSize2() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getGroupingSize();
    }

    public static DecimalFormat getIntegerFormat(Locale locale) {
        return INTEGER_FORMAT_CACHE.getCopy(locale);
    }

    private abstract static class LocaleFormatCache<V extends NumberFormat> {
        private final ConcurrentHashMap<Locale, V> formats = new ConcurrentHashMap<>();

        /**
         * On a miss the format is created and offered with putIfAbsent. If two threads miss at
         * once, each returns the instance it built, and the first one stored stays cached.
         */
        public final V get(Locale locale) {
            NumberFormat format;
            if (formats.containsKey(locale)) {
                return formats.get(locale);
            } else {
                format = create(locale);
                formats.putIfAbsent(locale, (V) format);
                return (V) format;
            }
        }

        /**
         * Callers get their own clone, so changing its pattern or symbols leaves the cached
         * instance as it was.
         */
        public final V getCopy(Locale locale) {
            return (V) get(locale).clone();
        }

        public abstract NumberFormat create(Locale locale);
    }

    /**
     * Returns the cached instance itself, not a copy; its callers in this class only read from it.
     */
    private static DecimalFormat getDecimalFormat(Locale locale) {
        return CURRENCY_FORMAT_CACHE.get(locale);
    }

    public static DecimalFormat getNumberFormat(Locale locale) {
        return DECIMAL_FORMAT_CACHE.getCopy(locale);
    }

    /**
     * The locale checked is the thread's registered one, not the locale the format is built for.
     * The adjusted result is then cached under that build locale.
     */
    private static void applyLocaleFixes(DecimalFormat df) {
        String id = ThreadLocaleRegistry.getLocale().toString();
        // The currency symbol is replaced with U+20B4 only when the locale data gives a different
        // one.
        if ("uk-UA".equals(id)) {
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            if (!"\u20b4".equals(dfs.getCurrencySymbol())) {
                dfs.setCurrencySymbol("\u20b4");
                df.setDecimalFormatSymbols(dfs);
            }
        } else if ("fr-CH".equals(id)) {
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            dfs.setCurrencySymbol("SFr.");
            dfs.setGroupingSeparator('\'');
            dfs.setMonetaryDecimalSeparator('.');
            dfs.setDecimalSeparator('.');
            // Negative values get the prefix "(SFr." set directly; the suffix stays as the pattern
            // gives it.
            df.setNegativePrefix("(SFr.");
            df.setDecimalFormatSymbols(dfs);
        }
    }

    /**
     * A clone of the fixed currency format for the thread's locale.
     */
    public static DecimalFormat getCurrencyFormat() {
        return CURRENCY_CACHE.getCopy(ThreadLocaleRegistry.getLocale().getLocale());
    }

    /**
     * A clone of the general number format with locale fixes, for the thread's locale.
     */
    public static DecimalFormat getDefaultDecimalFormat() {
        return CURRENCY_FORMAT_CACHE.getCopy(ThreadLocaleRegistry.getLocale().getLocale());
    }

    /**
     * A clone of the plain general number format, without locale fixes.
     */
    public static DecimalFormat getDefaultNumberFormat() {
        return getNumberFormat(ThreadLocaleRegistry.getLocale().getLocale());
    }

    /** Same as {@link #formatLong(long, int, boolean, int)}. */
    public static String formatNumber(int value, int style, boolean option, int languageId) {
        return formatLong(value, style, option, languageId);
    }

    /**
     * A list or page number in a numbering style (the Word style code plus one): 1 decimal,
     * 2 upper and 3 lower Roman, 4 upper and 5 lower letters (Swedish, language 1053, adds
     * Å, Ä and Ö), 6 English ordinal, 23 decimal with a leading zero. Other styles, and numbers
     * a style cannot show (0 or less for Roman and letters), fall back to decimal. The option
     * flag is not used by these styles.
     */
    public static String formatLong(long value, int style, boolean option, int languageId) {
        switch (style) {
            case 2:
                // 3999 is the largest value written as Roman, for example 1994 gives MCMXCIV; 0,
                // negatives and 4000 or more stay decimal.
                return value > 0 && value < 4000 ? toRoman(value) : Long.toString(value);
            case 3:
                return value > 0 && value < 4000 ? toRoman(value).toLowerCase(Locale.ROOT) : Long.toString(value);
            case 4:
                // Letters need a positive value; 0 or less falls back to decimal.
                return value > 0 ? toLetters(value, languageId) : Long.toString(value);
            case 5:
                return value > 0 ? toLetters(value, languageId).toLowerCase(Locale.ROOT) : Long.toString(value);
            case 6:
                // Works for any sign: 21 gives 21st, 112 gives 112th and -2 gives -2nd.
                return Long.toString(value) + ordinalSuffix(value);
            case 23:
                // Only single digits are padded: 7 gives 07, 10 stays 10 and -3 stays -3.
                return value >= 0 && value < 10 ? "0" + value : Long.toString(value);
            default:
                return Long.toString(value);
        }
    }

    private static String toRoman(long value) {
        final int[] amounts = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
        final String[] digits = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
        StringBuilder sb = new StringBuilder();
        long rest = value;
        // Greedy subtraction over descending amounts, the subtractive pairs included: 1994 takes M
        // (994 left), CM (94), XC (4), then IV.
        for (int i = 0; i < amounts.length; i++) {
            while (rest >= amounts[i]) {
                sb.append(digits[i]);
                rest -= amounts[i];
            }
        }
        return sb.toString();
    }

    /** Word's letter numbering: A to Z, then AA to ZZ, AAA and so on (the letter repeated). */
    private static String toLetters(long value, int languageId) {
        String alphabet = languageId == 1053 ? "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C5\u00C4\u00D6" : "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int size = alphabet.length();
        // The index wraps over the alphabet and the repeat count rises each cycle. With 26
        // letters, 28 gives index 1, B, and count 2, so BB; with the 29-letter Swedish alphabet,
        // 28 gives a single Ä.
        char letter = alphabet.charAt((int) ((value - 1) % size));
        long count = (value - 1) / size + 1;
        StringBuilder sb = new StringBuilder();
        // Output is capped at 256 letters, so 10000 (count 385) still gives 256.
        for (long i = 0; i < count && i < 256; i++) {
            sb.append(letter);
        }
        return sb.toString();
    }

    private static String ordinalSuffix(long value) {
        // Last two digits 11 to 13 take th before the last digit is checked: 112 gives th, 121
        // gives st.
        long tens = Math.abs(value) % 100;
        if (tens >= 11 && tens <= 13) {
            return "th";
        }
        switch ((int) (Math.abs(value) % 10)) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
