/*
 * Holds an index and a width and height for a point; setDepth ignores its argument.
 */
package app.layout2;

final class LayoutPoint extends ChartHolder {

	public final int getIndex() {
		return index;
	}

	public final void setDepth(int i) {

	}

	public final void setIndex(int pointIndex) {
		this.index=pointIndex;
	}

	public final double getWidth() {
		return width;
	}

	public final void setHeight(double value) {
		height=value;
	}

	public final void setWidth(double value) {
		width=value;
	}

	public final double getHeight() {
		return height;
	}

	public LayoutPoint(RuleIndex ruleIndex) {
		super(ruleIndex);
	}

	private int index;
	/**
	 * Both sizes stay NaN until set, so an unset size can be told apart from zero.
	 */
	private double width=Double.NaN,height=Double.NaN;

}
