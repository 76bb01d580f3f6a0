package app.layout2;

import app.core.StringIndexMap2;

/**
 * The section words of RTF (\sectd, \sbk..., \pgwsxn, \marglsxn, \cols, \titlepg ...). They write
 * into the section formatting of the current group (ConversionState.getRunProps), under the keys
 * the section readers and writers use: 2030 section start, 2040 title page, 2050 page numbering
 * restart, 2060 line between columns, 2200 first page number, 2210 orientation, 2260/2270 page
 * width/height, 2280/2290/2300/2310 left/right/top/bottom margin, 2312 gutter, 2320/2330 header
 * and footer distance, 2350 column count, 2370 column spacing (all lengths in twips).
 */
final class RtfSectionPart extends TextRuleFilter {
    /**
     * The case numbers below are positions in this list.
     */
    private static final StringIndexMap2 WORDS = new StringIndexMap2(
            "\\sectd", "\\sbknone", "\\sbkcol", "\\sbkpage", "\\sbkeven", "\\sbkodd", "\\pgwsxn",
            "\\pghsxn", "\\marglsxn", "\\margrsxn", "\\margtsxn", "\\margbsxn", "\\guttersxn",
            "\\headery", "\\footery", "\\titlepg", "\\pgnrestart", "\\pgnstarts", "\\cols", "\\colsx",
            "\\linebetcol", "\\lndscpsxn");
    /**
     * The keys of the length words 6 to 14, in list order.
     */
    private static final int[] LENGTH_KEYS = {2260, 2270, 2280, 2290, 2300, 2310, 2312, 2320, 2330};

    RtfSectionPart(DocumentModel document) {
        super(document);
    }

    private ColumnInfo getSection() {
        return getDocument().getStates().getCurrent().getRunProps();
    }

    @Override
    protected final boolean matchesPrimary(CssTokenBuffer token) {
        return false;
    }

    @Override
    protected final boolean matchesSecondary(CssTokenBuffer token) {
        int index = WORDS.indexOf(token.getStringValue());
        if (index < 0) {
            return false;
        }
        ColumnInfo section = getSection();
        switch (index) {
            case 0:
                // \sectd: back to the document's section formatting.
                section.clear();
                getDocument().collectSectionProperties(section);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // \sbknone 0 (continuous), \sbkcol 1, \sbkpage 2, \sbkeven 3, \sbkodd 4.
                section.setValue2(2030, index - 1);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14: {
                int value = token.parseNumber();
                if (value >= 0) {
                    section.setValue2(LENGTH_KEYS[index - 6], value);
                }
                break;
            }
            case 15:
                section.setValue2(2040, true);
                break;
            case 16:
                section.setValue2(2050, true);
                break;
            case 17:
                section.setValue2(2200, token.parseNumber());
                break;
            case 18: {
                int count = token.parseNumber();
                if (count > 0) {
                    section.setValue2(2350, count);
                }
                break;
            }
            case 19: {
                int spacing = token.parseNumber();
                if (spacing >= 0) {
                    section.setValue2(2370, spacing);
                }
                break;
            }
            case 20:
                section.setValue2(2060, token.parseNumber() != 0);
                break;
            case 21:
                section.setValue2(2210, 2);
                break;
            default:
                break;
        }
        return true;
    }
}
