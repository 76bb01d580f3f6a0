package app.layout2;

import java.util.Map;

/**
 * Writes the style part of a chart (cs:chartStyle), the counterpart of ChartStyleReader: the id,
 * one style entry per chart element in schema order (dataPointMarkerLayout after dataPointMarker)
 * and the extension list.
 */
final class ChartStyleXmlWriter {
    private static final String CHART_STYLE_NAMESPACE = "http://schemas.microsoft.com/office/drawing/2012/chartStyle";

    /** The entry element names by the key ChartStyleReader stores each entry under. */
    private static final String[] ENTRY_NAMES = {
        "axisTitle", "categoryAxis", "chartArea", "dataLabel", "dataLabelCallout", "dataPoint",
        "dataPoint3D", "dataPointLine", "dataPointMarker", "dataPointWireframe", "dataTable", "downBar",
        "dropLine", "errorBar", "floor", "gridlineMajor", "gridlineMinor", "hiLoLine", "leaderLine",
        "legend", "plotArea", "plotArea3D", "seriesAxis", "seriesLine", "title", "trendline",
        "trendlineLabel", "upBar", "valueAxis", "wall"};

    /** The key of dataPointMarker, after which dataPointMarkerLayout comes. */
    private static final int DATA_POINT_MARKER = 8;

    private ChartStyleXmlWriter() {
    }

    static void writeChartStyle(StyleProperties5 style, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement("cs:chartStyle");
        out.writeAttribute("xmlns:cs", CHART_STYLE_NAMESPACE);
        out.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, writer.getCompatibilityMode() == 2));
        out.writeStringIfNotBlank("id", style.getName());
        boolean markerLayoutWritten = false;
        for (Map.Entry<Integer, SectionProperties> entry : style.getCellFormats().entrySet()) {
            int key = entry.getKey();
            if (!markerLayoutWritten && key > DATA_POINT_MARKER) {
                writeMarkerLayout(style.getTabStops(), out);
                markerLayoutWritten = true;
            }
            if (key >= 0 && key < ENTRY_NAMES.length) {
                writeEntry("cs:" + ENTRY_NAMES[key], entry.getValue(), writer);
            }
        }
        if (!markerLayoutWritten) {
            writeMarkerLayout(style.getTabStops(), out);
        }
        ExtensionListWriter.writePrefixedExtensions("cs", style.getExtensionList(), writer);
        out.endElement();
    }

    /** cs:dataPointMarkerLayout (symbol, size); nothing when the part has none. */
    private static void writeMarkerLayout(LabelCount marker, AttributeWriter out) {
        if (marker == null) {
            return;
        }
        out.startElement("cs:dataPointMarkerLayout");
        out.writeStringIfNotBlank("symbol", marker.getLabel());
        if (marker.getCount() != 0) {
            out.writeIntAttribute("size", marker.getCount());
        }
        out.endElement();
    }

    /**
     * One style entry: mods, lnRef, lineWidthScale (only when not 1), fillRef, effectRef, fontRef,
     * spPr, defRPr, bodyPr, extLst - the order of the schema and of ChartStyleReader's slots.
     */
    private static void writeEntry(String name, SectionProperties entry, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement(name);
        writeModifiers(entry.getStyleNames(), out);
        writeReference("cs:lnRef", entry.getSideBorder(), writer);
        if (entry.getScale() != 1.0) {
            out.writeTextElement("cs:lineWidthScale", NumberFormatHelper.formatDoubleRoundTrip(entry.getScale()));
        }
        writeReference("cs:fillRef", entry.getTopBorder(), writer);
        writeReference("cs:effectRef", entry.getBottomBorder(), writer);
        writeFontReference(entry.getShading(), writer);
        DmlShapeWriter.writeShapeProperties("cs", entry.getTabStops(), writer);
        if (entry.getFrame() != null) {
            DrawingTextWriter.writeRunProperties("cs:defRPr", entry.getFrame(), writer);
        }
        if (entry.getNumbering() != null) {
            DrawingTextWriter.writeBodyPr("cs:bodyPr", entry.getNumbering(), writer);
        }
        ExtensionListWriter.writePrefixedExtensions("cs", entry.getItems(), writer);
        out.endElement();
    }

    /** lnRef, fillRef or effectRef: the style matrix index, its modifiers and its colour. */
    private static void writeReference(String name, StringArrayAttribute reference, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement(name);
        out.writeIntAttribute("idx", reference.getPosition());
        writeModifiers(reference.getValues(), out);
        writeStyleColor(reference.getOwner(), writer);
        out.endElement();
    }

    /**
     * fontRef. ChartStyleReader keeps its idx (a font collection: major, minor or none) as a number
     * and reads every name as 0, so the minor (body) fonts the chart styles use are written back.
     */
    private static void writeFontReference(StringArrayProperty reference, DocxWriter writer) {
        AttributeWriter out = writer.getCurrentPart();
        out.startElement("cs:fontRef");
        out.writeAttribute("idx", "minor");
        writeModifiers(reference.getNames(), out);
        writeStyleColor(reference.getOwner(), writer);
        out.endElement();
    }

    /** The colour of a reference: cs:styleClr for a style colour, else the DrawingML colour. */
    private static void writeStyleColor(Color3 color, DocxWriter writer) {
        if (color instanceof DocVariable) {
            AttributeWriter out = writer.getCurrentPart();
            out.startElement("cs:styleClr");
            out.writeStringIfNotBlank("val", ((DocVariable) color).getValue());
            ListenerNotifier.fireChange("a", color.getTransforms(), writer);
            out.endElement();
        } else {
            ColorWriter.writeDefaultColor(color, writer);
        }
    }

    /** The mods attribute: the modifier names separated by spaces; nothing for none. */
    private static void writeModifiers(String[] modifiers, AttributeWriter out) {
        if (modifiers != null && modifiers.length > 0) {
            out.writeAttribute("mods", String.join(" ", modifiers));
        }
    }
}
