/*
 * Writes the w:sectPr element for a section. writeSectPr opens it, adds rsidSect in strict mode
 * and the header and footer references, then has writeSectPrContent write the property children.
 * When the settings carry a revision, it also nests a w:sectPrChange that holds a second sectPr
 * built from the revision's properties. writeSectPrContent first gathers values from the property
 * set into locals in one pass, then writes the children in a fixed order, so the order of keys in
 * the set does not change the output order. The context's strict flag picks between camelCase and
 * hyphenated attribute names and between value formatters.
 */
package app.layout2;

import app.core.Base64Codec3;
import app.layout2.NumberFormatHelper;

final class SectPrWriter {
    /**
     * Tries header and footer ids 0 through 5 in ascending order; ids without a block are skipped.
     */
    private static void writeHeaderFooterRefs(final FieldResult result, final WriteContext context) {
        writeHeaderFooterRef(result, 0, context);
        writeHeaderFooterRef(result, 1, context);
        writeHeaderFooterRef(result, 2, context);
        writeHeaderFooterRef(result, 3, context);
        writeHeaderFooterRef(result, 4, context);
        writeHeaderFooterRef(result, 5, context);
    }

    /**
     * A block is handed to the context only when findById returns one and its hasContent() is
     * false.
     */
    private static void writeHeaderFooterRef(final FieldResult result, final int index, final WriteContext context) {
        final ContentBlock block = result.getHeadersFooters().findById(index);

        if (block != null && !block.hasContent()) {
            context.writeHeaderFooter(block);
        }
    }

    static void writeSectPr(final FieldResult result, final WriteContext context) {
        final ColumnInfo sectionSettings = result.getSettings();
        final PropertyWriter writer = context.getWriter();

        writer.startElement("w:sectPr");

        // rsidSect comes from integer setting 2250 and is only written in strict mode; a blank
        // result writes no attribute.
        if (context.isStrict()) {
            writer.writeStringIfNotBlank("w:rsidSect",
                    NameBuilder.toIntegerString(sectionSettings.getIntSetting(2250)));
        }

        final RevisionAuthor change = sectionSettings.getRevision();

        // The references are written before any property child, in both branches below.
        writeHeaderFooterRefs(result, context);

        // With a change record, the outer body comes from the current settings. Next comes the
        // sectPrChange element, which wraps an inner sectPr built from the properties before the
        // change (the revision's). The inner sectPr is written with isRevision true, so no
        // defaults are filled in there.
        if (change != null) {
            writeSectPrContent(sectionSettings, false, context);

            // Passes the revision, the element name w:sectPrChange and a freshly allocated id to
            // the writer, so each change element gets its own id.
            writer.writeParagraphContent(sectionSettings.getRevision(), "w:sectPrChange", context.allocateId());

            writer.startElement("w:sectPr");

            // The inner sectPr repeats the outer rsidSect rule, taking the value from the current
            // settings rather than from the revision.
            if (context.isStrict()) {
                writer.writeStringIfNotBlank("w:rsidSect",
                        NameBuilder.toIntegerString(sectionSettings.getIntSetting(2250)));
            }

            writeSectPrContent(change.getRevisionProperties(), true, context);

            // Closes the inner sectPr. writeChildren follows, and the endElement after the branch
            // closes the outer sectPr in either case.
            writer.endElement();
            writer.writeChildren();
        } else {
            writeSectPrContent(sectionSettings, false, context);
        }

        writer.endElement();
    }

    /**
     * Gathers first, then writes; isRevision only controls the default fill-in below. A local that
     * is still null after the loop had no key in props, and when a key appears twice its last
     * value wins, because each case only assigns.
     */
    private static void writeSectPrContent(final PropertySet4 props, final boolean isRevision, final WriteContext context) {
        final PropertyWriter writer = context.getWriter();
        final boolean strict = context.isStrict();
        
        LineFormat topBorder = null, leftBorder = null, bottomBorder = null, rightBorder = null;
        
        String headerDistance = null, pageStart = null, footerDistance = null, colSpace = null;
        String pageWidth = null, pageHeight = null, orientation = null, paperCode = null;
        String sectionType = null, marginTop = null, marginRight = null;
        String marginBottom = null, marginLeft = null, gutter = null;
        String firstPaperSrc = null, otherPaperSrc = null;
        String zOrder = null, display = null, offsetFrom = null;
        String lineCountBy = null, lineStart = null, lineDistance = null, lineRestart = null;
        String pageNumFormat = null;
        String chapStyle = null, chapSep = null;
        String colNum = null;
        
        Object colSep = null, equalWidth = null, titlePage = null;
        ItemList13 colList = null;
        Object noEndnote = null;
        Boolean formProt = null;
        
        String vAlign = null, textFlow = null;
        String docGridType = null, linePitch = null, charSpace = null;
        
        Object bidi = null, rtlGutter = null;
        
        Integer footnoteColumns = null;
        
        for (int i = 0; i < props.getCount(); i++) {
            final int key = props.keyAt(i);
            final Object value = props.valueAt(i);

            // Most cases turn numbers into text with intToText, or into names through
            // ValueConverter2 and the other formatters, several of which also take the strict
            // flag. Keys without a case fall to default and are ignored.
            switch (key) {
                case 2010:
                    // In strict mode the page number format name comes from AttributeValues;
                    // otherwise it comes from FormatCodeTables.
                    final int numberingType = (Integer) value;
                    pageNumFormat = strict
                            ? AttributeValues.numberFormatName(numberingType)
                            : FormatCodeTables.getNumberingName(numberingType);
                    break;
                case 2020:
                    chapSep = ValueConverter2.formatPunctuation((Integer) value, strict);
                    break;
                case 2030:
                    sectionType = ValueConverter2.formatSectionStart((Integer) value, strict);
                    break;
                case 2040:
                    titlePage = value;
                    break;
                case 2060:
                    colSep = value;
                    break;
                case 2070:
                    firstPaperSrc = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2080:
                    otherPaperSrc = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2100:
                    noEndnote = value;
                    break;
                case 2120:
                    lineCountBy = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2170:
                    linePitch = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2190:
                    chapStyle = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2210:
                    orientation = ValueConverter2.formatOrientation((Integer) value);
                    break;
                case 2220:
                    display = ValueConverter2.formatFirstPage((Integer) value, strict);
                    break;
                case 2240:
                    offsetFrom = ValueConverter2.formatTextOrPage((Integer) value);
                    break;
                case 2270:
                    pageHeight = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2280:
                    marginLeft = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2290:
                    marginRight = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2300:
                    marginTop = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2310:
                    marginBottom = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2312:
                    gutter = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2340:
                    vAlign = ValueConverter2.formatVerticalAlign((Integer) value);
                    break;
                case 2350:
                    colNum = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2360:
                    equalWidth = value;
                    break;
                case 2370:
                    colSpace = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2380:
                    colList = (ItemList13) value;
                    break;
                case 2390:
                    // Stored negated: a property value of true writes formProt false, and false
                    // writes true.
                    formProt = !(Boolean) value;
                    break;
                case 2400:
                    // Unlike its neighbours, this value is not cast to Integer. It is turned into
                    // text with String.valueOf and parsed by Base64Codec3.parseNumber before
                    // formatting.
                    lineDistance = NumberFormatHelper.intToText(Base64Codec3.parseNumber(String.valueOf(value)));
                    break;
                case 2410:
                    rtlGutter = value;
                    break;
                case 2420:
                    charSpace = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2430:
                    docGridType = ValueConverter2.formatCharGrid((Integer) value, strict);
                    break;
                case 2450:
                    bidi = value;
                    break;
                case 2200:
                    // Key 2200 sets the start number only when key 2050 is true; 2050 is read with
                    // getOrDefault, so a missing 2050 uses its default. Together with case 2050,
                    // this gives an explicit start priority in either key order. With 2050 true
                    // and 2200 = 5 the result is 5, whether 2050 is seen first (its 1 is
                    // overwritten here) or second (it finds pageStart already set and leaves it).
                    if ((Boolean) props.getOrDefault(2050)) {
                        pageStart = NumberFormatHelper.intToText((Integer) value);
                    }
                    break;
                case 2230:
                    // true maps to front and false maps to back.
                    zOrder = ((Boolean) value).booleanValue() ? "front" : "back";
                    break;
                case 2180:
                    // The start is written one lower than stored, so a stored 1 passes 0 to
                    // intToText.
                    lineStart = NumberFormatHelper.intToText(((Integer) value).intValue() - 1);
                    break;
                case 2130:
                    topBorder = (LineFormat) value;
                    break;
                case 2140:
                    leftBorder = (LineFormat) value;
                    break;
                case 2150:
                    bottomBorder = (LineFormat) value;
                    break;
                case 2160:
                    rightBorder = (LineFormat) value;
                    break;
                case 2110:
                    lineRestart = ValueConverter2.formatPageBreak((Integer) value, strict);
                    break;
                case 2050:
                    if (pageStart == null && (Boolean) value) {
                        pageStart = NumberFormatHelper.intToText(1);
                    }
                    break;
                case 2090:
                    paperCode = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2440:
                    // The stored value is first mapped by TextDirectionMapper, then named by
                    // JustifyUtil using the strict flag and the context flags.
                    textFlow = JustifyUtil.formatTextDirection(
                            TextDirectionMapper.toTextFlow((Integer) value),
                            strict,
                            context.getFlags());
                    break;
                case 2260:
                    pageWidth = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2320:
                    headerDistance = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2330:
                    footerDistance = NumberFormatHelper.intToText((Integer) value);
                    break;
                case 2540:
                    // Kept as an Integer; it is only written at the end, in strict mode with
                    // nonzero context flags.
                    footnoteColumns = (Integer) value;
                    break;
                default:
                    break;
            }
        }

        // Outside a revision, missing header, footer and column spacing fall back to the defaults.
        if (!isRevision) {
            headerDistance = headerDistance != null
                    ? headerDistance
                    : NumberFormatHelper.intToText((Integer) ColumnInfo.getSetting(2320));
            footerDistance = footerDistance != null
                    ? footerDistance
                    : NumberFormatHelper.intToText((Integer) ColumnInfo.getSetting(2330));
            colSpace = colSpace != null
                    ? colSpace
                    : NumberFormatHelper.intToText((Integer) ColumnInfo.getSetting(2370));
        }

        // Note settings are written first, before w:type and the page size.
        context.writeNoteSettings(props, false);

        writer.writeValIfNotBlank("w:type", sectionType);

        writer.writeElement("w:pgSz",
                "w:w", pageWidth,
                "w:h", pageHeight,
                "w:orient", orientation,
                "w:code", paperCode);

        writer.writeElement("w:pgMar",
                "w:top", marginTop,
                "w:right", marginRight,
                "w:bottom", marginBottom,
                "w:left", marginLeft,
                "w:header", headerDistance,
                "w:footer", footerDistance,
                "w:gutter", gutter);

        writer.writeElement("w:paperSrc",
                "w:first", firstPaperSrc,
                "w:other", otherPaperSrc);

        // pgBorders is written only when at least one of the four borders is set. zOrder, display
        // and offsetFrom are attributes of this element, so without a border they are dropped even
        // when present.
        if (topBorder != null || leftBorder != null || bottomBorder != null || rightBorder != null) {
            writer.startElement("w:pgBorders");

            writer.writeStringIfNotBlank(strict ? "w:zOrder" : "w:z-order", zOrder);
            writer.writeStringIfNotBlank("w:display", display);

            writer.writeStringIfNotBlank(strict ? "w:offsetFrom" : "w:offset-from", offsetFrom);

            writer.writePropertyIfSet("w:top", topBorder);
            writer.writePropertyIfSet("w:left", leftBorder);
            writer.writePropertyIfSet("w:bottom", bottomBorder);
            writer.writePropertyIfSet("w:right", rightBorder);

            writer.endElement();
        }

        // In strict mode, camelCase attribute names replace the hyphenated ones here, and likewise
        // in pgNumType and docGrid below.
        writer.writeElement("w:lnNumType",
                strict ? "w:countBy" : "w:count-by", lineCountBy,
                "w:start", lineStart,
                "w:distance", lineDistance,
                "w:restart", lineRestart);

        writer.writeElement("w:pgNumType",
                "w:fmt", pageNumFormat,
                "w:start", pageStart,
                strict ? "w:chapStyle" : "w:chap-style", chapStyle,
                strict ? "w:chapSep" : "w:chap-sep", chapSep);

        // writeAttributesIfAny serves as the open check: the col children are written and
        // endElement is called only when it returns true, which keeps opens and closes paired.
        if (writer.writeAttributesIfAny(
                "w:cols", "w:num", colNum,
                "w:sep", colSep,
                "w:space", colSpace,
                "w:equalWidth", equalWidth)) {
            // Individual columns are written only when some item in the list is dirty, and a width
            // of zero or less is passed as null.
            if (colList != null && colList.anyDirty()) {
                for (int i = 0; i < colList.size(); i++) {
                    writer.writeElement("w:col",
                            "w:w", colList.getItem(i).getWidth() > 0 ? colList.getItem(i).getWidth() : null,
                            "w:space", colList.getItem(i).getSpaceAfter());
                }
            }

            writer.endElement();
        }

        writer.writeValueObject("w:formProt", formProt);
        writer.writeValIfNotBlank("w:vAlign", vAlign);
        writer.writeValueObject("w:noEndnote", noEndnote);
        writer.writeValueObject("w:titlePg", titlePage);

        writer.writeValueObject(strict ? "w:textDirection" : "w:textFlow", textFlow);
        writer.writeValueObject("w:bidi", bidi);
        writer.writeValueObject("w:rtlGutter", rtlGutter);

        writer.writeElement("w:docGrid",
                "w:type", docGridType,
                strict ? "w:linePitch" : "w:line-pitch", linePitch,
                strict ? "w:charSpace" : "w:char-space", charSpace);

        // footnoteColumns is written under the w15 prefix only in strict mode with nonzero context
        // flags.
        if (strict && context.getFlags() != 0) {
            writer.writeElement("w15:footnoteColumns", "w:val", footnoteColumns);
        }
    }
}
