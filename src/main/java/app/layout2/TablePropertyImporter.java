/*
 * Reads the attributes and child elements of the ODF table, row, column and cell property elements
 * from the import context's current element and copies them onto layout items. Each attribute's
 * local name becomes an index through TABLE_ATTRIBUTE_NAMES. For each element kind, a switch
 * handles its known indexes, reports the indexes it does not support and reports every other name
 * as unexpected. The public import methods run the attribute pass first and then, for tables, rows
 * and cells, a child pass on the same reader. Rows and cells build a fresh property holder and
 * keep it only when something was stored.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.TokenReader;

/**
 * Applies ODF table-, row-, column-, and cell-properties onto imported layout
 * items.
 */
final class TablePropertyImporter {

    /** Maps ODF attribute names to handler indexes in the switches below. */
    private static final StringIndexMap2 TABLE_ATTRIBUTE_NAMES = new StringIndexMap2(
            "break-before",                 // 0
            "break-after",                  // 1
            "align",                        // 2
            "width",                        // 3
            "rel-width",                    // 4
            "writing-mode",                 // 5
            "background-color",             // 6
            "may-break-between-rows",       // 7
            "keep-with-next",               // 8
            "page-number",                  // 9
            "shadow",                       // 10
            "border-model",                 // 11
            "display",                      // 12
            "min-row-height",               // 13
            "row-height",                   // 14
            "keep-together",                // 15
            "use-optimal-row-height",       // 16
            "glyph-orientation-vertical",   // 17
            "vertical-align",               // 18
            "wrap-option",                  // 19
            "border-line-width",            // 20
            "border-line-width-bottom",     // 21
            "border-line-width-left",       // 22
            "border-line-width-right",      // 23
            "border-line-width-top",        // 24
            "cell-protect",                 // 25
            "decimal-places",               // 26
            "diagonal-bl-tr",               // 27
            "diagonal-bl-tr-widths",        // 28
            "diagonal-tl-br",               // 29
            "diagonal-tl-br-widths",        // 30
            "direction",                    // 31
            "print-content",                // 32
            "repeat-content",               // 33
            "rotation-align",               // 34
            "rotation-angle",               // 35
            "shrink-to-fit",                // 36
            "text-align-source",            // 37
            "column-width",                 // 38
            "rel-column-width",             // 39
            "use-optimal-column-width"      // 40
    );

    /**
     * Reports background images of the table properties as unsupported and
     * skips all other child elements.
     */
    private static void applyTableBackground(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        // Consumes each child of table-properties: a background-image child is reported as
        // unsupported, and every other child is skipped whole.
        while (reader.readChildOf("table-properties")) {
            if ("background-image".equals(reader.getLocalName())) {
                context.reportUnsupportedNode(1, true, "style:table-properties");
            } else {
                reader.skip();
            }
        }
    }

    /** Applies all ODF attributes of the current table element (alignment, width, etc.) to the item. */
    private static void applyTableAttributes(OdtImportContext context, ContentItem item) {
        ValueReader reader = context.getCurrentElement();
        // Attributes are visited one by one; margin attributes are taken by parseMargins into the
        // item's options and bypass the switch.
        while (reader.moveToNextAttribute()) {
            if (OdtImportContext.parseMargins(reader, item.getOptions())) {
                continue;
            }

            String value = reader.getValue();

            // The index is the name's position in the list, e.g. "rel-width" gives 4; any index
            // without a case here reaches the default branch.
            switch (TABLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                    // break-before and break-after keep their raw values, in label and note.
                    item.label = value;
                    break;
                case 1:
                    item.note = value;
                    break;
                case 2:
                    // Only the value "margins" enables the item; the same value is also mapped to
                    // a tab alignment stored as the count.
                    item.setEnabled("margins".equals(value));
                    item.setCount(StyleValueMapper.tabAlignFromName(value));
                    break;
                // A width after rel-width is ignored because the style is already a percentage,
                // while a rel-width after width replaces it, so either order ends with the
                // relative width.
                case 3:
                    // A relative width takes precedence over an absolute one.
                    if (!item.getStyle().isPercent())
                        item.setStyle(PreferredWidth.fromTwips(LengthParser.toTwips(value)));
                    break;
                case 4:
                    item.setStyle(PreferredWidth.fromPercent(LengthParser.parsePercent(value)));
                    break;
                case 5:
                    // The raw writing-mode value is stored as the title before any report, and the
                    // report reads it back from there.
                    item.setTitle(value);
                    if (!"".equals(value) && !"".equals(value))
                        context.reportUnsupportedValue("style:table-properties", "style:writing-mode", item.getTitle());
                    break;
                // Unsupported table formatting.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                    // Indexes 6 to 12 are recognised but only reported as unsupported for tables.
                    context.reportUnsupportedNode(256, false, "style:table-properties");
                    break;
                // This branch also covers names in the map that only other elements handle, e.g.
                // "row-height" (14) on a table.
                default:
                    context.reportUnexpectedAttribute("style:table-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /** Applies ODF row attributes (row height, keep-together) onto the styled item. */
    private static void applyRowAttributes(OdtImportContext context, StyledItem styled) {
        TokenReader reader = context.getCurrentElement();
        // Writes go into the ParseContext that importRow installed just before this call.
        ParseContext rowProps = styled.getStyleRef();

        while (reader.moveToNextAttribute()) {
            switch (TABLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 0:
                case 1:
                case 6:
                    // Page breaks and background colour are reported as unsupported on rows.
                    context.reportUnsupportedNode(256, false, "style:table-row-properties");
                    break;
                case 13:
                    // Minimum row height.
                    rowProps.setHeight(LengthParser.toTwips(reader.getValue()));
                    // Both height attributes write the same fields (rule 0 for the minimum height,
                    // rule 1 for the exact height), so when both appear the later one decides.
                    rowProps.setHeightRule(0);
                    break;
                case 14:
                    // Exact row height.
                    rowProps.setHeight(LengthParser.toTwips(reader.getValue()));
                    rowProps.setHeightRule(1);
                    break;
                case 15:
                    // Only "always" stores FALSE under 4360; any other value leaves the row
                    // properties unchanged.
                    if ("always".equals(reader.getValue()))
                        rowProps.setProperty(4360, Boolean.FALSE);
                    break;
                case 16:
                    // use-optimal-row-height becomes outline level 1 when true and 0 otherwise.
                    styled.setOutlineLevel(reader.getBooleanValue() ? (byte) 1 : 0);
                    break;
                default:
                    context.reportUnexpectedAttribute("style:table-row-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /** Stores the values of the four cell sides on the shape props. */
    private static void applyCellMargins(ShapeProps props, ContentHolderLayout item) {
        // The side values come from parseShadowOffsets and parseBorderOrPadding in
        // applyCellAttributes, so importCell must run that pass first.
        SpacingValues shadowOffsets = item.getShadowOffsets();
        Bounds4 elementBuffer = item.getInsetState();

        // The paddings sit in the Bounds4 slots parseBorderOrPadding fills: top in Left, bottom in
        // Width, left in Top and right in Height.
        putBorderValue(props, shadowOffsets.getTop(), 3110, elementBuffer.getLeft(), 3070);
        putBorderValue(props, shadowOffsets.getBottom(), 3130, elementBuffer.getWidth(), 3080);
        putBorderValue(props, shadowOffsets.getLeft(), 3120, elementBuffer.getTop(), 3090);
        putBorderValue(props, shadowOffsets.getRight(), 3140, elementBuffer.getHeightValue(), 3100);
    }

    /**
     * Stores {@code shadowOffset} under {@code shadowKey} when present and a non-zero
     * {@code borderWidth} under {@code borderKey} on the shape props.
     */
    private static void putBorderValue(ShapeProps props, BorderStyle shadowOffset,
            int shadowKey, double borderWidth, int borderKey) {
        // A missing side value stores nothing under its key.
        if (shadowOffset != null)
            props.setValue2(shadowKey, BorderStyle.createDefault(shadowOffset));

        // Zero widths are not stored, so they do not count toward the props count that importCell
        // checks.
        if (!MathUtil.isZero(borderWidth))
            props.setValue2(borderKey, CoordinateCodec.encode(borderWidth));
    }

    /** Applies the writing mode of a table cell. */
    private static void applyCellWritingMode(OdtImportContext context, ShapeProps props) {
        // Reads the value of the attribute the reader is on, which is writing-mode when this is
        // called from the cell switch.
        String value = context.getCurrentElement().getValue();

        if (!"".equals(value) && !"".equals(value))
            context.reportUnsupportedValue("style:table-cell-properties", "style:writing-mode", value);

        int code = StyleValueMapper.numberFormatFromName(value);
        // A mapped code of 0 stores nothing, which leaves any value set under 3050 by
        // glyph-orientation-vertical in place.
        if (code != 0)
            props.setValue2(3050, code);
    }

    /**
     * Applies the table properties element to the table item.
     */
    static void importTable(OdtImportContext context, ContentItem item) {
        // Attributes are read before the child elements of the same element.
        applyTableAttributes(context, item);
        applyTableBackground(context);
    }

    /** Creates row properties and applies the row properties element; drops them when nothing was set. */
    static void importRow(OdtImportContext context, StyledItem styled) {
        // A fresh ParseContext for each row; applyRowAttributes reaches it through getStyleRef.
        styled.setStyleRef(new ParseContext());
        applyRowAttributes(context, styled);
        applyRowBackground(context);

        // Rows where nothing was stored end with no style reference instead of an empty one.
        if (styled.getStyleRef().getCount() == 0)
            styled.setStyleRef(null);
    }

    /** Applies column-width and relative-column-width attributes onto a layout body. */
    static void importColumn(OdtImportContext context, AttributeHandler attributes) {
        TokenReader reader = context.getCurrentElement();

        while (reader.moveToNextAttribute()) {
            switch (TABLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                // column-width is stored in twips, rel-column-width as a star value, and
                // use-optimal-column-width as the flag 1 or 0.
                case 38:
                    attributes.setLastLevel(LengthParser.toTwips(reader.getValue()));
                    break;
                case 39:
                    attributes.setLastOffset(LengthParser.parseStarValue(reader.getValue()));
                    break;
                case 40:
                    attributes.setLastFlag(reader.getBooleanValue() ? (byte) 1 : 0);
                    break;
                // Page breaks are not supported.
                case 0:
                case 1:
                    // Page breaks are reported as unsupported on columns.
                    context.reportUnsupportedNode(256, false, "style:table-column-properties");
                    break;
                default:
                    context.reportUnexpectedAttribute("style:table-column-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /** Applies all cell properties, background and side values; keeps the props only if any were set. */
    static void importCell(OdtImportContext context, ContentHolderLayout item) {
        ShapeProps props = new ShapeProps();

        // This order matters: the attribute pass fills the item's shadow offsets and insets, which
        // applyCellMargins then copies into props.
        applyCellAttributes(context, item, props);
        applyCellBackground(context);
        applyCellMargins(props, item);

        // For example, a cell whose only attributes are reported as unsupported, and whose item
        // holds no side values, keeps no props.
        if (props.getCount() > 0)
            item.setContent(props);
    }

    /** Applies all ODF table-cell-properties attributes (alignment, padding, direction, etc.). */
    private static void applyCellAttributes(OdtImportContext context, ContentHolderLayout item, ShapeProps props) {
        ValueReader reader = context.getCurrentElement();
        
        while (reader.moveToNextAttribute()) {
            // The || stops at the first parser that takes the attribute; position margins and
            // shadow offsets bypass the padding check and the switch.
            if (OdtImportContext.parseMargins(reader, item.getPositionState()) || OdtImportContext.parseShadowOffsets(reader, item.getShadowOffsets()))
                continue;

            String value = reader.getValue();

            // Borders and paddings go into the item's insets. A non-zero padding-left also raises
            // the document's compat mode to 15 when it is below 15: mode 14 becomes 15, and mode
            // 16 is left as it is.
            if (OdtImportContext.parseBorderOrPadding(reader, item.getInsetState())) {
                if ("padding-left".equals(reader.getLocalName()) && !MathUtil
                        .isZero(LengthParser.toPoints(value)) && context.getDocument().getCompatibilityOptions().getCompatMode() < 15)
                    context.getDocument().getCompatibilityOptions().setCompatMode(15);
                continue;
            }

            switch (TABLE_ATTRIBUTE_NAMES.indexOf(reader.getLocalName())) {
                case 5:
                    // The writing mode is delegated; the helper reads the same attribute value
                    // again.
                    applyCellWritingMode(context, props);
                    break;
                case 6:
                    // The entry already under 3170, if any, is passed to applyBorderColor, and its
                    // result replaces it.
                    props.setValue2(3170, OdfStyleUtil.applyBorderColor(value, (BorderDescriptor) props.get(3170)));
                    break;
                case 18:
                    props.setValue2(3060, StyleValueMapper.verticalAlignFromName(value));
                    break;
                case 17:
                    // A glyph-orientation-vertical of "0" stores 3 under 3050, the key the writing
                    // mode also writes, so when both store a value the later attribute wins.
                    if ("0".equals(value))
                        props.setValue2(3050, 3);
                    break;
                case 19:
                    // Only the value "wrap" stores true; any other value stores false.
                    props.setValue2(3180, "wrap".equals(value));
                    break;

                // Unsupported cell formatting.
                case 10:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    // Indexes 10 and 20 to 37 are recognised but only reported as unsupported for
                    // cells.
                    context.reportUnsupportedNode(256, false, "style:table-cell-properties");
                    break;
                default:
                    context.reportUnexpectedAttribute("style:table-cell-properties", reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Reports background images of the cell properties as unsupported and
     * skips all other child elements.
     */
    private static void applyCellBackground(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        
        // Same child pass as for tables: background images are reported and all other children are
        // skipped.
        while (reader.readChildOf("table-cell-properties")) {
            if ("background-image".equals(reader.getLocalName()))
                context.reportUnsupportedNode(1, true, "style:table-cell-properties");
            else
                reader.skip();
        }
    }

    /**
     * Reports background images of the row properties as unsupported and
     * skips all other child elements.
     */
    private static void applyRowBackground(OdtImportContext context) {
        TokenReader reader = context.getCurrentElement();
        
        // Same child pass for rows: background images are reported and all other children are
        // skipped.
        while (reader.readChildOf("table-row-properties")) {
            if ("background-image".equals(reader.getLocalName()))
                context.reportUnsupportedNode(1, true, "style:table-row-properties");
            else
                reader.skip();
        }
    }
}
