/*
 * Accepts cells whose span is unset or whose repeat count equals the stored index, and gives that
 * index as span to cells lacking one.
 */
package app.layout2;

final class IndexFilter implements NodeFilter {
	private int index;

	IndexFilter(int index) {
		this.index = index;
	}

	@Override
	public final void apply(RepeatedCellState result) {
		if (result.isSpanSet() == false) {
			result.setSpan(this.index);
		}
	}

	@Override
	public final boolean accepts(RepeatedCellState cell) {
		if (cell.isSpanSet() == false) {
			return true;
		}
		return this.index == cell.getRepeatCount();
	}
}
