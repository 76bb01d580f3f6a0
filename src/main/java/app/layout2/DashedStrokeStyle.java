/*
 * Adds a stroke width to ComparableOrder's copy, equality and hash. Subclasses build the bare
 * instance in createCopy, and copy then fills in the width.
 */
package app.layout2;

import app.core.MathUtil;
import app.core.NumberFormatter;
import app.core.StringUtils2;

abstract class DashedStrokeStyle extends ComparableOrder {
	private double strokeWidth;

	protected final static void writeAttribute(String name, String prefix, double value, AttributeWriter w) {
		// Mode 2 makes formatValue use its shorthand form. The element is named prefix:name and
		// carries a single qualified val attribute.
		final boolean shorthand = w.getMode() == 2;
		w.write(StringUtils2.format("{0}:{1}", prefix, name));

		final String format = DrawingNamespaces.qualifyName(prefix, "val");
		w.put(format, PercentUtil.formatValue(value, shorthand));
		w.endElement();
	}

	@Override
	public final ColorTransform copy() {
		final DashedStrokeStyle copy = createCopy();

		// Only the width is copied here, so createCopy must carry over any state a subclass adds.
		copy.strokeWidth = this.strokeWidth;

		return copy;
	}

	protected abstract DashedStrokeStyle createCopy();

	@Override
	public boolean equals(Object obj) {
		if(!super.equals(obj)) return false;
		DashedStrokeStyle tt = (DashedStrokeStyle)obj;
		// Widths are compared with a tolerance, and only after super.equals has passed.
		return MathUtil.nearlyEqual(tt.strokeWidth, this.strokeWidth);
	}

	final double getStrokeWidth() {
		return strokeWidth;
	}

	final void setStrokeWidth(double v) {
		this.strokeWidth = v;
	}

	@Override
	public int hashCode() {
		return super.hashCode() ^ NumberFormatter.hashDouble(strokeWidth);
	}
}
