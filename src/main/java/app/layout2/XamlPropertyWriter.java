/*
 * Writes the formatting of paragraphs, table cells, lists, tables, fonts and shapes as XAML-style
 * properties through a PropertyWriter. All methods are static and keep no state. The entry points
 * read values from the model and pass them to shared helpers: writeBoxValue for four-sided values,
 * writeBorders for thickness and brush, writeShading for background and foreground colors, and
 * writeFlowDirection. Paragraph and cell output share writeBlockProperties, which the inTable flag
 * steers. Lengths are formatted with a pt unit.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils2;

final class XamlPropertyWriter
{
    static void writeCellProperties(PropertyWriter output, StyledBox run)
    {
        // Cells take the table branch of writeBlockProperties: the indent comes from section
        // spacing, and no margin or borders are written.
        XamlPropertyWriter.writeBlockProperties(output, run, true);
    }
    static void writeMarginAndBorder(PropertyWriter output, StyledBox run)
    {
        ParagraphProperties3 p = run.getMetrics();

        double left = 0.0;
        double top = 0.0;
        double right = 0.0;

        left = p.getSpaceBefore();
        top = p.getRightIndent();
        right = p.getSpaceAfter();

        // The Margin written here takes its first side from the section spacing and the other
        // three from the paragraph metrics.
        PageGeometry Margins2 = PageGeometry.fromSection(run);
        double xMarginBefore = Margins2.getSpacingBefore();
        XamlPropertyWriter.writeBoxValue(output, "Margin", xMarginBefore, left, top, right);

        LineFormat borderTop = p.getFrame().getTop();
        LineFormat borderRight = p.getFrame().getBottom();
        LineFormat borderBottom = p.getFrame().getLeft();
        LineFormat borderLeft = p.getFrame().getStart();

        XamlPropertyWriter.writeBorders(output, borderTop, borderRight, borderBottom, borderLeft);
    }
    static void writeListProperties(PropertyWriter output, StyledBox run)
    {
        double numberAlign = 0;
        // The list level as the last list label update left it (the XAML builder updates labels first).
        ListNumberInfo numbering = ListNumberInfo.of(run);
        PageGeometry Margins3 = PageGeometry.fromSection(run);
        // The marker offset is written only when spacing-left is set, whereas Padding is always
        // written as "0".
        if (Margins3.isSpacingLeftSet())
        {
            numberAlign = Margins3.getSpacingLeft();
        }

        output.writeStringIfNotBlank("Padding", "0");
        if (Margins3.isSpacingLeftSet())
        {
            output.writeStringIfNotBlank("MarkerOffset", ListStyleUtil.formatLengthWithUnit(numberAlign, "pt"));
        }


        ParagraphFormat numbering2 = numbering.getFormat();
        final boolean condition1 = numbering2.getLineSpacing() > 0;

        // StartIndex is written only for values above 0.
        if (condition1)
        {
            int startIndex = 0;
            startIndex = numbering2.getLineSpacing();
            output.writeIntValue("StartIndex", startIndex);
        }

        output.writeStringIfNotBlank("MarkerStyle", ListStyleUtil.numberingFormat(numbering2));

        boolean flow = false;
        flow = run.getMetrics().isWidowControl();
        XamlPropertyWriter.writeFlowDirection(output, flow);
    }
    static void writeTableProperties(PropertyWriter output, DocumentContext3 table)
    {
        double m = 0.0;
        double m3 = 0.0;
        double n = 0.0;
        double bottom = 0.0;


        m = table.getPaddingTop();
        m3 = table.getPaddingLeft();
        n = table.getPaddingRight();
        bottom = table.getPaddingBottom();
        // Padding takes all four table paddings. Margin passes only the top margin, with 0 for the
        // other three sides.
        XamlPropertyWriter.writeBoxValue(output, "Padding", m, m3, n, bottom);

        m = table.getMarginTop();
        XamlPropertyWriter.writeBoxValue(output, "Margin", m, 0.0, 0.0, 0.0);

        double spacing = table.getCellSpacing();
        // CellSpacing is always written, as the formatDoubleTwo result followed by "pt".
        output.writeStringIfNotBlank("CellSpacing", StringUtils2.format("{0}pt", NumberFormatHelper.formatDoubleTwo(spacing)));

        boolean flow = false;
        flow = table.isRightToLeft();
        XamlPropertyWriter.writeFlowDirection(output, flow);
    }
    private static LineFormat pickBorder(LineFormat top, LineFormat right, LineFormat bottom, LineFormat left)
    {
        // The first visible side in the order top, right, bottom, left is chosen, or null when no
        // side is visible. Only its color is used, for the single BorderBrush.
        LineFormat result = null;
        result = top;

        if (!XamlPropertyWriter.hasVisibleBorder(result))
        {
            result = right;
            if (!XamlPropertyWriter.hasVisibleBorder(result))
            {
                result = bottom;
                if (!XamlPropertyWriter.hasVisibleBorder(result))
                {
                    result = left;
                    if (!XamlPropertyWriter.hasVisibleBorder(result))
                    {
                        result = null;
                    }
                }
            }
        }

        return result;
    }
    private static void writeBorders(PropertyWriter output, LineFormat top, LineFormat right, LineFormat bottom, LineFormat left)
    {
        LineFormat border = XamlPropertyWriter.pickBorder(top, right, bottom, left);

        // Nothing is written when no side is visible. Otherwise each side's thickness is its
        // weight if visible and 0 if not: a lone visible bottom of weight 1 gives the sides 0, 0,
        // 1 and 0.
        if (border != null)
        {
            XamlPropertyWriter.writeBoxValue(
                output,
                "BorderThickness",
                XamlPropertyWriter.hasVisibleBorder(top) ? top.getWeight() : (double)0,
                XamlPropertyWriter.hasVisibleBorder(right) ? right.getWeight() : (double)0,
                XamlPropertyWriter.hasVisibleBorder(bottom) ? bottom.getWeight() : (double)0,
                XamlPropertyWriter.hasVisibleBorder(left) ? left.getWeight() : (double)0);

            // A transparent color is replaced by Color2.DEFAULT, so the brush always gets a
            // concrete color.
            output.writeStringIfNotBlank(
                "BorderBrush",
                ListStyleUtil.toHexColor(
                    border.getTheme().isTransparent() ? Color2.DEFAULT : border.getTheme()));
        }
    }
    static void writeFontProperties(PropertyWriter output, CharacterProperties font, int min, ColorResolver colorPalette, boolean hidden)
    {
        String name;
        // min selects which of the font's names is written as FontFamily.
        name = font.getFontByIndex(min);

        output.writeStringIfNotBlank("FontFamily", name);

        double size;
        size = font.getFontSizeHalfPt();

        output.writeStringIfNotBlank("FontSize", StringUtils2.format("{0}pt", NumberFormatHelper.formatDoubleTwo(size)));

        if (font.isUnderline())
        {
            output.writeStringIfNotBlank("FontStyle", "Italic");
        }

        if (font.isBoldCs())
        {
            output.writeStringIfNotBlank("FontWeight", "Bold");
        }

        final boolean condition3 = font.getWidthRaw() != 0;
        if (condition3)
        {
            output.writeStringIfNotBlank("TextDecorations", "Underline");
        }

        // When both flags are set, AllSmallCaps takes precedence.
        if (font.isOutline() || font.isItalic())
        {
            String value = (font.isOutline() ? "AllSmallCaps" : "SmallCaps");
            output.writeStringIfNotBlank("Typography.Capitals", value);
        }

        // A true hidden flag suppresses the colors and the flow direction. writeFont always passes
        // true, so it writes only the family, size and style properties.
        if (!hidden)
        {
            Color2 color;
            String hex;

            color = font.getFillColor();
            if (!color.isTransparent())
            {
                hex = ListStyleUtil.toHexColor(color);
                output.writeStringIfNotBlank("Background", hex);
            }

            color = font.getUnderlineColor();
            // Foreground goes through the palette and is written whenever this block runs, whereas
            // Background is skipped for a transparent fill.
            color = colorPalette.resolve(color);
            hex = ListStyleUtil.toHexColor(color);

            output.writeStringIfNotBlank("Foreground", hex);

            boolean flow = font.isShadow();
            XamlPropertyWriter.writeFlowDirection(output, flow);
        }
    }
    static void writeFont(PropertyWriter output, CharacterProperties font, ColorResolver colorPalette)
    {
        XamlPropertyWriter.writeFontProperties(output, font, 3, colorPalette, true);
    }
    static void writeParagraphProperties(PropertyWriter output, StyledBox run)
    {
        XamlPropertyWriter.writeBlockProperties(output, run, false);
    }
    private static void writeBlockProperties(PropertyWriter output, StyledBox run, boolean inTable)
    {
        ParagraphProperties3 p = run.getMetrics();

        boolean keep = p.isKeepTogether();
        output.writeBoolIfTrue("KeepTogether", keep);

        boolean keepWithNext = p.isPageBreakBefore();

        output.writeBoolIfTrue("KeepWithNext", keepWithNext);

        String text = ListStyleUtil.toAlignmentName(p.getAlignment());
        // TextAlignment is left out when it equals Left.
        output.writeStringIfDifferent("TextAlignment", text, "Left");

        // Outside tables, the indent comes from the paragraph and a full Margin is written. Inside
        // a table, the indent comes from the section spacing-after, only when that is set, and no
        // Margin is written.
        if (!inTable)
        {
            // Only positive values produce a TextIndent.
            if (p.getLineSpacing() > 0.0)
            {
                String s = ListStyleUtil.formatLengthWithUnit(p.getLineSpacing(), "pt");
                output.writeStringIfNotBlank("TextIndent", s);
            }

            double top = 0.0;
            double left = 0.0;
            double right = 0.0;
            double bottom = 0.0;

            top = p.getSpaceAfterLines();
            left = p.getSpaceBefore();
            right = p.getRightIndent();
            bottom = p.getSpaceAfter();
            XamlPropertyWriter.writeBoxValue(output, "Margin", top, left, right, bottom);
        }
        else
        {
            PageGeometry Margins4 = PageGeometry.fromSection(run);
            if (Margins4.isSpacingAfterSet())
            {
                double sAfter = Margins4.getSpacingAfter();
                String s = ListStyleUtil.formatLengthWithUnit(sAfter, "pt");
                output.writeStringIfNotBlank("TextIndent", s);
            }
        }

        BorderDescriptor shading = p.getTabs();
        // Shading is written in both branches; borders only outside tables.
        XamlPropertyWriter.writeShading(output, shading);

        LineFormat borderTop = null;
        LineFormat borderRight = null;
        LineFormat borderBottom = null;
        LineFormat borderLeft = null;

        if (!inTable)
        {
            borderTop = p.getFrame().getTop();
            borderRight = p.getFrame().getBottom();
            borderBottom = p.getFrame().getLeft();
            borderLeft = p.getFrame().getStart();
            XamlPropertyWriter.writeBorders(output, borderTop, borderRight, borderBottom, borderLeft);
        }

        boolean rtl = p.isWidowControl();
        XamlPropertyWriter.writeFlowDirection(output, rtl);
    }
    private static void writeShading(PropertyWriter output, BorderDescriptor shading)
    {
        // A null descriptor writes nothing, and each color is written only when it is not
        // transparent.
        if (shading == null) { return; }

        Color2 bg;
        bg = shading.getBackgroundColor();
        if (!bg.isTransparent())
        {
            String hex = ListStyleUtil.toHexColor(bg);
            output.writeStringIfNotBlank("Background", hex);
        }

        Color2 fg;
        fg = shading.getForegroundColor();
        if (!fg.isTransparent())
        {
            String hex = ListStyleUtil.toHexColor(fg);
            output.writeStringIfNotBlank("Foreground", hex);
        }
    }
    static void writeShapeProperties(PropertyWriter output, ShapeProps shape)
    {
        LineFormat borderTop = null;
        LineFormat borderRight = null;
        LineFormat borderBottom = null;
        LineFormat borderLeft = null;

        // The four image getters supply the sides in the top, right, bottom, left order that
        // writeBorders takes, and the geometry supplies the shading.
        borderTop = shape.getImageF();
        borderRight = shape.getImageH();
        borderBottom = shape.getImageE();
        borderLeft = shape.getImageG();
        XamlPropertyWriter.writeBorders(output, borderTop, borderRight, borderBottom, borderLeft);
        XamlPropertyWriter.writeShading(output, shape.getGeometry());
    }
    private static void writeBoxValue(PropertyWriter output, String field, double top, double right, double bottom, double left)
    {
        // a single value when all four sides match
        String value = StringUtils2.format("{0},{1},{2},{3}",
            XamlPropertyWriter.formatLength(top),
            XamlPropertyWriter.formatLength(right),
            XamlPropertyWriter.formatLength(bottom),
            XamlPropertyWriter.formatLength(left));

        // Every side is compared with top using MathUtil.nearlyEqual's tolerance. Sides of 2, 2,
        // 2, 2 write the formatted 2 alone, while 2, 0, 2, 0 writes all four values joined by
        // commas.
        if (MathUtil.nearlyEqual(top, right) &&
            MathUtil.nearlyEqual(top, bottom) &&
            MathUtil.nearlyEqual(top, left))
        {
            value = XamlPropertyWriter.formatLength(top);
        }

        output.writeStringIfNotBlank(field, value);
    }
    private static String formatLength(double value)
    {
        return ListStyleUtil.formatLengthWithUnit(value, "pt");
    }
    private static void writeFlowDirection(PropertyWriter output, boolean rtl)
    {
        // Left-to-right is never written, which leaves the reader's default direction.
        if (rtl)
        {
            output.writeStringIfNotBlank("FlowDirection", "RightToLeft");
        }
    }
    private static boolean hasVisibleBorder(LineFormat format)
    {
        // A side counts as visible only when it is present and its style is not 0.
        return format != null &&
            format.getStyle() != 0;
    }
}
