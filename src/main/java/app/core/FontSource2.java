/*
 * Renderable, finishable source that loads glyph streams, applies styles, toggles flags and
 * registers listeners.
 */
package app.core;

interface FontSource2 extends Renderable, Finishable {

	PdfStreamObject loadGlyph(AbstractBox box, Rectangle rect, int flags);

	void applyStyle(ErrorListener para, GeometryHandler constraint);

	boolean setFlag(int matcher, boolean enableMatcher);

	void addListener(SparseArray<PackageCursor> ctx);
}
