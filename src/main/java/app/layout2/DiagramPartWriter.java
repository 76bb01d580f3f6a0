/*
 * Writes the parts a diagram needs and records their relationship ids on a dgm:relIds element in
 * the calling part. Four parts are listed there: data, layout, quick style and colors; a drawing
 * part is written too and is referenced only from the data part. Every part follows one sequence.
 * createPart names the part and creates it under the root of the current part, and the
 * relationship id comes back through a one-slot holder. The new part is then pushed as current
 * while its content is written, and popped afterwards. Each pushPart must be paired with a popPart
 * so that later writes land in the calling part again.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.ArrayAccessor;

final class DiagramPartWriter {

	/**
	 * A null diagram creates no part and returns null. writeDataPart then hands that null to the
	 * data model as the drawing id.
	 */
	private static String writeDrawingPart(ShapeBase diagram, DocxWriter docxWriter) {
		if (diagram == null)
			return null;
		final String drawingRootName = "/word/diagrams/drawing{0}.xml";
		String drawingContentType = "application/vnd.ms-office.drawingml.diagramDrawing+xml";
		// Compatibility mode 2 selects the strict variant of the part code and of the namespaces.
		boolean strict = docxWriter.getCompatibilityMode() == 2;
		// A one-slot holder that createPartWithContext fills with the new part's relationship id;
		// it is read back only after the call.
		ArrayAccessor<String> drawingRidHolder = new ArrayAccessor<String>(null);
		String drawingTag = PartCodes.code(40, strict);
		AttributeWriter drawing = createPart(docxWriter, drawingTag, drawingContentType, 
				drawingRootName, drawingRidHolder);
		String drawingRid = drawingRidHolder.get();
		// The part must be created before pushPart, because createPart looks up the root of
		// whichever part is current at that moment.
		docxWriter.pushPart(drawing);
		DrawingWriter3.writeDrawing(diagram, docxWriter);
		docxWriter.popPart();
		return drawingRid;
	}

	private static String writeQuickStylePart(ListStyle quickStyle, DocxWriter docxWriter) {
		final String quickStyleRootName = "/word/diagrams/quickStyle{0}.xml";
		String styleContentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramStyle+xml";
		boolean strict = docxWriter.getCompatibilityMode() == 2;
		ArrayAccessor<String> styleRidHolder = new ArrayAccessor<String>(null);
		String styleTag = PartCodes.code(27, strict);
		AttributeWriter styleWriter = 
			createPart(docxWriter, styleTag, styleContentType, quickStyleRootName, styleRidHolder);
		String style = styleRidHolder.get();
		docxWriter.pushPart(styleWriter);
		DiagramStyleWriter.writeStyleDefinition(quickStyle, docxWriter);
		docxWriter.popPart();
		return style;
	}

	private static String writeLayoutPart(StyleDefinition layout, DocxWriter docxWriter) {
		final String layoutRootName = "/word/diagrams/layout{0}.xml";
		String layoutContentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramLayout+xml";
		boolean strict = docxWriter.getCompatibilityMode() == 2;
		ArrayAccessor<String> rid = new ArrayAccessor<String>(null);
		String layoutTag = PartCodes.code(26, strict);
		AttributeWriter layoutWriter = 
			createPart(docxWriter, layoutTag, layoutContentType, layoutRootName, rid);
		String layoutId = rid.get();
		docxWriter.pushPart(layoutWriter);
		LayoutDefWriter.writeLayout(layout, docxWriter);
		docxWriter.popPart();
		return layoutId;
	}

	private static String writeColorsPart(ShapeData colors, DocxWriter docxWriter) {
		final String colorsRootName = "/word/diagrams/colors{0}.xml";
		String colorsContentTypes = "application/vnd.openxmlformats-officedocument.drawingml.diagramColors+xml";
		ArrayAccessor<String> colorsRidHolder = new ArrayAccessor<String>(null);
		boolean strict = docxWriter.getCompatibilityMode() == 2;
		String colorsTag = PartCodes.code(24, strict);
		AttributeWriter colorsWriter = 
			createPart(docxWriter, colorsTag, colorsContentTypes, colorsRootName, colorsRidHolder);
		String colorsId = colorsRidHolder.get();
		docxWriter.pushPart(colorsWriter);
		ColorsDefWriter.writeColorsDef(colors, docxWriter);
		docxWriter.popPart();
		return colorsId;
	}

	/**
	 * Formats the part name by replacing {0} in the root name with the writer's id for the part
	 * code. For example, an id of 3 turns /word/diagrams/data{0}.xml into
	 * /word/diagrams/data3.xml. The part is created relative to the root of the current part, and
	 * its relationship id is delivered through rid.
	 */
	private static AttributeWriter createPart(DocxWriter docxWriter, String partCode, 
			String contentType, String rootName, ArrayAccessor<String> rid) {
		String partName = StringUtils2.format(rootName, docxWriter.getIdForString(partCode));
		app.core.OpcPart currentPart = docxWriter.getCurrentPart().getPartRoot();
		AttributeWriter wmlWriter = 
			docxWriter.createPartWithContext(currentPart, partName, contentType, partCode, rid);
		return wmlWriter;
	}

	/**
	 * The drawing part is written first so that its relationship id exists before the data model,
	 * which embeds it, is written.
	 */
	private static String writeDataPart(DrawingStyleProperties diagram, DocxWriter docxWriter) {
		String drawingPart = writeDrawingPart(diagram.getDocument(), docxWriter);
		final String dataRootName = "/word/diagrams/data{0}.xml";
		String dataContentType = "application/vnd.openxmlformats-officedocument.drawingml.diagramData+xml";
		ArrayAccessor<String> dataRid = new ArrayAccessor<String>(null);
		boolean strict = docxWriter.getCompatibilityMode() == 2;
		String dataTag = PartCodes.code(25, strict);
		AttributeWriter dataWriter = 
			createPart(docxWriter, dataTag, dataContentType, dataRootName, dataRid);
		String dataId = dataRid.get();
		docxWriter.pushPart(dataWriter);
		DiagramWriter.writeDataModel(diagram, drawingPart, docxWriter);
		docxWriter.popPart();
		return dataId;
	}

	/**
	 * Opens dgm:relIds in the current part, writes the data, layout, quick-style and colors parts,
	 * then sets r:dm, r:lo, r:qs and r:cs to their ids. docWriter is captured before any part is
	 * pushed, so these attributes target the calling part's writer. The node is cast to VmlShape,
	 * so any other type throws ClassCastException.
	 */
	static void writeRelIds(ShapeElement diagramNode, DocxWriter docxWriter) {
		AttributeWriter docWriter = docxWriter.getCurrentPart();

		boolean strictMode = docxWriter.getCompatibilityMode() == 2;
		String wmlMainNS = ChartUtil.namespaceUri(8, strictMode);
		String diagramMainNS = ChartUtil.namespaceUri(0, strictMode);
		docWriter.startElement("dgm:relIds");
		docWriter.writeAttribute("xmlns:dgm", wmlMainNS);
		docWriter.writeAttribute("xmlns:r", diagramMainNS);

		VmlShape vmlShape = (VmlShape) diagramNode;
		String diagramRID = writeDataPart(vmlShape.getDataHolder(), docxWriter);
		String layoutRID = writeLayoutPart(vmlShape.getShapeInfo2(), docxWriter);
		String wrapInfo = writeQuickStylePart(vmlShape.getWrapInfo(), docxWriter);
		String textInfo = writeColorsPart(vmlShape.getTextInfo(), docxWriter);

		// The ids are written only after all parts exist, since each id is known only once its
		// part has been created.
		docWriter.writeAttribute("r:dm", diagramRID);		
		docWriter.writeAttribute("r:lo", layoutRID);
		docWriter.writeAttribute("r:qs", wrapInfo);
		docWriter.writeAttribute("r:cs", textInfo);
		docWriter.endElement();
	}

}
