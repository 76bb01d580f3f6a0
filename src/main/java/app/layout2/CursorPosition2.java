/*
 * Immutable record of a StyledBox cursor, an inclusive run index range, a direction and an
 * optional flag; a negative bound marks the position invalid.
 */
package app.layout2;

final class CursorPosition2
{
  private StyledBox cursor;
  private boolean forward;

  private int start;
  private int end;
  private boolean optional;

  private CursorPosition2(StyledBox cursor, int start, int end, boolean forward, boolean optional)
  {
    this.cursor = cursor;
    this.start = start;
    this.end = end;
    this.forward = forward;
    this.optional = optional;
  }

  /**
   * Spans every run of the cursor, so 3 runs give 0..2. With no runs the start is -1, so isValid
   * is false. Optional is always false here.
   */
  static CursorPosition2 create(StyledBox cursor, boolean forward)
  {
    boolean v = cursor.getRuns().getCount() != 0;
    return new CursorPosition2(cursor, v ? 0 : -1, v ? (cursor.getRuns().getCount() - 1) : 0, forward, false);
  }

  private static boolean bothNonNegative(int start, int end)
  {
    return start >= 0 && end >= 0;
  }

  /**
   * Returns null when valid is false and either bound is negative; passing valid as true keeps
   * even negative bounds.
   */
  static CursorPosition2 createChecked(StyledBox cursor, int start, int end, boolean forward, boolean optional, boolean valid)
  {
    if (valid || bothNonNegative(start, end))
      return new CursorPosition2(cursor, start, end, forward, optional);
    else
      return null;
  }

  final int getEnd()
  {
    return end;
  }

  final StyledBox getCursor()
  {
    return cursor;
  }

  final int getStart()
  {
    return start;
  }

  final boolean isValid()
  {
    return bothNonNegative(start, end);
  }

  final boolean isOptional()
  {
    return optional;
  }

  final boolean isForward()
  {
    return forward;
  }
}
