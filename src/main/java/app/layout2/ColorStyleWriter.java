package app.layout2;

/**
 * Writes the colour style part of a chart (cs:colorStyle), the counterpart of ColorStyleReader.
 */
final class ColorStyleWriter {
    private static final String CHART_STYLE_NAMESPACE = "http://schemas.microsoft.com/office/drawing/2012/chartStyle";

    private ColorStyleWriter() {
    }

    /**
     * Namespaces and the meth and id attributes come first, then the colours, the variations and
     * the extension list.
     */
    static void write(ColorStyle style, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement("cs:colorStyle");
        out.writeAttribute("xmlns:cs", CHART_STYLE_NAMESPACE);
        out.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, writer.getCompatibilityMode() == 2));
        out.writeStringIfNotBlank("meth", style.getMethod());
        out.writeStringIfNotBlank("id", style.getId());
        for (Color3 color : style.getColors()) {
            ColorWriter.writeDefaultColor(color, writer);
        }
        for (ColorStyleItem variation : style.getVariations()) {
            out.startElement("cs:variation");
            ListenerNotifier.fireChange("a", variation.getTransforms(), writer);
            out.endElement();
        }
        ExtensionListWriter.writePrefixedExtensions("cs", style.getExtensions(), writer);
        out.endElement();
    }
}
