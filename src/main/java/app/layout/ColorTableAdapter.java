/*
 * Maps color indexes 1 to 56 onto palette entries seven higher, and returns transparent for any
 * other index.
 */
package app.layout;

import app.core.Color2;

class ColorTableAdapter implements Colorable {
	private WorkbookPalette table;

	ColorTableAdapter(WorkbookPalette table) {
		this.table = table;
	}

	@Override
	public Color2 getColor(int indIndex) {
		return indIndex > 0 && indIndex < 57 ? table.getColor(indIndex + 7) : Color2.TRANSPARENT;
	}
}
