package app.layout2;

/**
 * Tests on Windows language ids (LCIDs) for the East Asian punctuation rules.
 */
final class LocaleUtil {
    private LocaleUtil() {
    }

    /** True when the id names a culture this library knows. */
    static boolean isKnownLocale(int lcid) {
        return !LanguageIds.toName(lcid).isEmpty();
    }

    /** Japanese (primary language 17). */
    static boolean isJapaneseLocale(int lcid) {
        return LocaleIds.matchesPrimary(lcid, 17);
    }

    /** Korean (primary language 18). */
    static boolean isKoreanLocale(int lcid) {
        return LanguageIds.isKorean(lcid);
    }

    /** Chinese, simplified or traditional (primary language 4). */
    static boolean isChineseLocale(int lcid) {
        return LocaleIds.matchesPrimary(lcid, 4);
    }
}
