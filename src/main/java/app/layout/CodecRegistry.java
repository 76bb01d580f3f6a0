package app.layout;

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
     * The BCP 47 tag, such as "en-US"; the invariant culture gives "und".
     */
    public String languageTag() {
        return locale.toLanguageTag();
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
