/*
 * Builds a map from Windows code page number to a text encoding object, one entry per row of a
 * fixed table of 122 code pages. createFonts calls createEntries, which calls createEntry once per
 * row. createEntry joins the row's names with the Java charset name looked up in codePageNames,
 * then picks one of three CharsetTranscoder kinds. The GB test runs before the charset-support
 * test, so GB code pages always take the lenient decoder. Each createFonts call builds fresh
 * entries and a fresh map; the only state shared between calls is the static name map.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of character transcoders keyed by Windows code page.
 */
final class CodePageTables extends FontMapBase {
    /**
     * Lookup table of Java charset names keyed by their Windows code page.
     */
    private static final Map<Integer, String> codePageNames = new HashMap<Integer, String>() {{
        // Java charset names for the code pages that have one here; every key is also a table code
        // page. Code pages left out, such as 37, pass null as the Java name to CodePageInfo. Both
        // 932 and 10001 map to windows-31j. The map is filled once, when the class loads, and is
        // read by each createEntry call.
        this.put(874, "x-windows-874");
        // createEntry looks this key up with get, so the 932 row receives windows-31j as its Java
        // name next to its own shift_jis and iso-2022-jp names from the table.
        this.put(932, "windows-31j");
        this.put(936, "x-mswin-936");
        this.put(949, "x-windows-949");
        this.put(950, "x-windows-950");
        // Key 1361 has a Java name here while its table row passes 949 as the ANSI code page. The
        // Java name comes only from this map, looked up by the row's own code page, never by the
        // ANSI value.
        this.put(1361, "x-Johab");
        this.put(10000, "MacRoman");
        this.put(10001, "windows-31j");
        // Code page 10002 receives Big5 here while 950 receives x-windows-950, so the two rows
        // build descriptors with different Java names even though the 10002 row also passes 950 as
        // its ANSI code page.
        this.put(10002, "Big5");
        this.put(10005, "x-MacHebrew");
        this.put(10006, "x-MacGreek");
        this.put(10007, "x-MacCyrillic");
        // 10008 is also one of the three GB code pages, so createEntry returns a
        // Utf16LenientDecoder for it before the support of this name is ever tested.
        this.put(10008, "GB2312");
        this.put(10010, "x-MacRomania");
        this.put(10017, "x-MacUkraine");
        this.put(10021, "x-MacThai");
        this.put(10029, "x-MacCentralEurope");
        this.put(10079, "x-MacIceland");
        this.put(10081, "x-MacTurkish");
        // The 38598 row names itself iso-8859-8-i, yet the Java name supplied here is ISO-8859-8;
        // both strings reach CodePageInfo, the first as the name and the second as the Java name.
        this.put(38598, "ISO-8859-8");
        this.put(50220, "x-windows-50220");
        this.put(50221, "x-windows-50221");
        this.put(50222, "ISO-2022-JP");
        // No keys exist for 10003, 10004, 50227, 51932, 51936, 51949, 52936, 54936 or the 57002 to
        // 57011 rows, so get returns null for each of them.
        this.put(50225, "ISO-2022-KR");
    }};

    /**
     * Determines whether the given code page maps to a simplified-Chinese GB encoding.
     *
     * @param info code page metadata
     * @return {@code true} when the code page belongs to the GB family
     */
    private static boolean isGbCodePage(CodePageInfo info) {
        // Only the windowsCodePage field decides the result; the names and the Java name play no
        // part.
        int cp = info.windowsCodePage;
        // Exactly three code pages match: 936 and 10008, which have Java names in codePageNames,
        // and 54936, which has none, so the result never depends on that lookup. 51936 and 52936
        // do not match and go through the normal support test.
        return cp == 936 || cp == 10008 || cp == 54936;
    }

    /**
     * Builds a single {@link CharsetTranscoder} for the given code-page metadata, choosing the legacy fallback
     * when the charset is not supported.
     *
     * @param index numeric Windows code page id
     * @return transcoder for the code page
     */
    private static CharsetTranscoder createEntry(int index, String name, String ianaName, String webName, String utf7Name, int ansiCodePage) {
        // The seventh argument is the Java charset name from codePageNames, or null when the code
        // page has no key there. Example: index 37 passes null; index 874 passes x-windows-874.
        CodePageInfo info = new CodePageInfo(index, name, ianaName, webName, utf7Name, ansiCodePage,
                CodePageTables.codePageNames.get(index));
        // Example: for 936 the map gives x-mswin-936 and isGbCodePage returns true, so the support
        // test below is never reached for it.
        if (CodePageTables.isGbCodePage(info)) {
            // All three GB code pages end here, whatever the Java name lookup gave.
            return new Utf16LenientDecoder(info);
        } else if (!info.isCharsetSupported()) {
            // A non-GB code page whose descriptor reports its charset unsupported gets the legacy
            // entry. Row 37, with a null Java name, is one row that reaches this test.
            return new LegacyCharsetEntry(info, false);
        }
        // Reached only for non-GB code pages whose descriptor reports support, such as 874 if its
        // x-windows-874 name is reported supported.
        return new CharsetTranscoder(info);
    }

    /**
     * Builds the fixed table of code-page entries.
     *
     * @return array of transcoders in ascending code page order
     */
    private static CharsetTranscoder[] createEntries() {
        // The array is rebuilt on each call, one createEntry per row, in ascending code page order
        // with no code page repeated. createFonts reads exactly its first 122 slots, so the row
        // count must stay equal to that loop bound.
        return new CharsetTranscoder[]{
                CodePageTables.createEntry(37, "IBM037", "IBM037", "IBM037", "IBM037", 1252),
                CodePageTables.createEntry(437, "IBM437", "IBM437", "IBM437", "IBM437", 1252),
                CodePageTables.createEntry(500, "IBM500", "IBM500", "IBM500", "IBM500", 1252),
                CodePageTables.createEntry(708, "ASMO-708", "ASMO-708", "ASMO-708", "ASMO-708", 1256),
                CodePageTables.createEntry(737, "ibm737", "ibm737", "ibm737", "ibm737", 1253),
                CodePageTables.createEntry(775, "ibm775", "ibm775", "ibm775", "ibm775", 1257),
                CodePageTables.createEntry(850, "ibm850", "ibm850", "ibm850", "ibm850", 1252),
                CodePageTables.createEntry(852, "ibm852", "ibm852", "ibm852", "ibm852", 1250),
                CodePageTables.createEntry(855, "IBM855", "IBM855", "IBM855", "IBM855", 1252),
                CodePageTables.createEntry(857, "ibm857", "ibm857", "ibm857", "ibm857", 1254),
                CodePageTables.createEntry(858, "IBM00858", "IBM00858", "IBM00858", "IBM00858", 1252),
                CodePageTables.createEntry(860, "IBM860", "IBM860", "IBM860", "IBM860", 1252),
                CodePageTables.createEntry(861, "ibm861", "ibm861", "ibm861", "ibm861", 1252),
                CodePageTables.createEntry(863, "IBM863", "IBM863", "IBM863", "IBM863", 1252),
                CodePageTables.createEntry(864, "IBM864", "IBM864", "IBM864", "IBM864", 1256),
                CodePageTables.createEntry(865, "IBM865", "IBM865", "IBM865", "IBM865", 1252),
                CodePageTables.createEntry(869, "ibm869", "ibm869", "ibm869", "ibm869", 1253),
                CodePageTables.createEntry(870, "IBM870", "IBM870", "IBM870", "IBM870", 1250),
                CodePageTables.createEntry(874, "windows-874", "windows-874", "windows-874", "windows-874", 874),
                CodePageTables.createEntry(875, "cp875", "cp875", "cp875", "cp875", 1253),
                CodePageTables.createEntry(932, "shift_jis", "iso-2022-jp", "iso-2022-jp", "shift_jis", 932),
                CodePageTables.createEntry(936, "gb2312", "gb2312", "gb2312", "gb2312", 936),
                CodePageTables.createEntry(949, "ks_c_5601-1987", "ks_c_5601-1987", "ks_c_5601-1987", "ks_c_5601-1987", 949),
                CodePageTables.createEntry(950, "big5", "big5", "big5", "big5", 950),
                CodePageTables.createEntry(1026, "IBM1026", "IBM1026", "IBM1026", "IBM1026", 1254),
                CodePageTables.createEntry(1047, "IBM01047", "IBM01047", "IBM01047", "IBM01047", 1252),
                CodePageTables.createEntry(1140, "IBM01140", "IBM01140", "IBM01140", "IBM01140", 1252),
                CodePageTables.createEntry(1141, "IBM01141", "IBM01141", "IBM01141", "IBM01141", 1252),
                CodePageTables.createEntry(1142, "IBM01142", "IBM01142", "IBM01142", "IBM01142", 1252),
                CodePageTables.createEntry(1143, "IBM01143", "IBM01143", "IBM01143", "IBM01143", 1252),
                CodePageTables.createEntry(1144, "IBM01144", "IBM01144", "IBM01144", "IBM01144", 1252),
                CodePageTables.createEntry(1145, "IBM01145", "IBM01145", "IBM01145", "IBM01145", 1252),
                CodePageTables.createEntry(1146, "IBM01146", "IBM01146", "IBM01146", "IBM01146", 1252),
                CodePageTables.createEntry(1147, "IBM01147", "IBM01147", "IBM01147", "IBM01147", 1252),
                CodePageTables.createEntry(1148, "IBM01148", "IBM01148", "IBM01148", "IBM01148", 1252),
                CodePageTables.createEntry(1149, "IBM01149", "IBM01149", "IBM01149", "IBM01149", 1252),
                CodePageTables.createEntry(1361, "Johab", "Johab", "Johab", "Johab", 949),
                CodePageTables.createEntry(10000, "macintosh", "macintosh", "macintosh", "macintosh", 1252),
                CodePageTables.createEntry(10001, "x-mac-japanese", "x-mac-japanese", "x-mac-japanese", "x-mac-japanese", 932),
                CodePageTables.createEntry(10002, "x-mac-chinesetrad", "x-mac-chinesetrad", "x-mac-chinesetrad", "x-mac-chinesetrad", 950),
                CodePageTables.createEntry(10003, "x-mac-korean", "x-mac-korean", "x-mac-korean", "x-mac-korean", 949),
                CodePageTables.createEntry(10004, "x-mac-arabic", "x-mac-arabic", "x-mac-arabic", "x-mac-arabic", 1256),
                CodePageTables.createEntry(10005, "x-mac-hebrew", "x-mac-hebrew", "x-mac-hebrew", "x-mac-hebrew", 1255),
                CodePageTables.createEntry(10006, "x-mac-greek", "x-mac-greek", "x-mac-greek", "x-mac-greek", 1253),
                CodePageTables.createEntry(10007, "x-mac-cyrillic", "x-mac-cyrillic", "x-mac-cyrillic", "x-mac-cyrillic", 1251),
                CodePageTables.createEntry(10008, "x-mac-chinesesimp", "x-mac-chinesesimp", "x-mac-chinesesimp", "x-mac-chinesesimp", 936),
                CodePageTables.createEntry(10010, "x-mac-romanian", "x-mac-romanian", "x-mac-romanian", "x-mac-romanian", 1250),
                CodePageTables.createEntry(10017, "x-mac-ukrainian", "x-mac-ukrainian", "x-mac-ukrainian", "x-mac-ukrainian", 1251),
                CodePageTables.createEntry(10021, "x-mac-thai", "x-mac-thai", "x-mac-thai", "x-mac-thai", 874),
                CodePageTables.createEntry(10029, "x-mac-ce", "x-mac-ce", "x-mac-ce", "x-mac-ce", 1250),
                CodePageTables.createEntry(10079, "x-mac-icelandic", "x-mac-icelandic", "x-mac-icelandic", "x-mac-icelandic", 1252),
                CodePageTables.createEntry(10081, "x-mac-turkish", "x-mac-turkish", "x-mac-turkish", "x-mac-turkish", 1254),
                CodePageTables.createEntry(10082, "x-mac-croatian", "x-mac-croatian", "x-mac-croatian", "x-mac-croatian", 1250),
                CodePageTables.createEntry(20000, "x-Chinese-CNS", "x-Chinese-CNS", "x-Chinese-CNS", "x-Chinese-CNS", 950),
                CodePageTables.createEntry(20001, "x-cp20001", "x-cp20001", "x-cp20001", "x-cp20001", 950),
                CodePageTables.createEntry(20002, "x-Chinese-Eten", "x-Chinese-Eten", "x-Chinese-Eten", "x-Chinese-Eten", 950),
                CodePageTables.createEntry(20003, "x-cp20003", "x-cp20003", "x-cp20003", "x-cp20003", 950),
                CodePageTables.createEntry(20004, "x-cp20004", "x-cp20004", "x-cp20004", "x-cp20004", 950),
                CodePageTables.createEntry(20005, "x-cp20005", "x-cp20005", "x-cp20005", "x-cp20005", 950),
                CodePageTables.createEntry(20105, "x-IA5", "x-IA5", "x-IA5", "x-IA5", 1252),
                CodePageTables.createEntry(20106, "x-IA5-German", "x-IA5-German", "x-IA5-German", "x-IA5-German", 1252),
                CodePageTables.createEntry(20107, "x-IA5-Swedish", "x-IA5-Swedish", "x-IA5-Swedish", "x-IA5-Swedish", 1252),
                CodePageTables.createEntry(20108, "x-IA5-Norwegian", "x-IA5-Norwegian", "x-IA5-Norwegian", "x-IA5-Norwegian", 1252),
                CodePageTables.createEntry(20127, "us-ascii", "us-ascii", "us-ascii", "us-ascii", 1252),
                CodePageTables.createEntry(20261, "x-cp20261", "x-cp20261", "x-cp20261", "x-cp20261", 1252),
                CodePageTables.createEntry(20269, "x-cp20269", "x-cp20269", "x-cp20269", "x-cp20269", 1252),
                CodePageTables.createEntry(20273, "IBM273", "IBM273", "IBM273", "IBM273", 1252),
                CodePageTables.createEntry(20277, "IBM277", "IBM277", "IBM277", "IBM277", 1252),
                CodePageTables.createEntry(20278, "IBM278", "IBM278", "IBM278", "IBM278", 1252),
                CodePageTables.createEntry(20280, "IBM280", "IBM280", "IBM280", "IBM280", 1252),
                CodePageTables.createEntry(20284, "IBM284", "IBM284", "IBM284", "IBM284", 1252),
                CodePageTables.createEntry(20285, "IBM285", "IBM285", "IBM285", "IBM285", 1252),
                CodePageTables.createEntry(20290, "IBM290", "IBM290", "IBM290", "IBM290", 932),
                CodePageTables.createEntry(20297, "IBM297", "IBM297", "IBM297", "IBM297", 1252),
                CodePageTables.createEntry(20420, "IBM420", "IBM420", "IBM420", "IBM420", 1256),
                CodePageTables.createEntry(20423, "IBM423", "IBM423", "IBM423", "IBM423", 1253),
                CodePageTables.createEntry(20424, "IBM424", "IBM424", "IBM424", "IBM424", 1255),
                CodePageTables.createEntry(20833, "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", 949),
                CodePageTables.createEntry(20838, "IBM-Thai", "IBM-Thai", "IBM-Thai", "IBM-Thai", 874),
                CodePageTables.createEntry(20866, "koi8-r", "koi8-r", "koi8-r", "koi8-r", 1251),
                CodePageTables.createEntry(20871, "IBM871", "IBM871", "IBM871", "IBM871", 1252),
                CodePageTables.createEntry(20880, "IBM880", "IBM880", "IBM880", "IBM880", 1251),
                CodePageTables.createEntry(20905, "IBM905", "IBM905", "IBM905", "IBM905", 1254),
                CodePageTables.createEntry(20924, "IBM00924", "IBM00924", "IBM00924", "IBM00924", 1252),
                CodePageTables.createEntry(20932, "EUC-JP", "EUC-JP", "EUC-JP", "EUC-JP", 932),
                CodePageTables.createEntry(20936, "x-cp20936", "x-cp20936", "x-cp20936", "x-cp20936", 936),
                CodePageTables.createEntry(20949, "x-cp20949", "x-cp20949", "x-cp20949", "x-cp20949", 949),
                CodePageTables.createEntry(21025, "cp1025", "cp1025", "cp1025", "cp1025", 1251),
                CodePageTables.createEntry(21866, "koi8-u", "koi8-u", "koi8-u", "koi8-u", 1251),
                CodePageTables.createEntry(28591, "iso-8859-1", "iso-8859-1", "iso-8859-1", "iso-8859-1", 1252),
                CodePageTables.createEntry(28592, "iso-8859-2", "iso-8859-2", "iso-8859-2", "iso-8859-2", 1250),
                CodePageTables.createEntry(28593, "iso-8859-3", "iso-8859-3", "iso-8859-3", "iso-8859-3", 1254),
                CodePageTables.createEntry(28594, "iso-8859-4", "iso-8859-4", "iso-8859-4", "iso-8859-4", 1257),
                CodePageTables.createEntry(28595, "iso-8859-5", "iso-8859-5", "iso-8859-5", "iso-8859-5", 1251),
                CodePageTables.createEntry(28596, "iso-8859-6", "iso-8859-6", "iso-8859-6", "iso-8859-6", 1256),
                CodePageTables.createEntry(28597, "iso-8859-7", "iso-8859-7", "iso-8859-7", "iso-8859-7", 1253),
                CodePageTables.createEntry(28598, "iso-8859-8", "iso-8859-8", "iso-8859-8", "iso-8859-8", 1255),
                CodePageTables.createEntry(28599, "iso-8859-9", "iso-8859-9", "iso-8859-9", "iso-8859-9", 1254),
                CodePageTables.createEntry(28603, "iso-8859-13", "iso-8859-13", "iso-8859-13", "iso-8859-13", 1257),
                CodePageTables.createEntry(28605, "iso-8859-15", "iso-8859-15", "iso-8859-15", "iso-8859-15", 1252),
                CodePageTables.createEntry(29001, "x-Europa", "x-Europa", "x-Europa", "x-Europa", 1252),
                CodePageTables.createEntry(38598, "iso-8859-8-i", "iso-8859-8-i", "iso-8859-8-i", "iso-8859-8-i", 1255),
                CodePageTables.createEntry(50220, "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", 932),
                CodePageTables.createEntry(50221, "csISO2022JP", "iso-2022-jp", "iso-2022-jp", "csISO2022JP", 932),
                CodePageTables.createEntry(50222, "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", 932),
                CodePageTables.createEntry(50225, "iso-2022-kr", "iso-2022-kr", "euc-kr", "iso-2022-kr", 949),
                CodePageTables.createEntry(50227, "x-cp50227", "x-cp50227", "x-cp50227", "x-cp50227", 936),
                CodePageTables.createEntry(51932, "euc-jp", "euc-jp", "euc-jp", "euc-jp", 932),
                CodePageTables.createEntry(51936, "EUC-CN", "EUC-CN", "EUC-CN", "EUC-CN", 936),
                CodePageTables.createEntry(51949, "euc-kr", "euc-kr", "euc-kr", "euc-kr", 949),
                CodePageTables.createEntry(52936, "hz-gb-2312", "hz-gb-2312", "hz-gb-2312", "hz-gb-2312", 936),
                CodePageTables.createEntry(54936, "GB18030", "GB18030", "GB18030", "GB18030", 936),
                CodePageTables.createEntry(57002, "x-iscii-de", "x-iscii-de", "x-iscii-de", "x-iscii-de", 57002),
                CodePageTables.createEntry(57003, "x-iscii-be", "x-iscii-be", "x-iscii-be", "x-iscii-be", 57003),
                CodePageTables.createEntry(57004, "x-iscii-ta", "x-iscii-ta", "x-iscii-ta", "x-iscii-ta", 57004),
                CodePageTables.createEntry(57005, "x-iscii-te", "x-iscii-te", "x-iscii-te", "x-iscii-te", 57005),
                CodePageTables.createEntry(57006, "x-iscii-as", "x-iscii-as", "x-iscii-as", "x-iscii-as", 57006),
                CodePageTables.createEntry(57007, "x-iscii-or", "x-iscii-or", "x-iscii-or", "x-iscii-or", 57007),
                CodePageTables.createEntry(57008, "x-iscii-ka", "x-iscii-ka", "x-iscii-ka", "x-iscii-ka", 57008),
                CodePageTables.createEntry(57009, "x-iscii-ma", "x-iscii-ma", "x-iscii-ma", "x-iscii-ma", 57009),
                CodePageTables.createEntry(57010, "x-iscii-gu", "x-iscii-gu", "x-iscii-gu", "x-iscii-gu", 57010),
                CodePageTables.createEntry(57011, "x-iscii-pa", "x-iscii-pa", "x-iscii-pa", "x-iscii-pa", 57011)
        };
    }

    /**
     * Builds the map from Windows code page id to its encoding.
     *
     * @return map keyed by Windows code page id
     */
    @Override
    protected final Map<Integer, TextEncoding> createFonts() {
        // A fresh map is made on each call, so no two calls share a map.
        Map<Integer, TextEncoding> fonts = new HashMap<Integer, TextEncoding>();
        // Each call constructs all 122 transcoders again, repeating the charset-support test for
        // every non-GB row.
        CharsetTranscoder[] entries = CodePageTables.createEntries();
        // The bound 122 equals the number of rows in createEntries. A shorter array would throw
        // ArrayIndexOutOfBoundsException here, and a longer one would leave its later rows out of
        // the map.
        for (int i = 0, len = 122; i < len; i++) {
            // Assigning to TextEncoding compiles because CharsetTranscoder, and so each of the
            // three kinds createEntry returns, is a TextEncoding.
            TextEncoding font = entries[i];
            // The key comes from the entry's descriptor rather than from i; if two descriptors
            // reported the same code page, the later row would replace the earlier one.
            fonts.put(font.descriptor.windowsCodePage, font);
        }
        // The result is a plain HashMap, so its iteration order does not follow the table's
        // ascending order.
        return fonts;
    }
}
