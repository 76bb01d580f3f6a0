/*
 * Writes its strings between square brackets, each followed by a space, e.g. "[a b ]".
 */
package app.font.cff;

import java.util.ArrayList;

public class StringArray extends ArrayList<String> {
	public void writeTo(PdfOutput PdfWriter) {
		PdfWriter.write("[");

		for (int i = 0; i < size(); i++) {
			PdfWriter.write(get(i));
			PdfWriter.write(" ");
		}

		PdfWriter.write("]");
	}
}
