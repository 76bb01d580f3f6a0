package app.layout2;

import java.util.HashMap;

/**
 * The text layout strategy used when the layout options name a text shaper: text is measured,
 * split and joined as the plain strategy does, and the glyph runs the shaper makes for a span
 * (RunShaper.shapeRuns, which shapes the whole group of like spans the span ends) are kept until
 * the span leaves its container or its text changes.
 */
final class SpanShaper extends TextLayoutBase
{
  private final ResourceLoader2 server;
  private final TextLayoutBase plain = RunShaper.getDefaultFactory();
  private final HashMap<Span, CodeRun[]> shapedRuns = new HashMap<Span, CodeRun[]>();

  SpanShaper(ResourceLoader2 server)
  {
    this.server = server;
  }

  /** A span laid out again is shaped again, when its runs are next asked for. */
  @Override
  final void prepare(Span context)
  {
    this.shapedRuns.remove(context);
    this.plain.prepare(context);
  }

  @Override
  final void unregister(Span context)
  {
    this.shapedRuns.remove(context);
    this.plain.unregister(context);
  }

  /**
   * The glyph runs of the span, shaped on first use together with the spans of its group; null
   * when the shaper gives none for it.
   */
  @Override
  final CodeRun[] getLayoutRuns(Span context)
  {
    CodeRun[] runs = this.shapedRuns.get(context);
    if (runs == null)
    {
      this.shapedRuns.putAll(RunShaper.shapeRuns(context, this.server));
      runs = this.shapedRuns.get(context);
    }
    return runs;
  }

  @Override
  final int countChars(Span context)
  {
    return this.plain.countChars(context);
  }

  @Override
  final char charAt2(Span context, int index)
  {
    return this.plain.charAt2(context, index);
  }

  @Override
  final int nextBreak(Span context, int start)
  {
    return this.plain.nextBreak(context, start);
  }

  /** Both runs change their text, so their glyph runs are shaped again. */
  @Override
  final void appendRow(TextRun4 slice, TextRun4 countSlice)
  {
    this.shapedRuns.remove(slice);
    this.shapedRuns.remove(countSlice);
    this.plain.appendRow(slice, countSlice);
  }

  @Override
  final void insertRow(TextRun4 slice, TextRun4 countSlice, int index)
  {
    this.shapedRuns.remove(slice);
    this.shapedRuns.remove(countSlice);
    this.plain.insertRow(slice, countSlice, index);
  }

  @Override
  final void copyRow(ListLevelParagraph target, ListLevelParagraph source)
  {
    this.plain.copyRow(target, source);
  }

  @Override
  final void insertCopy(ListLevelParagraph target, ListLevelParagraph source, int index)
  {
    this.plain.insertCopy(target, source, index);
  }

  @Override
  final int measureRange(TextRun4 first, int sliceStart, int sliceEnd)
  {
    return this.plain.measureRange(first, sliceStart, sliceEnd);
  }

  @Override
  final int getWidth(TextRun4 slice)
  {
    return this.plain.getWidth(slice);
  }
}
