package app.layout2;

import app.core.CultureInfo;

/**
 * Helpers for Windows language ids (LCIDs). The low ten bits of an id are its primary language:
 * 4 Chinese, 17 Japanese, 18 Korean.
 */
final class LanguageIds {
    private static final int PRIMARY_CHINESE = 4;
    private static final int PRIMARY_JAPANESE = 17;
    private static final int PRIMARY_KOREAN = 18;

    private LanguageIds() {
    }

    private static int primaryLanguage(int lcid) {
        return lcid & 0x3FF;
    }

    /** True for Chinese and Japanese ids, whether full LCIDs or primary ids. */
    static boolean isChineseOrJapanese(int lcid) {
        int primary = primaryLanguage(lcid);
        return primary == PRIMARY_CHINESE || primary == PRIMARY_JAPANESE;
    }

    /** True for Korean ids, whether a full LCID or the primary id. */
    static boolean isKorean(int lcid) {
        return primaryLanguage(lcid) == PRIMARY_KOREAN;
    }

    /** The culture name of the id, such as "en-US"; "" for an id that is not known. */
    static String toName(int lcid) {
        if (lcid <= 0) {
            return "";
        }
        try {
            return CultureInfo.getCultureById(lcid).toString();
        } catch (RuntimeException ex) {
            return "";
        }
    }

    /** The id as a WordprocessingML w:lid value: the culture name. */
    static String toLid(int lcid) {
        return toName(lcid);
    }

    /** The id as a legacy w:lid value: four hex digits, such as "0409"; "" for no id. */
    static String toLidBidi(int lcid) {
        return lcid <= 0 ? "" : String.format("%04X", lcid);
    }
}
