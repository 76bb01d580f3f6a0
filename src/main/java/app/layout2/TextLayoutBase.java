package app.layout2;

/**
 * Layout strategy over a Span. Every operation is abstract except getLayoutRuns, whose null return
 * means no code runs, so callers must check for null.
 */
abstract class TextLayoutBase
{
  abstract void prepare(Span context);
  /** Counterpart of prepare: the span leaves the container (its run is removed). */
  abstract void unregister(Span context);
  abstract int countChars(Span context);
  abstract char charAt2(Span context, int index);

  abstract int nextBreak(Span context, int start);

  abstract void appendRow(TextRun4 slice, TextRun4 countSlice);
  abstract void insertRow(TextRun4 slice, TextRun4 countSlice, int index);
  abstract void copyRow(ListLevelParagraph target, ListLevelParagraph source);
  abstract void insertCopy(ListLevelParagraph target, ListLevelParagraph source, int index);

  /**
   * Returns the code runs for the context. The base implementation has none.
   *
   * @return The run list, or null if not supported.
   */
  CodeRun[] getLayoutRuns(Span context) {
    return null;
  }

  abstract int measureRange(TextRun4 first, int sliceStart, int sliceEnd);
  abstract int getWidth(TextRun4 slice);
}
