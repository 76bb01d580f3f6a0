/*
 * Writes the META-INF/container.xml document of an EPUB package: a container element whose one
 * rootfile entry points at the path from getOpfPath and has the OEBPS package media type.
 */
package app.layout2;

final class ContainerXmlWriter extends EpubWriterBase
{
	ContainerXmlWriter(String directoryName, SheetCalcState context)
	{
		super("META-INF/container.xml", directoryName, context);
	}

	final void writeContainer()
	{
		startDocument(); // xml declaration
		
		startElement("container");
		
		writeAttribute("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
		writeAttribute("version", "1.0");
		
		startElement("rootfiles");
			startElement("rootfile");
			writeAttribute("full-path", getOpfPath());
			writeAttribute("media-type", "application/oebps-package+xml");
			
			endElement(); // rootfile
		endElement(); // rootfiles
		finishDocument(); // container
	}
}
