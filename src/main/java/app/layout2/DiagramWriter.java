/*
 * Serializes a diagram data model to XML through the current part's writer: a point list, a
 * connection list, a background and a whole element, in that order. writeDataModel produces a
 * standalone document that declares the dgm and a namespaces, links the diagram extension part and
 * appends the extension list before ending the document. writeNamedDataModel nests the same four
 * lists inside a caller-named element that carries useDef, without namespace declarations or
 * extensions. Each point goes through writeAlternateContent, which wraps a point that has a parent
 * in mc:AlternateContent and uses the parent as the fallback. Presentation settings are read from
 * a slot store by integer keys 0 to 27 and become prSet attributes.
 */
package app.layout2;

import app.core.StringUtils3;
import app.core.XmlWriter2;

final class DiagramWriter {
	/**
	 * Writes one dgm:pt element. Its attributes go first, while the start tag is open; the
	 * children then follow the call order below: prSet (skipped when getMargin is null), spPr, t
	 * and the extension list.
	 */
	private static void writePoint(StyleBox box, DocxWriter context) {
		AttributeWriter writer = context.getCurrentPart();
		writer.startElement("dgm:pt");
		writer.writeAttribute("modelId", FormatUtil.formatValue(box.getModelId()));
		// writeAttributeIfDifferent leaves out an attribute whose formatted value equals the given
		// default, so a plain node omits type and a zero cxnId omits cxnId.
		writer.writeAttributeIfDifferent("type",
				FormatUtil.formatNodeType(box.getMode()), "node");
		writer.writeAttributeIfDifferent("cxnId",
				FormatUtil.formatValue(box.getCxnId()), "0");
		writePresentation(box.getMargin(), context);
		DmlShapeWriter.writeShapeProperties("dgm", box.getForeground(), context);
		DrawingTextWriter.writeTextBody("dgm:t", box.getBackground(), context);
		ExtensionListWriter.writePrefixedExtensions("dgm", box.getExtensions(),
				context);
		writer.endElement();
	}

	/**
	 * Empty slots write nothing, and keys outside 0 to 27 are ignored. Keys 19, 20 and 22 to 27
	 * must hold Integers and go through formatPresValue. Key 0 must hold a model id (PictureBase). Legacy
	 * formatting applies at compat level 2.
	 */
	private static void writePresProperty(int key, SlotStore store,
			AttributeWriter writer) {
		Object value = store.get(key);
		if (value == null) {
			return;
		}
		// The compat level is read from the attribute writer here, not from the DocxWriter as in
		// writeDataModel; it only changes how the percentage keys are formatted.
		boolean legacyMode = writer.getCompatLevel() == 2;
		switch (key) {
		// Only key 0 formats an id; keys 1 to 18 and 21 pass the stored object unchanged to
		// writeAttributeObject.
		case 0:
			writer.writeAttribute("presAssocID",
					FormatUtil.formatValue((PictureBase) value));
			break;
		case 1:
			writer.writeAttributeObject("presName", value);
			break;
		case 2:
			writer.writeAttributeObject("presStyleLbl", value);
			break;
		case 3:
			writer.writeAttributeObject("presStyleIdx", value);
			break;
		case 4:
			writer.writeAttributeObject("presStyleCnt", value);
			break;
		case 5:
			writer.writeAttributeObject("loTypeId", value);
			break;
		case 6:
			writer.writeAttributeObject("loCatId", value);
			break;
		case 7:
			writer.writeAttributeObject("qsTypeId", value);
			break;
		case 8:
			writer.writeAttributeObject("qsCatId", value);
			break;
		case 9:
			writer.writeAttributeObject("csTypeId", value);
			break;
		case 10:
			writer.writeAttributeObject("csCatId", value);
			break;
		case 11:
			writer.writeAttributeObject("coherent3DOff", value);
			break;
		case 12:
			writer.writeAttributeObject("phldrT", value);
			break;
		case 13:
			writer.writeAttributeObject("phldr", value);
			break;
		case 14:
			writer.writeAttributeObject("custAng", value);
			break;
		case 15:
			writer.writeAttributeObject("custFlipVert", value);
			break;
		case 16:
			writer.writeAttributeObject("custFlipHor", value);
			break;
		case 17:
			writer.writeAttributeObject("custSzX", value);
			break;
		case 18:
			writer.writeAttributeObject("custSzY", value);
			break;
		// The stored value is unboxed for formatPresValue, so a non-Integer in this slot fails
		// with ClassCastException.
		case 19:
			writer.writeAttribute("custScaleX",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 20:
			writer.writeAttribute("custScaleY",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 21:
			writer.writeAttributeObject("custT", value);
			break;
		case 22:
			writer.writeAttribute("custLinFactX",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 23:
			writer.writeAttribute("custLinFactY",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 24:
			writer.writeAttribute("custLinFactNeighborX",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 25:
			writer.writeAttribute("custLinFactNeighborY",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 26:
			writer.writeAttribute("custRadScaleRad",
					formatPresValue((Integer) value, legacyMode));
			break;
		case 27:
			writer.writeAttribute("custRadScaleInc",
					formatPresValue((Integer) value, legacyMode));
			break;
		}
	}

	private static void writePresentation(ContextHolder2 presentation,
			DocxWriter context) {
		// A null holder writes no prSet element at all.
		if (presentation == null) {
			return;
		}
		AttributeWriter writer = context.getCurrentPart();
		writer.startElement("dgm:prSet");
		SlotStore settings = presentation.getSettings();
		// Keys are written in ascending order, so attribute order is fixed whichever slots are
		// filled; all of them go out while dgm:prSet's start tag is open, ahead of the
		// presLayoutVars and style children.
		writePresProperty(0, settings, writer);
		writePresProperty(1, settings, writer);
		writePresProperty(2, settings, writer);
		writePresProperty(3, settings, writer);
		writePresProperty(4, settings, writer);
		writePresProperty(5, settings, writer);
		writePresProperty(6, settings, writer);
		writePresProperty(7, settings, writer);
		writePresProperty(8, settings, writer);
		writePresProperty(9, settings, writer);
		writePresProperty(10, settings, writer);
		writePresProperty(11, settings, writer);
		writePresProperty(12, settings, writer);
		writePresProperty(13, settings, writer);
		writePresProperty(14, settings, writer);
		writePresProperty(15, settings, writer);
		writePresProperty(16, settings, writer);
		writePresProperty(17, settings, writer);
		writePresProperty(18, settings, writer);
		writePresProperty(19, settings, writer);
		writePresProperty(20, settings, writer);
		writePresProperty(21, settings, writer);
		writePresProperty(22, settings, writer);
		writePresProperty(23, settings, writer);
		writePresProperty(24, settings, writer);
		writePresProperty(25, settings, writer);
		writePresProperty(26, settings, writer);
		writePresProperty(27, settings, writer);
		LayoutVarsWriter.writeChartSpec("dgm:presLayoutVars",
				presentation.getStyle(), context);
		ShapeStyleWriter.writeStyleElement("dgm", presentation.getLayout(), context);
		writer.endElement();
	}

	private static void writeWhole(StyleHolder2 whole, DocxWriter context) {
		XmlWriter2 writer = context.getCurrentPart();
		writer.startElement("dgm:whole");
		LineStyleWriter.writeIfPresent("a:ln", whole.getStyles(), context);
		EffectWriter.writeEffectList(whole.getDefaultsValue(), context, false);
		writer.endElement();
	}

	/**
	 * A point with no parent is written bare. Otherwise the box itself goes in mc:Choice and its
	 * parent in mc:Fallback, so a consumer that skips the choice still gets a point; getStyles
	 * feeds the AlternateContent attributes and getAttributes the Choice attributes.
	 */
	private static void writeAlternateContent(StyleBox box, DocxWriter context) {
		if (box.getParent() == null) {
			writePoint(box, context);
			return;
		}
		AttributeWriter writer = context.getCurrentPart();
		writer.startElement("mc:AlternateContent");
		// Values in both maps are cast to String, so any other value type throws
		// ClassCastException.
		for (String attrName : box.getStyles().keySet()) {
			writer.writeAttribute(attrName,
					(String) box.getStyles().get(attrName));
		}
		writer.startElement("mc:Choice");
		for (String attrName : box.getAttributes().keySet()) {
			writer.writeAttribute(attrName,
					(String) box.getAttributes().get(attrName));
		}
		writePoint(box, context);
		writer.endElement();
		writer.startElement("mc:Fallback");
		writePoint(box.getParent(), context);
		writer.endElement();
		writer.endElement();
	}

	private static void linkDiagramPart(DrawingStyleProperties diagram,
			String pointsPartRelId) {
		// Does nothing for a diagram that is not persisted, or when the relationship id is null or
		// empty. Otherwise, if the extension map holds a DocumentPart under the diagram extension
		// key, its path becomes that relationship id; writeDataModel calls this just before
		// writing the extension list from the same map.
		if (!diagram.isPersisted()) {
			return;
		}
		if (StringUtils3.isNotEmpty(pointsPartRelId)) {
			DocumentPart part = (DocumentPart) diagram.getExtensionMap().get(
					"http://schemas.microsoft.com/office/drawing/2008/diagram");
			if (part != null) {
				part.setPath(pointsPartRelId);
			}
		}
	}

	static void writeDataModel(DrawingStyleProperties diagram,
			String pointsPartRelId, DocxWriter context) {
		AttributeWriter writer = context.getCurrentPart();
		// Compatibility mode 2 selects the legacy namespace URIs for both prefixes. endDocument at
		// the end finishes the current part's document, so this method writes the whole part.
		boolean legacyMode = context.getCompatibilityMode() == 2;
		writer.startElementNs("dgm:dataModel");
		writer.writeAttribute("xmlns:dgm",
				ChartUtil.namespaceUri(8, legacyMode));
		writer.writeAttribute("xmlns:a",
				ChartUtil.namespaceUri(6, legacyMode));
		writePoints(diagram.getItems2(), context);
		writeConnections(diagram.getStrokes(), context);
		writeBackground(diagram.getSizeInfo(), context);
		writeWhole(diagram.getStyleInfo(), context);
		linkDiagramPart(diagram, pointsPartRelId);
		ExtensionListWriter.writePrefixedExtensions("dgm",
				diagram.getExtensionMap(), context);
		writer.endDocument();
	}

	/**
	 * Writes one dgm:cxn with attributes only. srcOrd and destOrd are always written; type is
	 * dropped when it formats to parOf, parTransId and sibTransId when they format to 0, and
	 * presId when it is the empty string.
	 */
	private static void writeConnection(ShapeProperties cxn, DocxWriter context) {
		AttributeWriter writer = context.getCurrentPart();
		writer.startElement("dgm:cxn");
		writer.writeAttribute("modelId", FormatUtil.formatValue(cxn.getId()));
		writer.writeAttributeIfDifferent("type",
				FormatUtil.formatRelType(cxn.getType()), "parOf");
		writer.writeAttribute("srcId", FormatUtil.formatValue(cxn.getSourceId()));
		writer.writeAttribute("destId", FormatUtil.formatValue(cxn.getDestId()));
		writer.writeIntAttribute("srcOrd", cxn.getSourceOrder());
		writer.writeIntAttribute("destOrd", cxn.getDestOrder());
		writer.writeAttributeIfDifferent("parTransId",
				FormatUtil.formatValue(cxn.getParTransId()), "0");
		writer.writeAttributeIfDifferent("sibTransId",
				FormatUtil.formatValue(cxn.getSibTransId()), "0");
		writer.writeAttributeIfDifferent("presId", cxn.getPresId(), "");
		writer.endElement();
	}

	private static void writeBackground(ShapeContext bg, DocxWriter context) {
		XmlWriter2 writer = context.getCurrentPart();
		writer.startElement("dgm:bg");
		// Fill type 6 skips the fill element entirely, leaving only the effect list inside dgm:bg.
		if (bg.getStyle().getFillType() != 6) {
			FillWriter.writeFill(bg.getStyle(), context, false);
		}
		EffectWriter.writeEffectList(bg.getEffects(), context, false);
		writer.endElement();
	}

	static void writeNamedDataModel(String name,
			DrawingStyleProperties diagram, DocxWriter context) {
		// A null diagram writes nothing, not even the named element. Unlike writeDataModel, no
		// namespace attributes, extension link or extension list are written, and the document is
		// not ended.
		if (diagram != null) {
			AttributeWriter writer = context.getCurrentPart();
			writer.startElement(name);
			writer.writeAttributeRaw("useDef", diagram.getUseDef());
			writer.startElement("dgm:dataModel");
			writePoints(diagram.getItems2(), context);
			writeConnections(diagram.getStrokes(), context);
			writeBackground(diagram.getSizeInfo(), context);
			writeWhole(diagram.getStyleInfo(), context);
			writer.endElement();
			writer.endElement();
		}
	}

	private static void writePoints(StyleBox[] points, DocxWriter context) {
		XmlWriter2 writer = context.getCurrentPart();
		// dgm:ptLst is written even for an empty array, with each point routed through
		// writeAlternateContent.
		writer.startElement("dgm:ptLst");
		for (StyleBox box : points) {
			writeAlternateContent(box, context);
		}
		writer.endElement();
	}

	private static void writeConnections(ShapeProperties[] connections,
			DocxWriter context) {
		// A null array writes no cxnLst element; an empty array writes an empty one.
		if (connections == null) {
			return;
		}
		XmlWriter2 writer = context.getCurrentPart();
		writer.startElement("dgm:cxnLst");
		for (ShapeProperties cxn : connections) {
			writeConnection(cxn, context);
		}
		writer.endElement();
	}

	/**
	 * Unscales the stored value through PercentUtil.unscale100000, then formats it, with
	 * legacyMode choosing the legacy format.
	 */
	private static String formatPresValue(int value, boolean legacyMode) {
		return PercentUtil
				.formatValue(PercentUtil.unscale100000(value), legacyMode);
	}
}
