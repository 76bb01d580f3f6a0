/*
 * Converts RTF section control words to integer codes and back, using keyword-to-id registries
 * filled once in the static initializer. Each parse method looks a keyword up in one registry, and
 * each format method looks an id up in one registry. Vertical alignment uses a position-based
 * keyword list and switch statements instead.
 */
package app.layout2;

import app.core.FontNameRegistry;
import app.core.StringIndexMap2;

final class RtfKeywordTables {
    /**
     * The order of these five keywords matters: parseVerticalAlignment switches on the position
     * returned by indexOf, so reordering or inserting entries changes the codes produced.
     */
    private static final StringIndexMap2 verticalAlignments;
    /**
     * These registries are private and assigned only in the static initializer, so every lookup
     * sees fully registered tables once the class is initialised.
     */
    private static FontNameRegistry sectionBreakTypes;
    private static FontNameRegistry lineNumberRestarts;
    private static FontNameRegistry pageNumberFormats;
    private static FontNameRegistry chapterSeparators;
    private static FontNameRegistry footnotePositions;
    private static FontNameRegistry footnoteRestarts;
    private static FontNameRegistry endnoteRestarts;
    private static FontNameRegistry footnoteNumberFormats;
    private static FontNameRegistry endnoteNumberFormats;
    private static FontNameRegistry sectionTypes;
    private static FontNameRegistry pageMargins;

    /**
     * Reads the endnote number-format registry of \saftnn keywords, the same one
     * formatEndnoteNumberFormat uses. For example "\\saftnnruc" gives 1 and "\\saftnnzodiacl"
     * gives 32.
     */
    static int parseSectionBreak(final String s) {
        return endnoteNumberFormats.lookupId(s);
    }

    /**
     * Reads the footnote number-format registry shared with formatFootnoteNumberFormat; e.g.
     * "\\sftnndbnum" gives 10 and "\\sftnnchosung" gives 25.
     */
    static int parseLineNumberRestart(final String s) {
        return footnoteNumberFormats.lookupId(s);
    }

    /**
     * Reads the endnote-restart registry: "\\saftnrestart" gives 1 and "\\saftnrstcont" gives 0.
     * formatEndnoteRestart maps them back.
     */
    static int parsePageNumberFormat(final String s) {
        return endnoteRestarts.lookupId(s);
    }

    /**
     * Reads the footnote-restart registry: "\\sftnrstpg" gives 2, "\\sftnrestart" gives 1 and
     * "\\sftnrstcont" gives 0. formatFootnoteRestart maps them back.
     */
    static int parseChapterSeparator(final String s) {
        return footnoteRestarts.lookupId(s);
    }

    /**
     * "\\sftnbj" gives 1 and "\\sftntj" gives 2; no keyword is registered with id 0 in this
     * registry.
     */
    static int parseFootnotePosition(final String s) {
        return footnotePositions.lookupId(s);
    }

    /**
     * Returns one of the seven ids registered for \paperw, \paperh, \marg and \gutter words, e.g.
     * "\\margl" gives 0x8E8. isPageMarginValue and formatPageMargin use the same registry.
     */
    static int parsePageMargin(final String s) {
        return pageMargins.lookupId(s);
    }

    /**
     * "\\sectdefaultcl" through "\\sectspecifygenN" give 0 to 3, in registration order.
     */
    static int parseSectionType(final String s) {
        return sectionTypes.lookupId(s);
    }

    /**
     * Reads the chapter-separator registry: "\\pgnhnsh" through "\\pgnhnsn" give 0 to 4, which
     * formatChapterSeparator turns back into keywords.
     */
    static int parseFootnoteRestart(final String s) {
        return chapterSeparators.lookupId(s);
    }

    /**
     * Turns the list position into a code: "\\vertalt" gives 0, "\\vertalc" 1 and "\\vertalj" 2,
     * while both "\\vertal" and "\\vertalb" give 3. Any other word reaches the default and yields
     * Integer.MIN_VALUE.
     */
    static int parseVerticalAlignment(final String s) {
        switch (RtfKeywordTables.verticalAlignments.indexOf(s)) {
            case 0:
                return 0;
            case 4:
                return 2;
            case 3:
                return 1;
            case 1:
            case 2:
                return 3;
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * Reads the page-number-format registry: "\\pgndec" through "\\pgnlcltr" give 0 to 4, and
     * "\\pgnid" gives 57. formatPageNumberFormat is the reverse lookup.
     */
    static int parseEndnoteRestart(final String s) {
        return pageNumberFormats.lookupId(s);
    }

    /**
     * Reads the registry shared with formatLineNumberRestart: "\\lineppage" gives 0,
     * "\\linerestart" 1 and "\\linecont" 2.
     */
    static int parseLineRestart(final String s) {
        return lineNumberRestarts.lookupId(s);
    }

    /**
     * Reads the section-break registry that formatSectionBreak writes from: "\\sbknone" gives 0,
     * "\\sbkcol" 1, "\\sbkpage" 2, "\\sbkeven" 3 and "\\sbkodd" 4.
     */
    static int parseSectionBreakType(final String s) {
        return sectionBreakTypes.lookupId(s);
    }

    /**
     * Null gives null. Otherwise the (int) cast unboxes an Integer, so any other boxed type throws
     * ClassCastException. For example 9 gives "\\saftnnchi".
     */
    static String formatEndnoteNumberFormat(final Object o) {
        if (o == null) {
            return null;
        }
        return endnoteNumberFormats.lookupName((int) o);
    }

    /**
     * Uses the same null and cast handling; id 18 gives "\\sftnncnum".
     */
    static String formatFootnoteNumberFormat(final Object o) {
        if (o == null) {
            return null;
        }
        return footnoteNumberFormats.lookupName((int) o);
    }

    /**
     * Null gives null, 0 gives "\\saftnrstcont" and 1 gives "\\saftnrestart".
     */
    static String formatEndnoteRestart(final Object o) {
        if (o == null) {
            return null;
        }
        return endnoteRestarts.lookupName((int) o);
    }

    /**
     * Null gives null; ids 0, 1 and 2 give "\\sftnrstcont", "\\sftnrestart" and "\\sftnrstpg".
     */
    static String formatFootnoteRestart(final Object o) {
        if (o == null) {
            return null;
        }
        return footnoteRestarts.lookupName((int) o);
    }

    /**
     * Null gives null; only ids 1 and 2 are registered in this registry.
     */
    static String formatFootnotePosition(final Object o) {
        if (o == null) {
            return null;
        }
        return footnotePositions.lookupName((int) o);
    }

    /**
     * Asks the page-margin registry whether n is one of its seven registered ids, 0x8D4 through
     * 0x908.
     */
    static boolean isPageMarginValue(final int n) {
        return RtfKeywordTables.pageMargins.hasId(n);
    }

    static String formatPageMargin(final int n) {
        return RtfKeywordTables.pageMargins.lookupName(n);
    }

    static String formatSectionType(final int n) {
        return RtfKeywordTables.sectionTypes.lookupName(n);
    }

    static String formatChapterSeparator(final int n) {
        return RtfKeywordTables.chapterSeparators.lookupName(n);
    }

    /**
     * Reverses parseVerticalAlignment, except that code 3 always writes "\\vertal", so "\\vertalb"
     * read in comes back out as "\\vertal". Code 0, Integer.MIN_VALUE and every other unlisted
     * code write "\\vertalt".
     */
    static String formatVerticalAlignment(final int n) {
        switch (n) {
            case 3: {
                return "\\vertal";
            }
            case 1: {
                return "\\vertalc";
            }
            case 2: {
                return "\\vertalj";
            }
            default: {
                return "\\vertalt";
            }
        }
    }

    /**
     * Id 57 gives "\\pgnid", and ids 0 to 4 give "\\pgndec" through "\\pgnlcltr".
     */
    static String formatPageNumberFormat(final int n) {
        return RtfKeywordTables.pageNumberFormats.lookupName(n);
    }

    static String formatLineNumberRestart(final int n) {
        return RtfKeywordTables.lineNumberRestarts.lookupName(n);
    }

    static String formatSectionBreak(final int n) {
        return RtfKeywordTables.sectionBreakTypes.lookupName(n);
    }

    static {
        // Every registry is created before any register call on it. The final field
        // verticalAlignments is assigned once, at the end of this block.
        RtfKeywordTables.sectionBreakTypes = new FontNameRegistry();
        RtfKeywordTables.lineNumberRestarts = new FontNameRegistry();
        RtfKeywordTables.pageNumberFormats = new FontNameRegistry();
        RtfKeywordTables.chapterSeparators = new FontNameRegistry();
        RtfKeywordTables.footnotePositions = new FontNameRegistry();
        RtfKeywordTables.footnoteRestarts = new FontNameRegistry();
        RtfKeywordTables.endnoteRestarts = new FontNameRegistry();
        RtfKeywordTables.footnoteNumberFormats = new FontNameRegistry();
        RtfKeywordTables.endnoteNumberFormats = new FontNameRegistry();
        RtfKeywordTables.sectionTypes = new FontNameRegistry();
        RtfKeywordTables.pageMargins = new FontNameRegistry();
        RtfKeywordTables.sectionBreakTypes.register("\\sbknone", 0);
        RtfKeywordTables.sectionBreakTypes.register("\\sbkcol", 1);
        RtfKeywordTables.sectionBreakTypes.register("\\sbkpage", 2);
        RtfKeywordTables.sectionBreakTypes.register("\\sbkeven", 3);
        RtfKeywordTables.sectionBreakTypes.register("\\sbkodd", 4);
        // Registration order does not set the ids: "\\linerestart" is registered first but gets id
        // 1.
        RtfKeywordTables.lineNumberRestarts.register("\\linerestart", 1);
        RtfKeywordTables.lineNumberRestarts.register("\\lineppage", 0);
        RtfKeywordTables.lineNumberRestarts.register("\\linecont", 2);
        RtfKeywordTables.pageNumberFormats.register("\\pgndec", 0);
        RtfKeywordTables.pageNumberFormats.register("\\pgnucrm", 1);
        RtfKeywordTables.pageNumberFormats.register("\\pgnlcrm", 2);
        RtfKeywordTables.pageNumberFormats.register("\\pgnucltr", 3);
        RtfKeywordTables.pageNumberFormats.register("\\pgnlcltr", 4);
        RtfKeywordTables.pageNumberFormats.register("\\pgnid", 57);
        RtfKeywordTables.chapterSeparators.register("\\pgnhnsh", 0);
        RtfKeywordTables.chapterSeparators.register("\\pgnhnsp", 1);
        RtfKeywordTables.chapterSeparators.register("\\pgnhnsc", 2);
        RtfKeywordTables.chapterSeparators.register("\\pgnhnsm", 3);
        RtfKeywordTables.chapterSeparators.register("\\pgnhnsn", 4);
        RtfKeywordTables.footnotePositions.register("\\sftnbj", 1);
        RtfKeywordTables.footnotePositions.register("\\sftntj", 2);
        RtfKeywordTables.footnoteRestarts.register("\\sftnrstpg", 2);
        RtfKeywordTables.footnoteRestarts.register("\\sftnrestart", 1);
        RtfKeywordTables.footnoteRestarts.register("\\sftnrstcont", 0);
        RtfKeywordTables.endnoteRestarts.register("\\saftnrestart", 1);
        RtfKeywordTables.endnoteRestarts.register("\\saftnrstcont", 0);
        // The footnote and endnote number-format registries hold the same 21 ids in the same order
        // and differ only in the \sftnn and \saftnn prefixes.
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnar", 0);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnruc", 1);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnrlc", 2);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnauc", 3);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnalc", 4);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnchi", 9);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnchosung", 25);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnncnum", 18);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnndbnum", 10);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnndbnumd", 11);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnndbnumt", 16);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnndbnumk", 17);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnndbar", 14);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnganada", 24);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnngbnum", 26);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnngbnumd", 27);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnngbnuml", 28);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnngbnumk", 29);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnzodiac", 30);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnzodiacd", 31);
        RtfKeywordTables.footnoteNumberFormats.register("\\sftnnzodiacl", 32);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnar", 0);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnruc", 1);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnrlc", 2);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnauc", 3);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnalc", 4);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnchi", 9);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnchosung", 25);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnncnum", 18);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnndbnum", 10);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnndbnumd", 11);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnndbnumt", 16);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnndbnumk", 17);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnndbar", 14);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnganada", 24);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnngbnum", 26);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnngbnumd", 27);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnngbnuml", 28);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnngbnumk", 29);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnzodiac", 30);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnzodiacd", 31);
        RtfKeywordTables.endnoteNumberFormats.register("\\saftnnzodiacl", 32);
        RtfKeywordTables.sectionTypes.register("\\sectdefaultcl", 0);
        RtfKeywordTables.sectionTypes.register("\\sectspecifycl", 1);
        RtfKeywordTables.sectionTypes.register("\\sectspecifyl", 2);
        RtfKeywordTables.sectionTypes.register("\\sectspecifygenN", 3);
        // These ids step by 10, from 0x8D4 up to 0x906, but "\\gutter" is registered at 0x908,
        // only 2 above "\\margb".
        RtfKeywordTables.pageMargins.register("\\paperw", 0x8D4);
        RtfKeywordTables.pageMargins.register("\\paperh", 0x8DE);
        RtfKeywordTables.pageMargins.register("\\margl", 0x8E8);
        RtfKeywordTables.pageMargins.register("\\margr", 0x8F2);
        RtfKeywordTables.pageMargins.register("\\margt", 0x8FC);
        RtfKeywordTables.pageMargins.register("\\margb", 0x906);
        RtfKeywordTables.pageMargins.register("\\gutter", 0x908);
        verticalAlignments = new StringIndexMap2("\\vertalt", "\\vertal", "\\vertalb", "\\vertalc", "\\vertalj");
    }
}
