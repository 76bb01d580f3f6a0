/*
 * Holds entries and named fonts for output. writeTo writes each entry, after giving any entry that
 * needs a font the font stored under its font name. It then writes each stored font that is also a
 * PdfEntry.
 */
package app.font.cff;

import app.core.Casts;
import app.layout.ListUtil;
import java.util.ArrayList;
import java.util.HashMap;

public class PdfResources {

	public final ArrayList entries = new ArrayList();
	public final HashMap fonts = new HashMap();

	public void writeTo(PdfOutput out) {
		for (int i = 0; i < this.entries.size(); ++i) {
			HeaderList entry = (HeaderList) this.entries.get(i);
			if (entry.needsFont()) {
				// A font name not in the map yields null, which is passed on as is.
				entry.setFont((FontProgram) this.fonts.get(entry.getFontName()));
			}

			entry.writeTo(out);
		}

		// Fonts are written in HashMap iteration order, which is not the order they were added.
		for (Object key : this.fonts.keySet()) {
			PdfEntry font = Casts.tryCast(this.fonts.get(key), PdfEntry.class);
			if (font != null) {
				font.writeTo(out);
			}
		}
	}

	public void addEntry(HeaderList entry) {
		try {
			ListUtil.add(this.entries, entry);
		} catch (Exception e) {
			;
		}

	}

	public void addFont(String name, FontProgram font) {
		try {
			this.fonts.put(name, font);
		} catch (Exception e) {
			;
		}

	}
}
