/*
 * Writes a document's font table as a w:fonts element. It first writes w:defaultFonts, whose four
 * attributes are the default run fonts from the style collection, each resolved against the
 * property store. It then writes one w:font element per entry from getStyles, carrying the name,
 * alternate name, panose, charset, family, TrueType flag, pitch and signature. Each startElement
 * is matched by an endElement, which keeps the output nesting balanced.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class FontTableWriter
{
	/** 
	 Writes the font table.
	 
	 @param model The model document.
	 @param output The output to write the model.
	*/
	static void writeFontTable(Document model, RevisionAnnotationWriter output)
	{
		output.startElement("w:fonts");

		output.startElement("w:defaultFonts");
		// write default fonts
		RunSource defaultProperties = model.getStyleCollection().getRunProps();
		Theme themeFonts = model.getPropertyStore();
		output.writeAttribute("w:ascii", FontRef.resolveFont(defaultProperties.getFontAscii(), themeFonts));
		output.writeAttribute("w:fareast", FontRef.resolveFont(defaultProperties.getFontEastAsia(), themeFonts));
		output.writeAttribute("w:h-ansi", FontRef.resolveFont(defaultProperties.getFontHAnsi(), themeFonts));
		output.writeAttribute("w:cs", FontRef.resolveFont(defaultProperties.getCsFont(), themeFonts));
		output.endElement();

		for (Profile fi : model.getStyles())
		{
			// Write the font properties
			output.startElement("w:font");

			output.writeAttribute("w:name", fi.getName());

			AltNameWriter.writeAltName(fi, output);

			// Panose is written as hex only when the entry has bytes.
			if (fi.getBytes() != null)
			{
				output.writeValIfNotBlank("w:panose-1", StringUtils3.toHex(fi.getBytes()));
			}

			output.writeValIfNotBlank("w:charset", NumberFormatHelper.formatIntPad2Blank(fi.getNumericValue()));
			output.writeValIfNotBlank("w:family", FormatCodeTables.getFontFamilyName(fi.getScale()));
			// Mark fonts that are not TrueType.
			if (!fi.isEnabled())
			{
				output.writeElement("w:notTrueType", null);
			}
			output.writeValIfNotBlank("w:pitch", StyleValueMapper.pitchName(fi.getWeight()));

			// The signature passes the same data six times, at offsets 0, 4, 8, 12, 16 and 20.
			if (fi.getData() != null)
			{
				output.startElement("w:sig");
				output.writeAttribute("w:usb-0", NameBuilder.readString(fi.getData(), 0));
				output.writeAttribute("w:usb-1", NameBuilder.readString(fi.getData(), 4));
				output.writeAttribute("w:usb-2", NameBuilder.readString(fi.getData(), 8));
				output.writeAttribute("w:usb-3", NameBuilder.readString(fi.getData(), 12));
				output.writeAttribute("w:csb-0", NameBuilder.readString(fi.getData(), 16));
				output.writeAttribute("w:csb-1", NameBuilder.readString(fi.getData(), 20));
				output.endElement();
			}

			// Close font tag
			output.endElement();
		}

		// Close fonts tag
		output.endElement();

		// Fonts are never embedded; when the flag is set, only a diagnostic is logged, after the
		// table is closed.
		if (model.getRangeSet().embedFonts)
		{
			DiagnosticLog.logFormatted(model.getExporterValue(), 262144, 13, "Fonts are not embedded, as it is not supported for {0} file format.", "WML");
		}
	}
}
