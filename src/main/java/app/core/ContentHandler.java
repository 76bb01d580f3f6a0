/*
 * Glyph-encoding callbacks; PdfFont.writeText calls endSection, writeCommand per code point, then
 * beginSection.
 */
package app.core;

public abstract class ContentHandler
	{
	public abstract void writeCommand(int fontSize, int currChar, PdfWriter writer);

	public abstract void beginSection(PdfWriter writer);

	public abstract void endSection(PdfWriter writer);

	public abstract void finish(PdfWriter writer);
	}
