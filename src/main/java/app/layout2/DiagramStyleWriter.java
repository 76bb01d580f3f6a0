/*
 * Writes a diagram style definition part as a dgm:styleDef document: writeStyleDefinition emits
 * the root, namespaces and header values, then one dgm:styleLbl per label through
 * writeStyleLabels, which writes each label's text properties via writeTextProperties. Child
 * elements come out in the order of the calls, so reordering them changes the element order in the
 * part.
 */
package app.layout2;

import app.core.StringUtils2;

final class DiagramStyleWriter
{
	private static void writeTextProperties(ElementState2 opt, DocxWriter writer)
	{
		// A null text property set writes no dgm:txPr element at all.
		if (opt == null)
			return;
	
		AttributeWriter win = writer.getCurrentPart();
		win.startElement("dgm:txPr");
	
		if (opt.getPrimaryStyle() != null)
			win.writeEmptyElementAttrs("a:flatTx", "z", opt.getPrimaryStyle().getText());
	
		Shape3dWriter.writeShape3dProps("a", opt.getSecondaryStyle(), writer, false);
		win.endElement();
	}
	static void writeStyleDefinition(ListStyle style, DocxWriter writer)
	{
	
		AttributeWriter win = writer.getCurrentPart();
		// Compatibility mode 2 selects the strict namespace URIs for both prefixes.
		boolean strict = writer.getCompatibilityMode() == 2;
		win.startDocumentElement("dgm:styleDef");
		win.writeAttribute("xmlns:dgm", ChartUtil.namespaceUri(8, strict));
		win.writeAttribute("xmlns:a", ChartUtil.namespaceUri(6, strict));
		win.writeAttribute("uniqueId", style.getName());
		win.writeAttribute("minVer", style.getParentName());
		LayoutVarsWriter.writeLangVals("dgm:title", style.getHeaderStyles(), writer);
		LayoutVarsWriter.writeLangVals("dgm:desc", style.getFooterStyles(), writer);
		LayoutVarsWriter.writeCategories(style.getTabStops(), writer);
		Shape3dWriter.writeScene3dProps("dgm", style.getDataStyle(), writer, false);
		DiagramStyleWriter.writeStyleLabels(style.getChildStyles(), writer);
		ExtensionListWriter.writePrefixedExtensions("dgm", style.getExtensions(), writer);
		win.endDocument();
	}
	private static void writeStyleLabels(ElementState3[] labels, DocxWriter writer)
	{
		AttributeWriter win = writer.getCurrentPart();
		// Each label becomes one complete element, with its name attribute added before any child.
		for (ElementState3 l : labels)
		{
			win.startElement("dgm:styleLbl");
			win.addAttribute("name", l.getLabel());
	
			Shape3dWriter.writeScene3dProps("dgm", l.getLayout(), writer, false);
			Shape3dWriter.writeShape3dProps("dgm", l.getFont(), writer, false);
			DiagramStyleWriter.writeTextProperties(l.getPaint(), writer);
			ShapeStyleWriter.writeStyleElement("dgm", l.getBorder(), writer);
			ExtensionListWriter.writePrefixedExtensions("dgm", l.getExtensions(), writer);
			win.endElement();
		}
	}
}
