package app.font.cff;

/**
 * Anything that writes itself into the PDF output.
 */
public interface PdfEntry {
	void writeTo(PdfOutput out);
}
