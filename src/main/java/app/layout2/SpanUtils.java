package app.layout2;

/**
 * Tests on a span's language id (Span.getSpanIndex, a Windows LCID) for East Asian text layout.
 */
final class SpanUtils {
    private SpanUtils() {
    }

    /**
     * Whether the language is one the East Asian punctuation rules are written for (Japanese,
     * Korean or Chinese); spans of other languages keep their punctuation width in bordered
     * paragraphs.
     */
    static boolean isSpecialType(int lcid) {
        return LocaleUtil.isJapaneseLocale(lcid) || LocaleUtil.isKoreanLocale(lcid) || LocaleUtil.isChineseLocale(lcid);
    }
}
