/*
 * Serializes the document's theme into a standalone package and writes its bytes as hex inside an
 * RTF \*\themedata group. renderThemeBytes writes the theme part and applies package defaults,
 * then seals the package before reading the bytes out of a buffer. writeTheme only emits output
 * when the font flag is set and a property store exists.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.OpcPackage2;
import app.core.PackageSealer;
import app.core.PackageUtils;

final class ThemeDataWriter
{
	private static byte[] renderThemeBytes(Document model)
	{
		// The context only hands its warning handler to the part writer.
		WriterContext writerContext = new WriterContext(model.getStyles(), new StringTable(), model.getPropertyStore(), model.getExporterValue());
		DocxPartWriter writer = new DocxPartWriter(writerContext, null);
		DocxPartWriter.writeThemePart(model.getPropertyStore(), writer, false);
		PackageUtils.applyDefaults((OpcPackage2)writer.getPackage(), true);
		PackageSealer.seal((OpcPackage2)writer.getPackage(), true);
		Buffer2 buffer = new Buffer2();
		writer.getPackage().load(buffer);
		return buffer.toByteArray();
	}

	static void writeTheme(ConversionContext ctx)
	{
		if (!ctx.hasFontFlag())
		{
			return;
		}
		if (ctx.getDocumentModel().getPropertyStore() == null)
		{
			return;
		}
		RtfWriter2 writer = ctx.getFontMapper();
		byte[] data = renderThemeBytes(ctx.getDocumentModel());
		writer.openNamedGroup("\\*\\themedata");
		writer.writeSpace();
		// Theme package bytes are written as hex, wrapped into lines
		int lineLength = 10;
		for (int i = 0; i < data.length; i++)
		{
			writer.writeHexByte(data[i]);
			lineLength++;
			if (lineLength == 129)
			{
				writer.writeLineBreak();
				lineLength = 0;
			}
		}
		writer.closeGroup();
		writer.writeLineBreak();
	}
}
