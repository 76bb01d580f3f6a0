package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.XmlWriter2;
import java.util.Map;

/**
 * Writes the theme element to the part file.
 */
final class ThemeWriter
{

    /**
     * Indexes 12 to 15 are skipped when written, so the output runs 0 to 11 in order.
     */
    private static int[] colorOrder = new int[] // sort order for writing of the color scheme
    {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        14,
        15,
        10,
        11,
        12,
        13
    };

    /**
     * Writes the shared color scheme.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param colorScheme  color scheme to write out.
     */
    private static void writeColorScheme(XmlWriter2 writer, ColorScheme colorScheme)
    {
        // Every setStyle is closed by one endElement or endInlineElement. The last call in this
        // method closes the scheme.
        writer.setStyle("a:clrScheme");
        writer.setAttribute("name", colorScheme.getName());
        for(int colorScheme1 : colorOrder) {
            if(colorScheme1 == 14 || colorScheme1 == 15 || colorScheme1 == 12 || colorScheme1 == 13)
                continue;
            Color3 themecolor = colorScheme.getColor(colorScheme1);
            // A missing color writes no element for that index.
            if(themecolor == null)
                continue;
            writer.setStyle("a:" + ThemeColors.themeColorName(colorScheme1));
            // Only color types 0 and 6 are written; any other aborts with IllegalStateException.
            switch (themecolor.getKind())
            {
            case 0:
                RecordDecoder srgbColor = (RecordDecoder) themecolor;
                writer.setStyle("a:srgbClr");
                writer.setAttribute("val", srgbColor.getRgb());
                writer.endElement();
                break;
            case 6:
            	NamedTextValue namedTextValue = (NamedTextValue) themecolor;
                writer.setStyle("a:sysClr");
                writer.setAttribute("val", namedTextValue.getValue());
                writer.setAttribute("lastClr", namedTextValue.getName());
                writer.endInlineElement();
                break;
            default:
                throw new IllegalStateException("Unexpected color type.");
            }
            new StringBuilder("a:").append(ThemeColors.themeColorName(colorScheme1));
            writer.endInlineElement();
        }

        writer.endInlineElement();
    }

    /**
     * Writes the shared font scheme.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param fonts  scheme to write out.
     */
    private static void writeFontScheme(XmlWriter2 writer, PropertyStore fonts)
    {
        // Fixed order: latin, ea, cs, then script fonts in the map's iteration order. The caller
        // opens and closes the enclosing font element.
        writer.setStyle("a:latin");
        writer.setAttribute("typeface", fonts.getTertiaryText());
        writer.endInlineElement();
        writer.setStyle("a:ea");
        writer.setAttribute("typeface", fonts.getSecondaryText());
        writer.endInlineElement();
        writer.setStyle("a:cs");
        writer.setAttribute("typeface", fonts.getPrimaryText());
        writer.endInlineElement();
        Map<String, NamePair2> nls = fonts.getEntries();
        for(Map.Entry<String, NamePair2> string : nls.entrySet()) {
            String script = string.getKey();
            // Only the second name of each pair is written.
            String typeFace = string.getValue().getSecond();
            writer.setStyle("a:font");
            writer.setAttribute("script", script);
            writer.setAttribute("typeface", typeFace);
            writer.endInlineElement();
        }

    }

    /**
     * Copies the remaining elements of the stored theme part. When the namespace of the stored
     * part does not match the variant being written, the markup is converted on the way.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param theme  the theme part to write out.
     */
    private static void writeExtraElements(DocxWriter writer, Theme theme)
    {
        XmlWriter2 stream = writer.getCurrentPart();
        // The stream is rewound so every write reads the stored part from its start.
        theme.getPartStore().getStream().setPosition(0L);
        TokenReader reader = new TokenReader(theme.getPartStore().getStream());
        boolean sourceIsMSXR3456 = StringUtils2.equalsNullSafe(reader.getNamespaceUri(), ChartUtil.namespaceUri(6, true));
        boolean writeXR6 = writer.getCompatibilityMode() == 2;
        // The markup is converted only when the stored namespace variant differs from the one
        // written. A null filter copies it unchanged.
        CaseConverter filter = sourceIsMSXR3456 != writeXR6 ? new CaseConverter(writeXR6) : null;
        String elem = reader.getLocalName();
        reader.readStartElement(elem);
        // readOuterXml consumes each child in turn, which advances the loop to the root's end tag.
        while(!reader.isEndElement(elem)) {
            // Whitespace between the children (a pretty-printed theme): readOuterXml returns a
            // text node without moving past it, so it is stepped over here.
            if (reader.getNodeType() != 1) {
                if (reader.getNodeType() == 0 || !reader.next()) {
                    break;
                }
                continue;
            }
            String localName = reader.getLocalName();
            String markup = reader.readOuterXml(filter, null);

            // don't write any of these elements since we handle
            // writing them separately.
            if(!"themeElements".equals(localName) && !"objectDefaults".equals(localName)
                    && !"extLst".equals(localName)) {
                stream.writeMarkup(markup, true);
            }
        }
    }

    /**
     * Writes the theme element out to the writer.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param theme  the theme part to write out.
     * @param isOverride  true for a theme override, false for a theme part.
     */
    static void writeTheme(DocxWriter writer, Theme theme, boolean isOverride)
    {
        XmlWriter2 stream = writer.getCurrentPart();
        String name = isOverride ? "a:themeOverride" : "a:theme";
        stream.setRawMode(true);
        stream.setStyle(name);
        // Compatibility mode 2 selects the namespace variant.
        stream.setAttribute("xmlns:a", ChartUtil.namespaceUri(6, writer.getCompatibilityMode() == 2));
        // An override has no name and no themeElements wrapper, so that wrapper is closed only for
        // a full theme.
        if(!isOverride) {
            stream.setAttribute("name", theme.getThemeLabel());
            stream.setStyle("a:themeElements");
        }
        writeColorScheme(stream, theme.getColorScheme());
        stream.setStyle("a:fontScheme");
        stream.setAttribute("name", theme.getThemeName());
        stream.setStyle("a:majorFont");
        writeFontScheme(stream, theme.getMajorFont());
        stream.endInlineElement();
        stream.setStyle("a:minorFont");
        writeFontScheme(stream, theme.getMinorFont());
        stream.endInlineElement();
        // Closes fontScheme.
        stream.endInlineElement();
        writeFormatScheme(writer, theme.getFontScheme());
        if(!isOverride) {
            // objectDefaults, the copied extras and extensions are siblings of themeElements, so
            // it is closed first. The copy step skips those elements because they are written
            // here.
            stream.endInlineElement();
            writeObjectDefaults(writer, theme.getExtensions());
            writeExtraElements(writer, theme);
            ExtensionListWriter.writeExtensions(theme.getItems(), writer);
        }
        stream.endInlineElement();
        // finishDocument comes before flush, so the part is complete when its bytes leave the
        // writer.
        stream.finishDocument();
        stream.flush();
    }

    /**
     * Writes one of the three style default elements out to the writer.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param styleElem  the object from the Theme part.
     * @param tag  the element tag to write, such "a:txDef".
     */
    private static void writeStyleDefaults(DocxWriter writer, ElementContext styleElem, String tag)
    {
        if(styleElem == null)
            return;
        XmlWriter2 stream = writer.getCurrentPart();
        stream.setStyle(tag);
        if(styleElem.getOwner() != null)
            DmlShapeWriter.writeShapeProperties("a", styleElem.getOwner(), writer);
        if(styleElem.getShape() != null)
            DrawingTextWriter.writeBodyPr("a:bodyPr", styleElem.getShape(), writer);
        if(styleElem.getLayout() != null)
            DrawingTextWriter.writeListStyle(styleElem.getLayout(), writer);
        if(styleElem.getFrame() != null)
            ShapeStyleWriter.writeStyleElement("a", styleElem.getFrame(), writer);
        stream.endInlineElement();
    }

    /**
     * Writes the objectDefaults element out to the writer.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param fontRefs  the object from the Theme part.
     */
    private static void writeObjectDefaults(DocxWriter writer, FontRefs fontRefs)
    {
        XmlWriter2 stream = writer.getCurrentPart();
        stream.setStyle("a:objectDefaults");
        // objectDefaults is always written, empty when fontRefs is null.
        if(fontRefs != null) {
            writeStyleDefaults(writer, fontRefs.getFirst(), "a:spDef");
            writeStyleDefaults(writer, fontRefs.getSecond(), "a:lnDef");
            writeStyleDefaults(writer, fontRefs.getThird(), "a:txDef");
        }
        stream.endInlineElement();
    }

    /**
     * Writes the formatting scheme element out to the writer.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param scheme  scheme to write out.
     */
    private static void writeFormatScheme(DocxWriter writer, PageStyleSet scheme)
    {
        XmlWriter2 stream = writer.getCurrentPart();
        stream.setStyle("a:fmtScheme");
        // The name attribute is left out when empty.
        if(StringUtils3.isNotEmpty(scheme.getName()))
            stream.setAttribute("name", scheme.getName());
        // The four lists are written in a fixed order: fill, line, effect, background fill.
        stream.setStyle("a:fillStyleLst");
        for(int i = 0; i < scheme.getLineStyleCount(); i++) {
            FillWriter.writeFill(scheme.getLineStyle(i), writer, false);
        }

        stream.endInlineElement();
        stream.setStyle("a:lnStyleLst");
        for(int i = 0; i < scheme.getMarkerCount(); i++) {
            LineStyleWriter.writeIfPresent("a:ln", scheme.getMarker(i), writer);
        }
        stream.endInlineElement();
        stream.setStyle("a:effectStyleLst");
        for(int i = 0; i < scheme.getTextStyleCount(); i++) {
            ResourceSnapshot style = scheme.getTextStyle(i);
            writeEffectStyle(writer, style);
        }
        stream.endInlineElement();
        stream.setStyle("a:bgFillStyleLst");
        for(int i = 0; i < scheme.getFillStyleCount(); i++) {
            FillWriter.writeFill(scheme.getFillStyle(i), writer, false);
        }
        stream.endInlineElement();
        stream.endInlineElement();
    }

    /**
     * Writes an effect style element out to the writer.
     * 
     * @param writer  output stream for all parts? of the theme.
     * @param style  effect style to write out.
     */
    private static void writeEffectStyle(DocxWriter writer, ResourceSnapshot style)
    {
        XmlWriter2 stream = writer.getCurrentPart();
        stream.setStyle("a:effectStyle");
        // The effect list is always written; 3D scene and shape settings only when present.
        EffectWriter.writeEffectList(style.getStyles(), writer, true);
        if(style.getStyleSnapshot() != null) 
            Shape3dWriter.writeScene3dProps("a", style.getStyleSnapshot(), writer, true);
        if(style.getGraphicsState() != null)
            Shape3dWriter.writeShape3dProps("a", style.getGraphicsState(), writer, true);
        stream.endInlineElement();
    }
}
