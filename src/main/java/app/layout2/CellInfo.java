/*
 * Holds one cell's layout data. The owning row and merge flag are fixed at construction, while
 * index, width, height and style are filled in later through setters.
 */
package app.layout2;

/** Cell metadata. */
final class CellInfo
{
	/** Cell width. */
	private double width;
	/** Cell index. */
	private int index;
	/** Owning BorderSpec3 row. */
	private BorderSpec3 row;
	/** Cell style reference. */
	private FieldElement style;
	/** Cell height. */
	private double height;
	/** Merge flag. */
	private boolean merged;
	/**
	 * Until their setters run, index is 0, width and height are 0.0, and style is null.
	 */
	CellInfo(BorderSpec3 row, boolean merged) { this.row = row; this.merged = merged; }
	final double getWidth() { return width; }
	final int getIndex() { return index; }
	final BorderSpec3 getRow() { return row; }
	final boolean isMerged() { return merged; }
	final void setIndex(int n) { this.index = n; }
	final void setStyle(FieldElement s) { this.style = s; }
	final void setHeight(double h) { this.height = h; }
	final void setWidth(double w) { this.width = w; }
	final FieldElement getStyle() { return style; }
	final double getHeight() { return height; }
}
