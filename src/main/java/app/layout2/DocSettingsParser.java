/*
 * Reads document-settings XML through an ElementReader, matching element names against one keyword
 * table whose positions are the switch case labels. parseRsids stores hex rsid values, and
 * parseMode maps four boolean elements to a layout mode. parseDocDivs walks nested divs:
 * parseDivRoot makes a StyleState for each div, and parseDivs fills in its margins, borders and
 * offsets. parseDivs recurses through parseDivRoot for child containers, and each finished state
 * is added to the styles' event hub. Unknown names are reported as import errors and the loop
 * moves on, except in parseRsids, which ignores them.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.StringUtils3;

final class DocSettingsParser
{
    /**
     * A name's position in the array is its case label, for example rsidRoot 0, divBdr 13 and
     * marBottom 17. Reordering the array changes what every switch below matches.
     */
    private static final StringIndexMap2 keywords;

    /**
     * Reads children of rsids until nextChild returns false. rsidRoot (case 0) sets pageStart, and
     * each rsid (case 1) is appended to numberingScheme; both are parsed with
     * NameBuilder.hexToInt. val is read with a null default and is skipped unless
     * StringUtils3.isNotEmpty accepts it.
     */
    static void parseRsids(final ElementReader elementReader, final DocumentSettings4 documentSettings4) {
        while (elementReader.nextChild("rsids")) {
            switch (DocSettingsParser.keywords.indexOf(elementReader.getName())) {
                case 0: {
                    final String value = elementReader.getAttribute("val", null);
                    if (!StringUtils3.isNotEmpty(value)) {
                        continue;
                    }
                    documentSettings4.pageStart = NameBuilder.hexToInt(value);
                    continue;
                }
                case 1: {
                    final String value = elementReader.getAttribute("val", null);
                    if (!StringUtils3.isNotEmpty(value)) {
                        continue;
                    }
                    documentSettings4.numberingScheme.add(NameBuilder.hexToInt(value));
                    continue;
                }
            }
        }
    }

    /**
     * Reads the children of one div into styleState. marLeft, marRight, marTop and marBottom
     * (cases 14-17) become text properties 1592-1595, read through the unit metrics. divBdr parses
     * borders and divsChild recurses into nested divs. blockQuote sets offset 1 and bodyDiv sets
     * offset 2.
     */
    private static void parseDivs(final ScoreLayoutBase scoreLayoutBase, final StyleState styleState) {
        final ElementReader fonts = scoreLayoutBase.getFonts();
        final NumberingState unitMetrics = scoreLayoutBase.getUnitMetrics();
        while (fonts.nextChild("div")) {
            switch (DocSettingsParser.keywords.indexOf(fonts.getName())) {
                default: {
                    fonts.reportImportError();
                    continue;
                }
                case 17: {
                    styleState.getTextProperties().setValue2(1595, fonts.readIntVal(unitMetrics));
                    continue;
                }
                case 16: {
                    styleState.getTextProperties().setValue2(1594, fonts.readIntVal(unitMetrics));
                    continue;
                }
                case 15: {
                    styleState.getTextProperties().setValue2(1593, fonts.readIntVal(unitMetrics));
                    continue;
                }
                case 14: {
                    styleState.getTextProperties().setValue2(1592, fonts.readIntVal(unitMetrics));
                    continue;
                }
                case 13: {
                    parseDivBorders(scoreLayoutBase, styleState);
                    continue;
                }
                case 12: {
                    // Child divs receive this div's index as their colour index, so it passes down
                    // one level per recursion.
                    parseDivRoot(scoreLayoutBase, styleState.getIndex());
                    continue;
                }
                case 11: {
                    styleState.setOffset(2);
                    continue;
                }
                case 10: {
                    styleState.setOffset(1);
                    continue;
                }
            }
        }
    }

    /**
     * Iterates the children of the current element and accepts only div. Each div gets a
     * StyleState keyed by its id attribute, -1 when the id is absent. The state receives
     * colorIndex, is filled by parseDivs, completed by applyDefaults and added to the event hub.
     * When the host says to skip, the whole element is finished unread.
     */
    private static void parseDivRoot(final ScoreLayoutBase scoreLayoutBase, final int colorIndex) {
        final ElementReader fonts = scoreLayoutBase.getFonts();
        if (scoreLayoutBase.getHost().shouldSkip()) {
            fonts.finishElement();
            return;
        }
        // Captured before the loop because getName reports the current child once iteration
        // starts, as the check below relies on.
        final String parentName = fonts.getName();
        while (fonts.nextChild(parentName)) {
            if (!"div".equals(fonts.getName())) {
                fonts.reportImportError();
            }
            else {
                final StyleState styleState = new StyleState(fonts.getIntAttribute("id", -1));
                styleState.setColorIndex(colorIndex);
                parseDivs(scoreLayoutBase, styleState);
                // Defaults are applied only after parseDivs has read every child, and only then is
                // the state published.
                styleState.applyDefaults();
                scoreLayoutBase.getStyles().getEventHub().add(styleState);
            }
        }
    }

    /**
     * Maps top (case 6) to property 1350, bottom (7) to 1370, left (8) to 1360 and right (9) to
     * 1380, each value read by readTableProperties. Any other child is reported and skipped by
     * continue, so no property is written for it.
     */
    private static void parseDivBorders(final ScoreLayoutBase scoreLayoutBase, final StyleState styleState) {
        final ElementReader fonts = scoreLayoutBase.getFonts();
        while (fonts.nextChild("divBdr")) {
            int propertyId;
            switch (DocSettingsParser.keywords.indexOf(fonts.getName())) {
                case 9: {
                    propertyId = 1380;
                    break;
                }
                case 8: {
                    propertyId = 1360;
                    break;
                }
                case 7: {
                    propertyId = 1370;
                    break;
                }
                case 6: {
                    propertyId = 1350;
                    break;
                }
                default: {
                    fonts.reportImportError();
                    continue;
                }
            }
            styleState.getTextProperties().setValue2(propertyId, fonts.readTableProperties());
        }
    }

    /**
     * Handles the single element the reader is on. printTwoOnOne sets layoutMode 2, mirrorMargins
     * 1, bookFoldRevPrinting 4 and bookFoldPrinting 3, each only when its boolean attribute reads
     * true. A false value leaves layoutMode as it was, so across several calls the last true one
     * wins.
     */
    static void parseMode(final ScoreLayoutBase scoreLayoutBase, final DocumentSettings4 documentSettings4) {
        final ElementReader fonts = scoreLayoutBase.getFonts();
        switch (DocSettingsParser.keywords.indexOf(fonts.getName())) {
            default: {
                fonts.reportImportError();
                break;
            }
            case 5: {
                if (fonts.readBoolAttr()) {
                    documentSettings4.layoutMode = 2;
                    break;
                }
                break;
            }
            case 4: {
                if (fonts.readBoolAttr()) {
                    documentSettings4.layoutMode = 1;
                    break;
                }
                break;
            }
            case 3: {
                if (fonts.readBoolAttr()) {
                    documentSettings4.layoutMode = 4;
                    break;
                }
                break;
            }
            case 2: {
                if (fonts.readBoolAttr()) {
                    documentSettings4.layoutMode = 3;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Divs at document level start with colour index 0.
     */
    static void parseDocDivs(final ScoreLayoutBase scoreLayoutBase) {
        parseDivRoot(scoreLayoutBase, 0);
    }

    static {
        keywords = new StringIndexMap2(new String[] { "rsidRoot", "rsid", "bookFoldPrinting", "bookFoldRevPrinting", "mirrorMargins", "printTwoOnOne", "top", "bottom", "left", "right", "blockQuote", "bodyDiv", "divsChild", "divBdr", "marLeft", "marRight", "marTop", "marBottom" });
    }
}
