/*
 * Builds a table cell's style:table-cell-properties element from its property list.
 * writeCellProperties resets the per-cell state, runs applyProperties over the cell's own
 * properties and then, when present, over the base holder's revision properties. It then writes
 * attributes from the collected CellPropertyBag. Text direction and vertical alignment carry over
 * between the two passes in fields, and each pass ends by filling absent borders and unset margins
 * from the parent's format settings.
 */
package app.layout2;

import app.core.StringUtils2;

final class CellPropertiesWriter2
{
    private CellPropertyBag cellProperties;
    private DocumentContext5 context;
    private int cellTextDirection;
    private int cellVerticalAlignment;

    CellPropertiesWriter2(DocumentContext5 context)
    {
        this.context = context;
    }

    private void applyCellMargins(PropertyElement contents)
    {
        // Integer.MIN_VALUE marks a margin that no property set; only those take the parent's
        // value, so margins set by either pass are kept.
        ParseContext formatSettings = contents.getParentFb().getData();

        if (cellProperties.getTopMargin() == Integer.MIN_VALUE)
            cellProperties.setTopMargin(formatSettings.getTopMargin());

        if (cellProperties.getLeftMargin() == Integer.MIN_VALUE)
            cellProperties.setLeftMargin(formatSettings.getLeftMargin());

        if (cellProperties.getBottomMargin() == Integer.MIN_VALUE)
            cellProperties.setBottomMargin(formatSettings.getBottomMargin());

        if (cellProperties.getRightMargin() == Integer.MIN_VALUE)
            cellProperties.setRightMargin(formatSettings.getRightMargin());
    }

    private void writeBorders(PropertyElement contents)
    {
        LayoutNode parentFb = contents.getParentFb();
        ParseContext formatSettings = parentFb.getData();
        ShapeProps tableCellProperties = contents.getProperties();
        BorderSet borders = cellProperties.getBorderSet();

        // Each side absent from the cell's own properties gets a default: top and left depend on
        // the parent's root flags, the other two on whether this cell is its parent's first or
        // last child, with the no-border value otherwise.
        if (BorderSet.isAbsent(tableCellProperties.getImageH()))
        {
            borders.setSide(3110,
                parentFb.isRootChild() ? formatSettings.getRootTopBorder() : formatSettings.getDefaultBorder());
        }

        if (BorderSet.isAbsent(tableCellProperties.getImageG()))
        {
            borders.setSide(3130,
                parentFb.isRootFlagged() ? formatSettings.getRootLeftBorder() : formatSettings.getDefaultBorder());
        }

        if (BorderSet.isAbsent(tableCellProperties.getImageF()))
        {
            borders.setSide(3120,
                contents.isFirstChild() ? formatSettings.getFirstBorderValue() : formatSettings.getNoBorder());
        }

        if (BorderSet.isAbsent(tableCellProperties.getImageE()))
        {
            borders.setSide(3140,
                contents.isLastChild() ? formatSettings.getLastBorderValue() : formatSettings.getNoBorder());
        }
    }

    private void writePadding(String side)
    {
        int paddingValue = cellProperties.getPaddingValue(side);

        // Zero or negative padding writes nothing; a positive value for side "top" becomes
        // fo:padding-top using the context's length formatting.
        if (paddingValue > 0)
            context.getWriter().writeAttribute(
                StringUtils2.format("fo:padding-{0}", side), context.formatLength(paddingValue));
    }

    private void writeBorderSide(String side)
    {
        // Sides that are not visible write neither value nor style.
        if (!BorderSet.isVisibleSide(cellProperties.getBorderSet().getSide(side)))
            return;

        BorderSet borders = cellProperties.getBorderSet();

        context.applyBorderValue(borders, side);
        context.applyBorderStyle(borders, side);
    }

    private void writePaddingAndBorders()
    {
        // Padding and border alternate per side in the order top, bottom, left, right.
        writePadding("top");
        writeBorderSide("top");
        writePadding("bottom");
        writeBorderSide("bottom");
        writePadding("left");
        writeBorderSide("left");
        writePadding("right");
        writeBorderSide("right");
    }

    private void applyProperties(PropertyElement contents, ShapeProps tableCellProperties)
    {
        int textDirection = cellTextDirection;
        int verticalAlignment = cellVerticalAlignment;

        for (int i = 0; i < tableCellProperties.getCount(); i++)
        {
            int key = tableCellProperties.keyAt(i);
            Object value = tableCellProperties.valueAt(i);

            // Keys the bag reports as overridden are skipped, leaving their earlier values in
            // place.
            if (cellProperties.isOverridden(key, value))
                continue;

            switch (key)
            {
                default:
                    break;

                // Vertical alignment and text direction stay local because the vertical anchor
                // needs both after the loop. Each keeps its earlier value (0 on the first pass)
                // when its key is absent.
                case 3060:
                    verticalAlignment = (int)value;
                    break;

                case 3050:
                    textDirection = (int)value;
                    cellProperties.setTextDirection(StyleValueMapper.textDirectionName(textDirection));
                    break;

                case 3070:
                    // The margin cases read their value from the property list's getters, not from
                    // the loop's value.
                    cellProperties.setTopMargin(tableCellProperties.getStyleE());
                    break;

                case 3080:
                    cellProperties.setBottomMargin(tableCellProperties.getSpacing());
                    break;

                case 3100:
                    cellProperties.setRightMargin(tableCellProperties.getStyleD());
                    break;

                case 3090:
                    cellProperties.setLeftMargin(tableCellProperties.getStyleB());
                    break;

                case 3170:
                    cellProperties.setBorderCss(OdfStyleUtil.toCssBorder((BorderDescriptor)value));
                    break;

                case 3020:
                case 3900:
                case 3150:
                case 3160:
                case 3190:
                case 3200:
                case 3210:
                case 3220:
                    // These keys are handed to the context as cell properties instead of being
                    // stored in the bag.
                    context.applyCellProperty(key, "cell", true, false);
                    break;

                case 10010:
                    cellProperties.setRevisionAuthor((RevisionAuthor)value);
                    break;
            }
        }

        // Storing both back lets the revision pass start from this pass's results.
        cellTextDirection = textDirection;
        cellVerticalAlignment = verticalAlignment;
        // The vertical alignment is passed as both the first and the third argument.
        int commCount = verticalAlignment;
        cellProperties.setVerticalAnchor(StyleValueMapper.anchorVerticalName(verticalAlignment, textDirection, commCount));
        writeBorders(contents);
        applyCellMargins(contents);
    }

    final void writeCellProperties(PropertyElement contents)
    {
        OdfXmlWriter writer = context.getWriter();

        cellProperties = new CellPropertyBag();
        cellTextDirection = 0;
        cellVerticalAlignment = 0;
        applyProperties(contents, contents.getProperties());

        // The second pass over the revision properties runs only when the bag has a base holder;
        // its values replace the first pass's wherever the bag does not report them as overridden.
        if (cellProperties.getBaseHolder() != null)
            applyProperties(contents, (ShapeProps)cellProperties.getBaseHolder().getRevisionProperties());

        writer.openElement("style:table-cell-properties");
        writer.writeAttribute("fo:background-color", cellProperties.getBackground());
        writer.writeAttribute("style:vertical-align", cellProperties.getVerticalAlign());

        writePaddingAndBorders();

        // With the settings disabled, the writing mode "tb-lr-v" is written as a vertical glyph
        // orientation of 0 instead of a style:writing-mode attribute.
        if (!context.getSettings().isEnabled())
        {
            if ("tb-lr-v".equals(cellProperties.getWritingMode()))
                writer.writeAttribute("style:glyph-orientation-vertical", "0");
            else
                writer.writeAttribute("style:writing-mode", cellProperties.getWritingMode());
        }

        // Property 3180 is unboxed directly, so it must hold a Boolean; true gives "wrap", false
        // "no-wrap".
        writer.writeAttribute(
            "fo:wrap-option", ((boolean)contents.getProperties().getProperty(3180)) ? "wrap" : "no-wrap");
        writer.closeElement();
    }
}
