package app.layout2;

final class IndexMatchRule implements NodeFilter
{
	private int targetIndex;

	IndexMatchRule(int targetIndex)
	{
		this.targetIndex = targetIndex;
	}

	@Override
	public final void apply(RepeatedCellState state)
	{
		// Set the state to contain the index that is
		// used for checking if other cells are accepted too.
		if (!state.isRepeatSet())
		{
			state.setRepeat(targetIndex);
		}
	}

	@Override
	public final boolean accepts(RepeatedCellState state)
	{
		// Only accept cells that are not set as repeat yet, or match the same index.
		return !state.isRepeatSet() || targetIndex == state.getLastIndex();
	}
}
