package app.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches one format per locale; public getters return clones, since DecimalFormat is mutable and
 * not synchronized.
 */
public final class NumberFormats {

    /**
     * Holds NumberFormat.getInstance formats with applyLocaleFixes applied.
     */
    private static final LocaleFormatCache<DecimalFormat> CURRENCY_FORMAT_CACHE;

    private static final LocaleFormatCache<DecimalFormat> DECIMAL_FORMAT_CACHE;

    private static final LocaleFormatCache<DecimalFormat> CURRENCY_CACHE;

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
     * These getters use the cached fixed-up format for the current registry locale and only read
     * from it.
     */
    public static String getCurrencySymbol2() {
        return getDecimalFormat(ThreadLocaleRegistry.getLocale().getLocale()).getDecimalFormatSymbols().getCurrencySymbol();
    }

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
        /**
         * ConcurrentHashMap rejects null keys, so a null locale throws NullPointerException.
         */
        private final ConcurrentHashMap<Locale, V> formats = new ConcurrentHashMap<>();

        /**
         * Two threads may both create a format; putIfAbsent keeps the first stored, and the other
         * thread returns its own uncached instance.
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
         * A clone, so callers may change it without affecting the cached instance.
         */
        public final V getCopy(Locale locale) {
            return (V) get(locale).clone();
        }

        public abstract NumberFormat create(Locale locale);
    }

    private static DecimalFormat getDecimalFormat(Locale locale) {
        return CURRENCY_FORMAT_CACHE.get(locale);
    }

    public static DecimalFormat getNumberFormat(Locale locale) {
        return DECIMAL_FORMAT_CACHE.getCopy(locale);
    }

    /**
     * The fix is picked by the registry's current id when the format is created, not by the locale
     * passed to create.
     */
    private static void applyLocaleFixes(DecimalFormat df) {
        String id = ThreadLocaleRegistry.getLocale().toString();
        if ("uk-UA".equals(id)) {
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            // Sets the symbol to U+20B4 only when it differs.
            if (!"\u20b4".equals(dfs.getCurrencySymbol())) {
                dfs.setCurrencySymbol("\u20b4");
                df.setDecimalFormatSymbols(dfs);
            }
        } else if ("fr-CH".equals(id)) {
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            // Apostrophe grouping, '.' for both decimal separators, and negative values prefixed
            // with "(SFr.".
            dfs.setCurrencySymbol("SFr.");
            dfs.setGroupingSeparator('\'');
            dfs.setMonetaryDecimalSeparator('.');
            dfs.setDecimalSeparator('.');
            df.setNegativePrefix("(SFr.");
            df.setDecimalFormatSymbols(dfs);
        }
    }

    /**
     * Currency format with applyLocaleFixes.
     */
    public static DecimalFormat getCurrencyFormat() {
        return CURRENCY_CACHE.getCopy(ThreadLocaleRegistry.getLocale().getLocale());
    }

    /**
     * General number format with applyLocaleFixes.
     */
    public static DecimalFormat getDefaultDecimalFormat() {
        return CURRENCY_FORMAT_CACHE.getCopy(ThreadLocaleRegistry.getLocale().getLocale());
    }

    /**
     * General number format without applyLocaleFixes.
     */
    public static DecimalFormat getDefaultNumberFormat() {
        return getNumberFormat(ThreadLocaleRegistry.getLocale().getLocale());
    }
}
