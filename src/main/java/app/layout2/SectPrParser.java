/*
 * Reads a section-properties element into a ColumnInfo table. readSection walks the element's
 * attributes, but only when the document has a pending title, and then walks each child element,
 * matching names against one shared keyword list. A simple child becomes one numeric key and
 * value, stored by the single setValue2 at the end of the loop. A compound child hands the same
 * reader and NumberingState to a private helper, which consumes that child's attributes and, for
 * borders and columns, its own children. Children that no case covers go to the subclass's
 * readUnknown.
 */
package app.layout2;

import app.core.StringIndexMap;

// Parses the section properties (w:sectPr).
abstract class SectPrParser {
    /**
     * Case labels in this class are positions in this list, so 58 is space and 26 is w. The list
     * matches attribute names, child element names and, in readPageBorders, the attribute values
     * front and back. Dashed spellings such as count-by sit next to their camelCase forms, so both
     * share one case.
     */
    private final static StringIndexMap keywords = new StringIndexMap("rsidSect", "type", "pgSz",
            "pgMar", "paperSrc", "pgBorders", "lnNumType", "pgNumType", "cols", "formProt",
            "vAlign", "noEndnote", "titlePg", "textDirection", "textFlow", "bidi", "rtlGutter",
            "docGrid", "br", "footnoteColumns", "p", "tbl", "bookFoldPrinting", "bookFoldRevPrinting",
            "mirrorMargins", "printTwoOnOne", "w", "h", "orient", "code", "top", "right", "bottom",
            "left", "header", "footer", "gutter", "first", "other", "zOrder", "z-order", "display",
            "offsetFrom", "offset-from", "front", "back", "countBy", "count-by", "start", "distance",
            "restart", "fmt", "chapStyle", "chap-style", "chapSep", "chap-sep", "num", "sep", "space",
            "equalWidth", "col", "linePitch", "line-pitch", "charSpace", "char-space");

    // read the attributes of a single column (w:col)
    private static ColumnWidth readChildList(ElementReader r, NumberingState ns) {
        // Only space and w are recognised on a col element; any other attribute is reported and
        // skipped, so a col without attributes yields a ColumnWidth with nothing set by this loop.
        ColumnWidth result = new ColumnWidth();
        while (r.nextAttribute()) {
            switch (keywords.indexOf(r.getName())) {
                case 58:
                    // space becomes the gap after this column and w its width, both converted
                    // through readIntMeasureAlt with the shared NumberingState.
                    result.setSpaceAfter(r.readIntMeasureAlt(ns));
                    break;
                case 26:
                    result.setWidth(r.readIntMeasureAlt(ns));
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    break;
            }
        }
        return result;
    }

    // columns (w:cols)
    private static void readPageNumbers(ElementReader r, ColumnInfo table, NumberingState ns) {
        // Attributes of cols: num is stored as a plain int under 2350, sep and equalWidth as
        // booleans, and space as a measure. Each case sets key and val for the one setValue2
        // below; the default uses continue, so nothing is stored for an unknown name.
        while (r.nextAttribute()) {
            int key;
            Object val;
            switch (keywords.indexOf(r.getName())) {
                case 56:
                    key = 2350;
                    val = Integer.valueOf(r.getIntValue());
                    break;
                case 57:
                    key = 2060;
                    val = r.getBooleanValue();
                    break;
                case 58:
                    key = 2370;
                    val = Integer.valueOf(r.readIntMeasureAlt(ns));
                    break;
                case 59:
                    key = 2360;
                    val = r.getBooleanValue();
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.setValue2(key, val);
        }

        // individual column definitions as child <col> elements
        ItemList13 result = new ItemList13();
        // Child elements are read after the attribute loop has finished; each col becomes one
        // ColumnWidth in document order, and anything else is reported and skipped.
        while (r.nextChild("cols")) {
            switch (keywords.indexOf(r.getName())) {
                case 60:
                    result.add(readChildList(r, ns));
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
        }
        // The list is stored under 2380 only when at least one col was read, so a cols element
        // without col children leaves any earlier 2380 value untouched.
        if (result.size() > 0) {
            table.setValue2(2380, result);
        }
    }

    // document grid
    private static void readSizeAttrs(ElementReader r, ColumnInfo table) {
        // Attributes of docGrid: linePitch and charSpace, each with its dashed alias, are put as
        // ints under 2170 and 2420, and type is converted by parseCharGrid. Every case stores its
        // value itself, so the default only reports.
        while (r.nextAttribute()) {
            switch (keywords.indexOf(r.getName())) {
                case 61:
                case 62:
                    table.put(2170, r.getIntValue());
                    break;
                case 63:
                case 64:
                    table.put(2420, r.getIntValue());
                    break;
                case 1:
                    table.put(2430, ValueConverter2.parseCharGrid(r.getValue()));
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    break;
            }
        }
    }

    // line numbering
    private static void readNumericProps(ElementReader r, ColumnInfo table, NumberingState ns) {
        while (r.nextAttribute()) {
            int key;
            Object val;
            switch (keywords.indexOf(r.getName())) {
                case 50:
                    key = 2110;
                    val = ValueConverter2.parseSectionBreak(r.getValue());
                    break;
                case 46:
                case 47:
                    key = 2120;
                    val = Integer.valueOf(r.getIntValue());
                    break;
                case 48:
                    key = 2180;
                    // Attributes of lnNumType: start is stored one higher than it is read, so
                    // start="0" is stored as 1 and start="4" as 5.
                    val = Integer.valueOf(r.getIntValue() + 1);
                    break;
                case 49:
                    key = 2400;
                    val = Integer.valueOf(r.readIntMeasureAlt(ns));
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.setValue2(key, val);
        }
    }

    // page numbering
    private static void readDocGrid(ScoreLayoutBase doc, ColumnInfo table) {
        ElementReader r = doc.getFonts();
        while (r.nextAttribute()) {
            switch (keywords.indexOf(r.getName())) {
                case 51:
                    // A pending title selects AttributeValues.parseNumberFormat for the fmt value;
                    // otherwise the code is looked up in FormatCodeTables. Either result goes to
                    // setRowCount.
                    int code = doc.hasPendingTitle() ? AttributeValues.parseNumberFormat(r.getValue())
                            : FormatCodeTables.getNumberingCode(r.getValue());
                    table.setRowCount(code);
                    break;
                case 48:
                    table.setRowSpan(r.getIntValue());
                    table.setUnderlined();
                    break;
                case 52:
                case 53:
                    table.setColumnGap(r.getIntValue());
                    break;
                case 54:
                case 55:
                    table.setHeaderRows(ValueConverter2.parsePunctuation(r.getValue()));
                    break;
                default:
                    // Unknown attributes are reported with 9 as the second argument when a title
                    // is pending and 13 otherwise, while the other helpers pass 0.
                    int err = doc.hasPendingTitle() ? 9 : 13;
                    r.reportError(65536, err, r.getName());
            }
        }
    }

    /**
     * Reads pgBorders: its attributes set page-border options, and its top, right, bottom and left
     * children each store a value read by readTableProperties under its own key.
     */
    private static void readPageBorders(ElementReader r, ColumnInfo table) {
        while (r.nextAttribute()) {
            String name = r.getName();
            int key;
            Object val;
            switch (keywords.indexOf(name)) {
                case 39:
                case 40:
                    // The value of zOrder or z-order is looked up in the same keyword list: front
                    // stores TRUE and back stores FALSE under 2230. Any other value is reported
                    // with the value itself rather than the attribute name.
                    int valueKey = keywords.indexOf(r.getValue());
                    switch (valueKey) {
                        case 44:   // front
                            val = Boolean.TRUE;
                            break;
                        case 45: // back
                            val = Boolean.FALSE;
                            break;
                        default: {
                            r.reportError(65536, 0, r.getValue());
                            continue;
                        }
                    }
                    table.setValue2(2230, val);
                    // continue skips the shared setValue2 below, because 2230 is already stored
                    // and key was never set on this path.
                    continue;
                case 41:   // display
                    key = 2220;
                    val = ValueConverter2.parseFirstPageMode(r.getValue());
                    break;
                case 42:
                case 43:
                    key = 2240;
                    val = ValueConverter2.parseContentType(r.getValue());
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.setValue2(key, val);
        }

        // Children are processed only after all attributes. A child other than the four sides is
        // reported and skipped.
        while (r.nextChild("pgBorders")) {
            int key;
            switch (keywords.indexOf(r.getName())) {
                case 30:
                    key = 2130;
                    break;
                case 31:
                    key = 2160;
                    break;
                case 32:
                    key = 2150;
                    break;
                case 33:
                    key = 2140;
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.setValue2(key, r.readTableProperties());
        }
    }

    // page margins
    private static void readLineNumbering(ElementReader r, ColumnInfo table, NumberingState ns) {
        // Attributes of pgMar: top, right, bottom, left, header, footer and gutter each map to
        // their own key. Only the key differs between cases, so the measure is read once after the
        // switch.
        while (r.nextAttribute()) {
            int key;
            switch (keywords.indexOf(r.getName())) {
                case 31:
                    key = 2290;
                    break;
                case 34:
                    key = 2320;
                    break;
                case 33:
                    key = 2280;
                    break;
                case 35:
                    key = 2330;
                    break;
                case 30:
                    key = 2300;
                    break;
                case 32:
                    key = 2310;
                    break;
                case 36:
                    key = 2312;
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.put(key, r.readIntMeasureAlt(ns));
        }
    }

    // paper source
    private static void readPageNumbering(ElementReader r, ColumnInfo table) {
        // Attributes of paperSrc: first and other are stored as plain ints under 2070 and 2080.
        while (r.nextAttribute()) {
            int key;
            switch (keywords.indexOf(r.getName())) {
                case 37:
                    key = 2070;
                    break;   // first page
                case 38:
                    key = 2080;
                    break;   // other pages
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.put(key, r.getIntValue());
        }
    }

    // page size
    private static void readPaperSource(ElementReader r, ColumnInfo table, NumberingState ns) {
        // Attributes of pgSz: w and h are measures, orient is converted by parseOrientation and
        // code is a plain int.
        while (r.nextAttribute()) {
            int key;
            Object val;
            switch (keywords.indexOf(r.getName())) {
                case 26:
                    key = 2260;
                    val = Integer.valueOf(r.readIntMeasureAlt(ns));
                    break;
                case 27:
                    key = 2270;
                    val = Integer.valueOf(r.readIntMeasureAlt(ns));
                    break;
                case 28:
                    key = 2210;
                    val = ValueConverter2.parseOrientation(r.getValue());
                    break;
                case 29:
                    key = 2090;
                    val = Integer.valueOf(r.getIntValue());
                    break;
                default:
                    r.reportError(65536, 0, r.getName());
                    continue;
            }
            table.setValue2(key, val);
        }
    }

    /**
     * Reads a w:p inside w:sectPr with a paragraph reader of its own (the paragraph properties
     * through the style store). The hyperlink reader and the dispatcher refer to each other. The
     * dispatcher is built around the hyperlink reader, which receives it only afterwards, and both
     * must be linked before the paragraph is read.
     */
    private static void parseSectionXml(ScoreLayoutBase doc) {
        HyperlinkReader hyperlinkReader = new HyperlinkReader();
        SmartTagReader smartTagReader = new SmartTagReader();
        BodyElementDispatcher2 dispatcher = new BodyElementDispatcher2(hyperlinkReader, smartTagReader);
        hyperlinkReader.setHandler(dispatcher);
        SetOfValue paragraphReader = new SetOfValue(ServiceLocator.getStyleStore(), dispatcher);
        paragraphReader.matches(doc);
    }

    /**
     * A child either sets key and val and breaks to the single setValue2 after the switch, or
     * handles itself and continues. Java's definite-assignment rule rejects any breaking case that
     * leaves key or val unset.
     */
    final void readSection(ScoreLayoutBase doc, ColumnInfo table) {
        ElementReader r = doc.getFonts();
        NumberingState ns = doc.getUnitMetrics();
        // Both flags are taken before any child is read. They describe the state on entry and are
        // passed unchanged to every readUnknown call.
        final boolean hasTable = table.getCount() > 0;
        // needStyle casts the current node's ancestor of type 2 to FieldResult and is true when
        // that ancestor already has headers or footers.
        final boolean needStyle = ((FieldResult) doc.getCurrentNode().getAncestorOfType(2))
                .getHeadersFooters().getCount() > 0;

        // Attributes are inspected only when a title is pending. Then only rsidSect is used, and
        // any other attribute is ignored without a report.
        if (doc.hasPendingTitle()) {
            while (r.nextAttribute()) {
                switch (keywords.indexOf(r.getName())) {
                    case 0:
                        int v = NameBuilder.parseIntValue(r.getValue());
                        // An Integer.MIN_VALUE result from parseIntValue is not stored, so 2250
                        // keeps whatever value it had.
                        if (v != Integer.MIN_VALUE) {
                            table.setValue2(2250, v);
                        }
                        continue;
                    default:
                        break;
                }
            }
        }
        while (r.nextChild("sectPr")) {
            int key;
            Object val;
            switch (keywords.indexOf(r.getName())) {
                case 1:
                    key = 2030;
                    // type reads its val attribute, with null when the attribute is missing, and
                    // parseSectionStart turns that into the value stored under 2030.
                    val = ValueConverter2.parseSectionStart(r.getAttribute("val", null));
                    break;
                case 6:
                    readNumericProps(r, table, ns);
                    continue;
                case 12:
                    key = 2040;
                    val = Boolean.valueOf(r.readOnOff());
                    break;
                case 13:
                case 14:
                    table.setValue2(2440,
                            TextDirectionMapper.toTextOrientation(JustifyUtil.parseDirection(r.getAttribute("val", null))));
                    continue;
                case 8:
                    readPageNumbers(r, table, ns);
                    continue;
                case 19:
                    // footnoteColumns is stored only when positive, and ns.invalidate() is called
                    // right after storing it. Example: val 2 stores 2 and invalidates; val 0
                    // changes neither the table nor ns.
                    int cols = r.readIntVal(ns);
                    if (cols > 0) {
                        table.setValue2(2540, Integer.valueOf(cols));
                        ns.invalidate();
                    }
                    continue;
                case 5:
                    readPageBorders(r, table);
                    continue;
                case 11:
                    key = 2100;
                    val = Boolean.valueOf(r.readOnOff());
                    break;
                case 17:
                    readSizeAttrs(r, table);
                    continue;
                case 4:
                    readPageNumbering(r, table);
                    continue;
                case 2:
                    readPaperSource(r, table, ns);
                    continue;
                case 3:
                    readLineNumbering(r, table, ns);
                    continue;
                case 9:
                    key = 2390;  // formProt
                    // formProt is stored inverted: an on value stores FALSE under 2390 and an off
                    // value stores TRUE.
                    val = Boolean.valueOf(!r.readOnOff());
                    break;
                case 7:
                    readDocGrid(doc, table);
                    continue;
                case 24:
                // mirrorMargins, bookFoldPrinting, bookFoldRevPrinting and printTwoOnOne all go to
                // DocSettingsParser.parseMode with the styles' range set; which of the four
                // occurred is not passed on.
                case 22:
                case 23:
                case 25:
                    DocSettingsParser.parseMode(doc, doc.getStyles().getRangeSet());
                    continue;
                case 21:
                    // A tbl inside sectPr is read as body content through BodyElementProcessor,
                    // just as a p is read through parseSectionXml.
                    BodyElementProcessor.processBlock(doc);
                    continue;
                case 15:
                    key = 2450;
                    val = Boolean.valueOf(r.readOnOff());
                    break;
                case 16:
                    key = 2410;
                    val = Boolean.valueOf(r.readOnOff());
                    break;
                case 18:
                    // br adds the text from readBreak to the reader's text buffer instead of
                    // storing a property.
                    r.getTextBuffer().append(ElementHandlerBase.readBreak(r));
                    continue;
                case 20:
                    parseSectionXml(doc);
                    continue;
                case 10:
                    key = 2340;
                    val = Integer.valueOf(ValueConverter2.parseVerticalAlign(r.getAttribute("val", null)));
                    break;
                default:
                    // Unknown children are not reported here; they go to the subclass together
                    // with the flags captured on entry.
                    readUnknown(r.getName(), doc, table, hasTable, needStyle);
                    continue;
            }
            table.setValue2(key, val);
        }
    }

    protected abstract void readUnknown(String name, ScoreLayoutBase doc, ColumnInfo table,
                                        boolean hasTable, boolean needStyle);
}
