/*
 * Writes SVG font markup through the XmlWriter2 taken from the provider. writeFont opens font,
 * writes font-face metrics scaled to 1024 units per em, then its glyphs, and closes font.
 * writeGlyphPaths writes path elements with ids instead. Each setStyle is matched by one
 * endElement.
 */
package app.core;

/**
 * 创建SVG字体文档
 */
final class SvgFontWriter extends ContextBase {

    /**
     * 包含由此writer所制作的写入XML文档
     */
    private XmlWriter2 writer;

    /**
     * 构造一个SVG文档
     * 
     * @param provider 用于查找实体名称
     */
    public SvgFontWriter(NameGenerator provider) {
        super(provider);
        writer = provider.getWriter();
    }

    /**
     * 将字体单位换算为每em 1024单位的SVG度量值
     */
    public static int toSvgUnits(int v, FontProgram font) {
        // Rescales to 1024 units per em. Example: v = 1000 in a font with 2048 units per em gives
        // 500.
        return CoordinateCodec.round((float)v * 1024.0f / font.getUnitsPerEm());
    }

    /**
     * 获取字符的轮廓，必要时沿y轴翻转
     */
    private static PathSegments glyphPath(GlyphOutlineBuilder glyphs, int unicode, boolean toSvg) {
        PathSegments g = glyphs.getGlyphPath(unicode);
        if (toSvg) {
            // Negates y. The glyph writer passes true for glyph and missing-glyph elements and
            // false for path elements, so only the font elements are flipped.
            g.drawTo(new FloatMatrix(1.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f));
        }
        return g;
    }

    private static IntList usedGlyphs(FontResources d) {
        // Copies the resources' glyph indexes into an IntList sized to match, for the outline
        // builder.
        IntList ids = new IntList(d.getGlyphIndexes().size());
        for (Integer glyph : d.getGlyphIndexes()) {
            ids.add(glyph);
        }
        return ids;
    }

    /**
     * 写出字形元素
     */
    private void writeGlyphs(FontResources d, boolean asSymbol) {
        FontProgram font = d.getFont();
        //字形轮廓来源
        // Outlines of the glyphs the resources use, in 1024 units per em (as toSvgUnits) and y down.
        GlyphOutlineBuilder glyphs = new GlyphOutlineBuilder(font, 1024f, usedGlyphs(d));
        PathSerializer collector = new PathSerializer((byte)0);
        String glyphName = getParent().getFontId(font);

        //呈现缺失字形
        if (!asSymbol) {
            writer.setStyle("missing-glyph");
            // The missing-glyph outline is taken from the font's default glyph and always flipped.
            writer.setAttribute("d", collector.serialize(glyphPath(glyphs, font.getGlyphs().getDefaultGlyph().getStart(), true)));
            writer.endElement();
        }

        for (int i = 0; i < d.getCodeMap().size(); i++) {
            int code = d.getCodeMap().keyAt(i);

            if (asSymbol) {
                writer.setStyle("path");
                // Example: font id F1 and code 65 give the id F1c65.
                writer.setAttribute("id", StringUtils2.format("{0}c{1}", glyphName, code));
            } else {
                writer.setStyle("glyph");
                writer.setAttribute("unicode", CodePoints.toChars(code));
                // The advance is the glyph's limit value converted by toSvgUnits.
                writer.setAttribute("horiz-adv-x", Integer.toString(toSvgUnits(font.getGlyphs().getGlyphOrNull(code).getLimit(), font)));
            }

            //空格字符使用空路径
            String data = code != 32 ? collector.serialize(glyphPath(glyphs, code, !asSymbol)) : "M0,0";
            writer.setAttribute("d", data);

            writer.endElement();
        }
    }

    /**
     * 以path元素写出所有字形
     */
    public final void writeGlyphPaths(FontResources data) {
        writeGlyphs(data, true);
    }

    /**
     * 写出包含字形的font元素
     */
    public final void writeFont(FontResources data) {
        FontProgram font = data.getFont();
        String glyphName = getParent().getFontId(font);

        //写入font元素
        writer.setStyle("font");
        writer.setAttribute("id", glyphName);
        // The font's default advance is taken from the line gap.
        writer.setAttribute("horiz-adv-x", Integer.toString(toSvgUnits(font.getLineGap(), font)));

        //写入font-face元素
        writer.setStyle("font-face");
        writer.setAttribute("font-family", font.getPsName());
        writer.setAttribute("font-weight", SvgStyles.fontWeightName(font.getFlags()));
        writer.setAttribute("font-style", SvgStyles.fontStyleName(font.getFlags()));
        // Fixed at 1024 to match the scaling toSvgUnits applies to every metric.
        writer.setAttribute("units-per-em", "1024");
        writer.setAttribute("cap-height", Integer.toString(toSvgUnits(font.getXHeight(), font)));
        writer.setAttribute("x-height", Integer.toString(toSvgUnits(font.getMetricsHeight(), font)));
        writer.setAttribute("ascent", Integer.toString(toSvgUnits(font.getMetricsAscent(), font)));
        writer.setAttribute("descent", Integer.toString(toSvgUnits(font.getMetricsDescent(), font)));

        //写入font-face-src及font-face-name元素
        writer.setStyle("font-face-src");
        writer.setStyle("font-face-name");
        writer.setAttribute("name", font.getFamily());
        // These three endElement calls close font-face-name, font-face-src and font-face in that
        // order, so the glyphs are written directly inside font.
        writer.endElement();
        writer.endElement();
        writer.endElement();
        writeGlyphs(data, false);
        writer.endElement();
    }
}
