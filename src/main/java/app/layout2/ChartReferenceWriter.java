package app.layout2;

import app.core.ArrayAccessor;
import app.core.StringUtils2;

/**
 * Writes the graphicData body of a chart shape (DrawingML types 6 and 13): the chart element that
 * refers to the chart part by relationship id, and the chart part itself. Type 13, a chart whose
 * chart space is the root (chartEx) form, gets a cx:chart element and a chartEx part; type 6 a
 * c:chart element and a chart part.
 */
final class ChartReferenceWriter {
    private static final String CHART_CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.drawingml.chart+xml";
    private static final String CHART_EX_CONTENT_TYPE = "application/vnd.ms-office.chartex+xml";
    private static final String CHART_EX_RELATIONSHIP = "http://schemas.microsoft.com/office/2014/relationships/chartEx";

    private ChartReferenceWriter() {
    }

    private static String chartRelationship(boolean strict) {
        return strict ? "http://purl.oclc.org/ooxml/officeDocument/relationships/chart"
                : "http://schemas.openxmlformats.org/officeDocument/2006/relationships/chart";
    }

    /**
     * The chart part is created next to the current part ("/word/charts/chart1.xml" for the first
     * chart), made current while ChartXmlWriter2 writes the chart space into it, and popped again,
     * so the relationship id written here is the one the chart element of the current part needs.
     */
    static void write(ShapeBase runNode, DocxWriter writer) {
        boolean strict = writer.getCompliance() == 2;
        boolean chartEx = runNode.getDrawingMl().getType() == 13;
        String relationshipType = chartEx ? CHART_EX_RELATIONSHIP : chartRelationship(strict);
        String partName = StringUtils2.format(chartEx ? "/word/charts/chartEx{0}.xml" : "/word/charts/chart{0}.xml",
                writer.getIdForString(relationshipType));
        ArrayAccessor<String> relationshipId = new ArrayAccessor<String>(null);
        AttributeWriter partWriter = writer.createPartWithContext(writer.getCurrentPart().getPart(), partName,
                chartEx ? CHART_EX_CONTENT_TYPE : CHART_CONTENT_TYPE, relationshipType, relationshipId);

        // The attributes go to the current part before the chart part is pushed.
        AttributeWriter xml = writer.getCurrentPart();
        String prefix = ChartXmlWriter.namespacePrefix(chartEx);
        xml.startElement(ChartXmlWriter.tagName("chart", chartEx));
        xml.writeAttribute("xmlns:" + prefix, ChartUtil.namespaceUri(chartEx ? 28 : 9, strict));
        xml.writeAttribute("xmlns:r", ChartUtil.namespaceUri(0, strict));
        xml.writeAttribute("r:id", relationshipId.get());
        xml.endElement();

        writer.pushPart(partWriter);
        ChartXmlWriter2.writeChartSpace(runNode, writer);
        writer.popPart();
    }
}
