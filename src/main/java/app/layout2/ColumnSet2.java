package app.layout2;

final class ColumnSet2
{
  private Element context;
  private RepeatedCellState[] sides;
  private int index;

  ColumnSet2(final Element context, final int index)
  {
    this.context = context;
    this.index = index;
    // Exactly nine sides, each seeded from the owner-scope entry with the same index; selectSide
    // loops to 9 as well.
    this.sides = new RepeatedCellState[9];
    for (int i = 0; i < 9; ++i)
      this.sides[i] = new RepeatedCellState(this.context.getOwnerScope().get(i));
  }

  final Element getContext()
  {
    return this.context;
  }

  final RepeatedCellState getSide(final int n)
  {
    return this.sides[n];
  }

  /**
   * n must be 0 to 8.
   */
  final void selectSide(final int n)
  {
    // Increment the offset on earlier sides that are not yet positive, then on the current side
    for (int i = 0; i < n; ++i)
    {
      final RepeatedCellState side = this.sides[i];
      if (!side.isOffsetPositive())
        side.incrementOffset();
    }
    this.sides[n].incrementOffset();

    // Reset the offset on all later sides
    for (int j = n + 1; j < 9; ++j)
      this.sides[j].resetOffset();
  }

  final int getIndex()
  {
    return this.index;
  }
}
