/*
 * Reads a page-layout style element into an ElementContext2 and adds it as a rule to the context's
 * style container. Attributes are read first, then children. page-layout-properties goes to
 * PageLayoutReader, while header-style and footer-style are each read into their own style and set
 * as outer and inner.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class PageLayoutStyleReader
{
	private static final StringIndexMap2 STYLE_ELEMENTS = new StringIndexMap2("page-layout-properties", "header-style", "footer-style");
	
	static void readPageLayoutStyle(final OdtImportContext context)
	{
		ElementContext2 pageStyle = new ElementContext2();
		PageLayoutStyleReader.readAttributes(context, pageStyle);
		PageLayoutStyleReader.readChildren(context, pageStyle);
		context.getStyleContainer().addRule(pageStyle, context.isFirstPageFlag(), true);
	}
	
	/**
	 * Only name is stored. page-usage is reported as unsupported, and any other attribute is
	 * ignored without a report.
	 */
	private static void readAttributes(final OdtImportContext context, final ElementContext2 stm)
	{
		final TokenReader reader = context.getCurrentElement();
		while (reader.moveToNextAttribute())
		{
			if ("name".equals(reader.getLocalName()))
				stm.setName(reader.getValue());
			else if ("page-usage".equals(reader.getLocalName()))
				context.reportUnsupportedNode(256, false, "style:page-layout");
		}
	}
	
	private static void readChildren(final OdtImportContext context, final ElementContext2 stm)
	{
		final TokenReader reader = context.getCurrentElement();
		while (reader.moveToNextChild("page-layout"))
		{
			String elementName = reader.getLocalName();
			switch (STYLE_ELEMENTS.indexOf(elementName))
			{
				case 0:
					PageLayoutReader.readPageLayoutElement(context, stm);
					break;
				case 1:
					stm.setOuter(HeaderFooterStyleParser.readHeaderFooterStyle(context, elementName));
					break;
				case 2:
					stm.setInner(HeaderFooterStyleParser.readHeaderFooterStyle(context, elementName));
					break;
				// Unknown children are skipped whole.
				default:
					reader.skipElement();
					break;
			}
		}
	}
}
