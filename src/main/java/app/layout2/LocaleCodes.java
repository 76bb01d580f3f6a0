package app.layout2;

/**
 * Tests on Windows language ids (LCIDs) for the default language properties. The low ten bits of
 * an id are its primary language: 1 Arabic, 4 Chinese, 13 Hebrew, 17 Japanese, 18 Korean.
 */
final class LocaleCodes {
    private LocaleCodes() {
    }

    /** Chinese as used in the People's Republic (2052) or Taiwan (1028). */
    static boolean isChineseLcid(int lcid) {
        return lcid == 2052 || lcid == 1028;
    }

    /** The other Chinese ids: Hong Kong (3076), Singapore (4100) and Macao (5124). */
    static boolean isChineseVariant(int lcid) {
        return lcid == 3076 || lcid == 4100 || lcid == 5124;
    }

    /** Simplified Chinese: the People's Republic (2052) and Singapore (4100). */
    static boolean isSimplifiedChineseLcid(int lcid) {
        return lcid == 2052 || lcid == 4100;
    }

    /** Traditional Chinese: Taiwan (1028), Hong Kong (3076) and Macao (5124). */
    static boolean isTraditionalChineseLcid(int lcid) {
        return lcid == 1028 || lcid == 3076 || lcid == 5124;
    }

    /** Any Arabic id (primary language 1). */
    static boolean isArabicLcid(int lcid) {
        return LocaleIds.matchesPrimary(lcid, 1);
    }

    /** Hebrew (primary language 13). */
    static boolean isHebrewLcid(int lcid) {
        return LocaleIds.matchesPrimary(lcid, 13);
    }

    /** Chinese, Japanese or Korean. */
    static boolean isCjkLcid(int lcid) {
        return LanguageIds.isChineseOrJapanese(lcid) || LanguageIds.isKorean(lcid);
    }
}
