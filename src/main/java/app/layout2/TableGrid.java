/*
 * Holds a table's rows of CounterState cells, its column list and its table style, and prepares
 * the grid for width calculations. layout needs the rows and table style in place first. It
 * records the widest row in lastZ, computes the table width n and the default column width
 * authResponse, then expands vertical spans into placeholder cells in the rows below.
 * sumColumnWidths relies on those values, and hasDefaultSizing checks columns and rows against the
 * table-column and table-row rules.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.Lists;

import java.util.ArrayList;
import java.util.Iterator;

final class TableGrid implements Iterable<StyleGroup>
{
  private PointList columns;
  private ArrayList<StyleGroup> valueFlags;
  private RuleIndex ruleIndex;
  private ContentItem from;
  /**
   * Widest row length in cells; it is raised again as span expansion inserts cells.
   */
  private int lastZ;
  private int n;
  private int authResponse;

  TableGrid(final RuleIndex ruleIndex)
  {
    this.ruleIndex = ruleIndex;
    this.columns = new PointList();
    this.valueFlags = new ArrayList<StyleGroup>();
  }

  /**
   * Columns whose getLastLevel is MIN_VALUE count as unsized, as do row slots beyond the column
   * list up to lastZ. The width left after the sized columns is shared equally among them.
   * Example: n=1000, widths [300, unset, unset] and lastZ 4 give 3 unsized columns and
   * (1000-300)/3 = 233.
   */
  private int computeDefaultColumnWidth(final StyleEntry3 style)
  {
    if (style == null)
      return 0;
    int n = 0;
    int n2 = 0;
    for (final AttributeHandler point2 : this.columns)
    {
      if (point2.getLastLevel() == Integer.MIN_VALUE)
        ++n;
      else
        n2 += point2.getLastLevel();
    }
    if (this.lastZ > this.columns.getCount())
      n += this.lastZ - this.columns.getCount();
    // Returns 0 when no column is unsized, which also avoids division by zero. Integer division
    // drops the remainder.
    return (n > 0) ? ((this.n - n2) / n) : 0;
  }

  /**
   * Starts from the page content width when a style entry is given; a non-auto table width
   * replaces that. With auto width and the table style enabled, both margins are subtracted. The
   * table style must be set before this runs.
   */
  private int computeTableWidth(final StyleEntry3 entry3)
  {
    int a = 0;
    if (entry3 != null)
      a = CoordinateCodec.pointsToUnits(entry3.getOwner().getPageSetup().getContentWidth());
    if (!this.from.getStyle().isAuto())
      a = CoordinateCodec.pointsToUnits(this.from.getStyle().getValue());
    if (this.from.isEnabled() && this.from.getStyle().isAuto())
    {
      final NumericPair margins = this.from.getOptions().getStyles();
      final int w = CoordinateCodec.lengthToUnits(margins.getFirstValue());
      a -= w + CoordinateCodec.lengthToUnits(margins.getSecondValue());
    }
    return a;
  }

  private void appendCells(final int index, final int n)
  {
    for (int i = 0; i < n; ++i)
      this.getRow(index).addItem(new CounterState());
  }

  /**
   * Shifts cells at index2 and after one slot right, then stores counterState at index2. A row
   * no wider than lastZ first grows by one slot.
   */
  private void insertCell(final int index, int index2, final CounterState counterState)
  {
    final StyleGroup styleGroup = this.getRow(index);
    // Insertion example: a row [a,b,c] is grown to [a,b,c,null]. With index2 1, c moves to slot 3
    // and b to slot 2, then the new cell fills slot 1, giving [a,new,b,c].
    if (this.lastZ >= styleGroup.size())
      styleGroup.addItem(null);
    int n3;
    int i = (n3 = styleGroup.size() - 1) - 1;
    while (i >= index2)
    {
      // Skip cells that continue a vertical span
      while (styleGroup.getItem(i).getOrder() == 2)
        --i;
      // The destination jumps to the copied source's slot, so skipped continuation cells stay
      // where they are.
      styleGroup.setItem(n3, styleGroup.getItem(i));
      n3 = i--;
    }
    styleGroup.setItem(index2, counterState);
  }

  /**
   * Each cell whose increment exceeds 1 is marked order 1, and each row it covers gets a cell at
   * the same column with order 2 and the span's value. Coverage is cut at the last row: an
   * increment of 3 on the second-to-last row covers only one more row.
   */
  private void propagateSpans()
  {
    for (int i = 0; i < this.valueFlags.size(); ++i)
    {
      final StyleGroup styleGroup = this.getRow(i);
      for (int j = 0; j < styleGroup.size(); ++j)
      {
        final CounterState counterState = styleGroup.getItem(j);
        final int min = Math.min(counterState.getIncrement(), this.valueFlags.size() - i);
        if (min <= 1)
          continue;
        counterState.setOrder(1);
        for (int k = 1; k < min; ++k)
        {
          final int n = i + k;
          // A row too short to hold column j is padded with j - size + 1 fresh cells, so slot j
          // exists. For example, size 1 and j=2 add 2 cells. Otherwise a new cell is inserted at
          // j.
          if (j + 1 > this.getRow(n).size())
            this.appendCells(n, j - this.getRow(n).size() + 1);
          else
            this.insertCell(n, j, new CounterState());
          this.lastZ = Math.max(this.lastZ, this.getRow(n).size());
          final CounterState counterState2 = this.getRow(n).getItem(j);
          counterState2.setOrder(2);
          counterState2.setValue(counterState.getValue());
        }
      }
    }
  }

  /**
   * Sums n columns starting at column n2 and stops at the end of the list. A column uses its
   * explicit level when set. An unset column takes lastOffset * table width / totalValue when
   * allValid holds, and authResponse otherwise. Example: table width 1000, totalValue 4,
   * lastOffset 1 gives 250.
   */
  final int sumColumnWidths(final int n, final int n2)
  {
    if (this.columns == null)
      return 0;
    int totalValue = this.columns.totalValue();
    int n3 = 0;
    for (int i = 0; i < n; ++i)
    {
      final int n4 = n2 + i;
      if (n4 >= this.columns.getCount())
        break;
      final AttributeHandler po = this.columns.get(n4);
      // A null column adds nothing.
      if (po != null)
        n3 += ((po.getLastLevel() != Integer.MIN_VALUE || !this.columns.allValid()) ? ((po.getLastLevel() != Integer.MIN_VALUE) ? po.getLastLevel() : authResponse) : (po.getLastOffset() * this.n / totalValue));
    }
    return n3;
  }

  final void layout(final StyleEntry3 entry3)
  {
    // lastZ must be set first because computeDefaultColumnWidth counts row slots beyond the column
    // list.
    for (final StyleGroup styleGroup : this)
      this.lastZ = Math.max(this.lastZ, styleGroup.size());
    this.n = this.computeTableWidth(entry3);
    // Runs after the table width because it divides that width. Span expansion afterwards can
    // raise lastZ without changing this value.
    this.authResponse = this.computeDefaultColumnWidth(entry3);
    this.propagateSpans();
  }

  final PointList getColumns()
  {
    return this.columns;
  }

  final ContentItem getTableStyle()
  {
    return this.from;
  }

  @Override
  public final Iterator<StyleGroup> iterator()
  {
    return this.valueFlags.iterator();
  }

  final void setTableStyle(final ContentItem style)
  {
    this.from = style;
  }

  public final void addRow(final StyleGroup styleGroup)
  {
    // Rows are indexed by the order they are added.
    Lists.addAndGetIndex(this.valueFlags, styleGroup);
  }

  public final StyleGroup getRow(final int n)
  {
    return this.valueFlags.get(n);
  }

  /**
   * Checks whether every column and every row uses default sizing.
   *
   * @return true if all columns and rows use default sizing, false otherwise
   */
  final boolean hasDefaultSizing()
  {
    // Default for columns from the "table-column" rule
    final AttributeHandler poColumn = (AttributeHandler) this.ruleIndex.findRuleAny(null, "table-column");
    // The column rule counts as default sizing only when it is found and its getLastFlag is 1.
    final boolean autoFromRule = poColumn != null && poColumn.getLastFlag() == 1;

    for (final AttributeHandler point : this.columns)
    {
      // A column flag of 0 fails at once, and -1 is accepted only when the rule flag is 1.
      // Example: flags [1, -1] pass with rule flag 1 and fail without it.
      if (point.getLastFlag() == 0 || (!autoFromRule && point.getLastFlag() == -1))
        return false;
    }

    // Default for rows from the "table-row" rule
    final StyledItem rowRule = (StyledItem) this.ruleIndex.findRuleAny(null, "table-row");
    final boolean autoFromRow = rowRule != null && rowRule.getOutlineLevel() == 1;

    for (final StyleGroup row : this)
    {
      final StyledItem rowStyle = row.getParent();
      // An explicit row level of 0 fails regardless of the rule.
      if (rowStyle != null && rowStyle.getOutlineLevel() == 0)
        return false;

      // A row with no style, or with level -1, passes only when the table-row rule's level is 1. A
      // table with no columns and no rows returns true.
      if (!autoFromRow && (rowStyle == null || rowStyle.getOutlineLevel() == -1))
        return false;
    }

    return true;
  }
}
