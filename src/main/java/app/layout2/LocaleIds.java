package app.layout2;

import app.core.CultureInfo;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class LocaleIds {

    private static final StringIndexMap2 localeIndex = new StringIndexMap2("fr-029");

    private static String localeNameForId(int id) {
        switch (id) {
            case 7180:
                return "fr-029";
            case 1034:
                return "es-ES";
            default:
                return "";
        }
    }

    static String getLocaleName(int lcid) {
        String result = localeNameForId(lcid);
        if (StringUtils3.isNotEmpty(result)) {
            return result;
        }
        return LanguageIds.toName(lcid);
    }

    private static int tagToPrimaryId(String tag) {
        tag = StringUtils2.toUpperAscii(tag);
        return localeIndex.indexOf(tag) == 0 ? 7180 : 127;
    }

    /** The LCID of a culture name; 127 (the invariant culture) for a name that is not known. */
    private static int lcidOf(String name) {
        try {
            Integer id = CultureInfo.getCultureByName(name).getLcid();
            return id != null ? id : 127;
        } catch (RuntimeException ex) {
            return 127;
        }
    }

    static int getLcid(String localeName) {
        int primaryId = tagToPrimaryId(localeName);
        if (primaryId != 127) {
            return primaryId;
        }
        int id = lcidOf(localeName);
        if (id != 127) {
            return id;
        }
        String str = StringUtils2.toLowerAscii(localeName);
        return lcidOf(str);
    }

    /**
     * True when the primary language of lcid (its low ten bits) is primaryLanguage; for example
     * 1025 (ar-SA) matches 1 (Arabic).
     */
    static boolean matchesPrimary(int lcid, int primaryLanguage) {
        return (lcid & 0x3FF) == primaryLanguage;
    }
}
