package app.layout;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A culture: the locale that number, date and text handling follow. The invariant culture is
 * Locale.ROOT; the current one is the default locale of the running system.
 */
public class CodecRegistry {

    private static final CodecRegistry INVARIANT = new CodecRegistry(Locale.ROOT);

    private final Locale locale;

    public CodecRegistry(Locale locale) {
        this.locale = locale;
    }

    public static CodecRegistry getInvariant() {
        return INVARIANT;
    }

    public static CodecRegistry getInvariantCulture() {
        return INVARIANT;
    }

    /**
     * The culture for text that files store, which is the invariant one.
     */
    public static CodecRegistry getFormat() {
        return INVARIANT;
    }

    public static CodecRegistry current() {
        return new CodecRegistry(Locale.getDefault());
    }

    public static CodecRegistry getDefault() {
        return current();
    }

    public static CodecRegistry getInstance() {
        return current();
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * The number symbols of this culture: decimal and group separators.
     */
    public Symbols getSymbols() {
        return new Symbols(DecimalFormatSymbols.getInstance(locale));
    }

    /**
     * The separators a culture writes numbers with, each as a one-char string.
     */
    public static final class Symbols {

        private final DecimalFormatSymbols symbols;

        Symbols(DecimalFormatSymbols symbols) {
            this.symbols = symbols;
        }

        public String getDecimalSymbol() {
            return String.valueOf(symbols.getDecimalSeparator());
        }

        public String getGroupSymbol() {
            return String.valueOf(symbols.getGroupingSeparator());
        }
    }

    /**
     * The BCP 47 tag, such as "en-US"; the invariant culture gives "und".
     */
    public String languageTag() {
        return locale.toLanguageTag();
    }

    /**
     * Windows primary language ids by ISO 639 code.
     */
    private static final String[][] LANGUAGE_IDS = {
        {"ar", "01"}, {"bg", "02"}, {"ca", "03"}, {"zh", "04"}, {"cs", "05"}, {"da", "06"}, {"de", "07"},
        {"el", "08"}, {"en", "09"}, {"es", "0a"}, {"fi", "0b"}, {"fr", "0c"}, {"he", "0d"}, {"hu", "0e"},
        {"is", "0f"}, {"it", "10"}, {"ja", "11"}, {"ko", "12"}, {"nl", "13"}, {"nb", "14"}, {"no", "14"},
        {"pl", "15"}, {"pt", "16"}, {"ro", "18"}, {"ru", "19"}, {"hr", "1a"}, {"sk", "1b"}, {"sq", "1c"},
        {"sv", "1d"}, {"th", "1e"}, {"tr", "1f"}, {"ur", "20"}, {"id", "21"}, {"uk", "22"}, {"be", "23"},
        {"sl", "24"}, {"et", "25"}, {"lv", "26"}, {"lt", "27"}, {"fa", "29"}, {"vi", "2a"}, {"hy", "2b"},
        {"az", "2c"}, {"eu", "2d"}, {"mk", "2f"}, {"af", "36"}, {"ka", "37"}, {"hi", "39"}, {"ms", "3e"},
        {"kk", "3f"}, {"sw", "41"}, {"bn", "45"}, {"ta", "49"}, {"te", "4a"}, {"mr", "4e"},
    };

    /**
     * Sublanguage ids of regions that differ from the language's first (default) one.
     */
    private static final String[][] SUBLANGUAGE_IDS = {
        {"en-GB", "2"}, {"en-AU", "3"}, {"en-CA", "4"}, {"en-NZ", "5"}, {"en-IE", "6"}, {"en-ZA", "7"},
        {"en-IN", "10"}, {"zh-TW", "1"}, {"zh-CN", "2"}, {"zh-HK", "3"}, {"zh-SG", "4"}, {"zh-MO", "5"},
        {"pt-PT", "2"}, {"es-MX", "2"}, {"es-ES", "3"}, {"es-AR", "b"}, {"fr-BE", "2"}, {"fr-CA", "3"},
        {"fr-CH", "4"}, {"de-CH", "2"}, {"de-AT", "3"}, {"it-CH", "2"}, {"nl-BE", "2"}, {"sv-FI", "2"},
        {"ar-IQ", "2"}, {"ar-EG", "3"},
    };

    /**
     * The Windows locale id: the sublanguage in bits 10 and up, the language below; 0x409 for
     * English (United States), 0x7F for the invariant culture. A language missing from the table
     * gives 0x1000, the id Windows uses for locales that have none.
     */
    public int getCode() {
        String lang = locale.getLanguage();
        if (lang.isEmpty()) {
            return 0x7F;
        }
        int primary = -1;
        for (String[] e : LANGUAGE_IDS) {
            if (e[0].equals(lang)) {
                primary = Integer.parseInt(e[1], 16);
            }
        }
        if (primary < 0) {
            return 0x1000;
        }
        int sub = "zh".equals(lang) ? 2 : 1;
        String tag = lang + "-" + locale.getCountry();
        for (String[] e : SUBLANGUAGE_IDS) {
            if (e[0].equals(tag)) {
                sub = Integer.parseInt(e[1], 16);
            }
        }
        return (sub << 10) | primary;
    }

    /**
     * The Windows ANSI code page of the culture's language, 1252 for western languages and for
     * the invariant culture.
     */
    public int getCodePage() {
        String lang = locale.getLanguage();
        switch (lang) {
            case "ja":
                return 932;
            case "zh":
                String region = locale.getCountry();
                return "TW".equals(region) || "HK".equals(region) || "MO".equals(region) ? 950 : 936;
            case "ko":
                return 949;
            case "th":
                return 874;
            case "cs": case "hu": case "pl": case "ro": case "sk": case "sl": case "hr": case "sq":
                return 1250;
            case "ru": case "uk": case "bg": case "be": case "sr": case "mk": case "kk": case "ky": case "mn":
                return 1251;
            case "el":
                return 1253;
            case "tr": case "az": case "uz":
                return 1254;
            case "he": case "yi":
                return 1255;
            case "ar": case "fa": case "ur":
                return 1256;
            case "et": case "lv": case "lt":
                return 1257;
            case "vi":
                return 1258;
            default:
                return 1252;
        }
    }

    @Override
    public String toString() {
        return languageTag();
    }
}
