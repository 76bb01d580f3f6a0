package app.layout2;

import app.core.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * The character decoration of one line item (a LayoutRun, node type 32) that BoxBuilder paints
 * behind its text: the run shading of the spans (w:shd of the runs) and the run border (w:bdr)
 * around the spans that carry one. Positions are in points (layout units / 1000).
 */
final class LineDecoration {
  private final BorderDescriptor shading;
  private final ArrayList<Rectangle> shadingAreas = new ArrayList<Rectangle>();
  private Rectangle borderRect;
  private LineFormat border;
  private DimensionHelper borderSpec;
  private final boolean mergesWithNext;
  private final ArrayList<TextRange2> ranges = new ArrayList<TextRange2>();

  /**
   * Reads the spans of the line item in order. The shading is the first span's; each stretch of
   * spans with that shading gives one area. The border box is the union of the spans with a
   * visible run border.
   */
  LineDecoration(LayoutEntity item) {
    LayoutRun run = (LayoutRun) item;
    ArrayList<Span> spans = run.collectRuns(false);
    Spacing firstShading = spans.isEmpty() ? null : spans.get(0).getDocument().getFormatSettings();
    this.shading = BoxBuilder.createTextStyle(firstShading);

    Rectangle area = null;
    for (Span span : spans) {
      RunStyle style = span.getDocument();
      Rectangle bounds = boundsOf(span);
      Spacing spanShading = style.getFormatSettings();
      if (spanShading != null && spanShading.equals(firstShading)) {
        area = area == null ? bounds : Rectangle.union(area, bounds);
      } else if (area != null) {
        this.shadingAreas.add(area);
        area = null;
      }

      DimensionHelper spec = style.getEncoding();
      if (spec.isVisible()) {
        if (this.borderSpec == null) {
          this.borderSpec = spec;
          this.border = toLineFormat(spec);
        }
        this.borderRect = this.borderRect == null ? bounds : Rectangle.union(this.borderRect, bounds);
      }
    }
    if (area != null) {
      this.shadingAreas.add(area);
    }
    this.mergesWithNext = this.borderSpec != null && nextHasSameBorder(run);
    collectBarTabs(run);
  }

  /**
   * The bar tabs of the paragraph (tab alignment 4) each draw a vertical line over the height of
   * the line item, at the tab position (thousandths of a point from the paragraph's start).
   */
  private void collectBarTabs(LayoutRun run) {
    IndexedSpans tabs = run.getParagraphProperties().getFrame();
    int[] positions = tabs.getIds();
    int[] alignments = tabs.getOffsets();
    for (int i = 0; i < positions.length && i < alignments.length; i++) {
      if (alignments[i] == 4) {
        this.ranges.add(new TextRange2(positions[i] / 1000f, run.getY() / 1000f, run.getHeight() / 1000f));
      }
    }
  }

  private static Rectangle boundsOf(Span span) {
    return new Rectangle(span.getX() / 1000f, span.getY() / 1000f, span.getWidth() / 1000f,
        span.getHeight() / 1000f);
  }

  /** The run border as a line: style, width, distance from the text, colour and shadow. */
  private static LineFormat toLineFormat(DimensionHelper spec) {
    LineFormat line = new LineFormat();
    line.setStyleChecked(spec.getStyle());
    line.setWeightLenient(spec.getWidth());
    line.setDistanceLenient(spec.getSpacing());
    line.setTheme(spec.getColor());
    line.setVisible(spec.isVisible());
    line.setShadow(spec.getShadow());
    return line;
  }

  /**
   * Whether the next line item starts with a span of the same run border, so both borders are
   * drawn as one box.
   */
  private boolean nextHasSameBorder(LayoutRun run) {
    LayoutEntity next = run.getNextNode();
    if (next == null || next.getNodeType() != 32) {
      return false;
    }
    ArrayList<Span> nextSpans = ((LayoutRun) next).collectRuns(false);
    return !nextSpans.isEmpty() && this.borderSpec.equals(nextSpans.get(0).getDocument().getEncoding());
  }

  /** The vertical lines of the paragraph's bar tabs across this line item. */
  final List<TextRange2> getRanges() {
    return this.ranges;
  }

  /** The shading of the line item (the first span's run shading). */
  final BorderDescriptor getShading() {
    return this.shading;
  }

  /** Whether the line item has a run shading to paint. */
  final boolean hasShading() {
    return !this.shading.isEmpty();
  }

  /** The boxes of the stretches of spans that carry the shading. */
  final List<Rectangle> getShadingAreas() {
    return this.shadingAreas;
  }

  final boolean hasBorder() {
    return this.borderRect != null;
  }

  final Rectangle getBorderRect() {
    return this.borderRect;
  }

  final LineFormat getLeftBorder() {
    return this.border;
  }

  final LineFormat getTopBorder() {
    return this.border;
  }

  final LineFormat getRightBorder() {
    return this.border;
  }

  final LineFormat getBottomBorder() {
    return this.border;
  }

  /** Whether the border box goes on into the next line item. */
  final boolean mergesWithNext() {
    return this.mergesWithNext;
  }
}
