/*
 * Lays out elements along a line from left to right: addElement places each one at the running x
 * total of the earlier widths, grows the line's bounds to cover it and records it in order.
 * getOptions then gathers the children of every element into one Options whose current matrix is
 * shifted along x by the offset that setStart gave.
 */
package app.core;

import java.util.ArrayList;

abstract class AbstractLine implements TextRunStyle, Handler2 {
	private LineBox metrics = new LineBox();
	@Override
	public final BoundingBox getBounds() {
		return metrics;
	}
	private ArrayList<ElementInfo> elements = new ArrayList<ElementInfo>();
	@Override
	public final ArrayList<ElementInfo> getElements() {
		return elements;
	}
	private double baseline;
	@Override
	public final void setStart(double y) {
		double min = y;
		baseline = min;
	}
	/** The x offset the line places the item at (as setStart gave it). */
	@Override
	public final double getStart() {
		return baseline;
	}
	private double startX;
	@Override
	public final double getNaturalWidth() {
		return startX;
	}
	private double endX;
	@Override
	public final void setEnd(double x) {
		double min = x;
		endX = min;
	}
	@Override
	public final Options getOptions() {
		Options wrap = new Options();
		for (ElementInfo e : elements) {
			wrap.addItems(e.getChildren());
		}
		wrap.setCurrent(new FloatMatrix());
		wrap.getCurrent().translate((float) baseline, 0, 0);
		return wrap;
	}
	@Override
	public final void addElement(ElementInfo info) {
		// Each element starts where the previous one ended. With widths 10 and 5, the second
		// element sits at x 10 and the natural width becomes 15. The end follows it, replacing any
		// value setEnd gave.
		info.setX(startX);
		startX += info.getWidth();
		endX = startX;
		metrics.includeBounds(info);
		Lists.addAndGetIndex(elements, info);
	}
	@Override
	public final double getEnd() {
		return endX;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ElementInfo ei : elements) {
			StringBuilders.appendObject(sb, ei);
		}
		String s = sb.toString();
		return s;
	}
}
