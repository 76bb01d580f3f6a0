/*
 * Filters repeated-cell states by start value. apply fills an unset start with the expected value,
 * and accepts passes states whose start is unset or already equal to it.
 */
package app.layout2;

final class IdFilter implements NodeFilter {
	private int expectedValue;

	IdFilter(int expected) {
		expectedValue = expected;
	}

	@Override
	public final void apply(RepeatedCellState state) {
		if (!state.isStartSet())
			state.setStart(expectedValue);
	}

	@Override
	public final boolean accepts(RepeatedCellState state) {
		return !state.isStartSet() || expectedValue == state.getStart();
	}

}
