package app.layout2;

import app.core.LocaleLookup;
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
        return LocaleLookup.localeNameFor(lcid);
    }

    private static int tagToPrimaryId(String tag) {
        tag = StringUtils2.toUpperAscii(tag);
        return localeIndex.indexOf(tag) == 0 ? 7180 : 127;
    }

    static int getLcid(String localeName) {
        int primaryId = tagToPrimaryId(localeName);
        if (primaryId != 127) {
            return primaryId;
        }
        int id = LocaleLookup.exactLcid(localeName);
        if (id != 127) {
            return id;
        }
        String str = StringUtils2.toLowerAscii(localeName);
        return LocaleLookup.lcidOf(str);
    }
}
