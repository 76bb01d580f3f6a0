/*
 * Draws a shape whose geometry comes from AutoShape tables on a 21600 × 21600 grid, reading up to
 * two adjust values (ids 327 and 328) from the shape. When both values are positive and their
 * scaled sizes fit the viewport, only a plain rectangle fill and stroke are drawn. Otherwise the
 * full AutoShape is painted with the stored adjustValues. Graphics state is saved first and
 * restored after renderContent.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

class ShapeRenderer4 extends WidgetRenderer {

  /**
   * These static tables are passed unchanged to the AutoShape built in paintWidget.
   */
  static final Point[] ANGLE_PAIRS = {new Point(0, 0), new Point(21600, 21600),
      new Point(Integer.MIN_VALUE, Integer.MIN_VALUE + 1), new Point(Integer.MIN_VALUE + 2, Integer.MIN_VALUE + 3), new Point(Integer.MIN_VALUE + 4, Integer.MIN_VALUE + 5)};

  static final int[] SCALE_VALUES = new int[]{46340, 1, 24576, 32768};

  /**
   * The first eight points lie on the 21600 grid: the midpoints of the four edges, plus four
   * points at 3160 and 18440 offsets.
   */
  static final Point[] CONNECTION_POINTS = {
      new Point(10800, 0), new Point(3160, 3160),
      new Point(0, 10800), new Point(3160, 18440),
      new Point(10800, 21600), new Point(18440, 18440),
      new Point(21600, 10800), new Point(18440, 3160),
      new Point(Integer.MIN_VALUE + 4, Integer.MIN_VALUE + 5)
  };

  /**
   * Two rules reference 327 and 328, the same ids read as adjust values in paintWidget.
   */
  static final GuideFormula[] GEOMETRY_RULES = new GuideFormula[]{
      new GuideFormula(16384, 10800, 1030, 0),
      new GuideFormula(16384, 10800, 1031, 0),
      new GuideFormula(16384, 10800, 1032, 0),
      new GuideFormula(16384, 10800, 1033, 0),
      new GuideFormula(8192, 327, 0, 0),
      new GuideFormula(8192, 328, 0, 0),
      new GuideFormula(16393, 10800, 1034, 0),
      new GuideFormula(16394, 10800, 1034, 0),
      new GuideFormula(16393, 10800, 1035, 0),
      new GuideFormula(16394, 10800, 1035, 0),
      new GuideFormula(8206, 1036, 0, 11),
      new GuideFormula(8206, 1036, 11, 0),
      new GuideFormula(24584, 1038, 1037, 0),
      new GuideFormula(8192, 327, 0, 10800),
      new GuideFormula(8192, 328, 0, 10800)
  };

  /**
   * A single pair spanning 3200 to 18400 on both axes.
   */
  static final RangePair[] ADJUST_RULES = new RangePair[]{
      new RangePair(new Point(3200, 3200), new Point(18400, 18400)
      )};

  /**
   * Default adjust values. paintWidget replaces them whenever the shape has adjust values, and
   * the stored pair carries over to later calls.
   */
  private int[] adjustValues = {1350, 25920};

  ShapeRenderer4(Canvas2 target, float x, float y, ShapeLayout layoutItem) {
    super(target, x, y, layoutItem);
  }

  /**
   * The plain-rectangle branch of paintWidget fills and strokes this path.
   */
  @Override
  Path2 newAppearance(Rect3 rect) {
    Path2 path = new Path2();
    path.addRectangle(rect);
    return path;
  }

  @Override
  void paintWidget() {
    // Shape coordinates are truncated to int before building the viewport.
    int left = (int) shape.getLeft();
    int top = (int) shape.getTop();
    int width = (int) shape.getWidth();
    int height = (int) shape.getHeight();
    Rect3 viewport = new Rect3(left, top, width, height);
    GraphicsState savedState = target.saveState();
    target.setRenderMode(4, true);
    ArrayList<AdjustValue> entries = shape.getAdjustments().getValues();
    // Both stay 0 when the shape has no adjust values, which always sends drawing to the
    // AutoShape branch with the stored adjustValues.
    int rawWidth = 0;
    int rawHeight = 0;
    if (entries.size() > 0) {
      // entries 327 and 328 override the two default adjust values
      rawHeight = 1350;
      rawWidth = 25920;
      // With one entry, id 327 sets only rawHeight and id 328 sets only rawWidth, leaving the
      // other default; any other id zeroes both. With two entries the order matters: (328, 327)
      // zeroes both. Three or more entries keep 1350 and 25920.
      if (entries.size() == 1) {
        if (entries.get(0).getId() == 327) {
          rawHeight = AngleMath.toInt(entries.get(0).getValue());
        } else if (entries.get(0).getId() == 328) {
          rawWidth = AngleMath.toInt(entries.get(0).getValue());
        } else {
          rawWidth = 0;
          rawHeight = 0;
        }
      } else if (entries.size() == 2) {
        if (entries.get(0).getId() == 327 && entries.get(1).getId() == 328) {
          rawHeight = AngleMath.toInt(entries.get(0).getValue());
          rawWidth = AngleMath.toInt(entries.get(1).getValue());
        } else if (entries.get(0).getId() == 327 && entries.get(1).getId() == 329) {
          rawHeight = AngleMath.toInt(entries.get(0).getValue());
        } else if (entries.get(0).getId() == 328 && entries.get(1).getId() == 329) {
          rawWidth = AngleMath.toInt(entries.get(0).getValue());
        } else {
          rawWidth = 0;
          rawHeight = 0;
        }
      }
      // Stored even when zero, so a later call on a shape with no adjust values reuses this pair.
      this.adjustValues = new int[]{rawHeight, rawWidth};
    }
    // Each value is a fraction of 21600 applied to a viewport side: width 200 with 1350 gives
    // 12.5. The default 25920 gives 1.2 × height, which exceeds the height, so the defaults alone
    // always take the AutoShape branch.
    float headWidth = Math.abs(viewport.getWidth() * ((float) rawHeight / 21600.0F));
    float headHeight = Math.abs(viewport.getHeight() * ((float) rawWidth / 21600.0F));
    // Zero, negative or oversized values draw the full AutoShape; otherwise only a plain rectangle
    // fill and outline are drawn.
    if (rawHeight <= 0 || rawWidth <= 0 || headWidth > viewport.getWidth() || headHeight > viewport.getHeight()) {
      AutoShape autoShape = new AutoShape(
          ANGLE_PAIRS, SCALE_VALUES, GEOMETRY_RULES, adjustValues, ADJUST_RULES,
          21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, CONNECTION_POINTS
      );
      // An auto fill is replaced on the shape itself with transparent, so the change persists
      // after drawing.
      if (shape.getFillInfo().getFormat().isAuto()) {
        shape.getFillInfo().setFormat(Color2.TRANSPARENT);
      }
      Painter2 painter = new Painter2(63, left, top, width, height, shape.getBorderInfo().getFormat(),
          shape.getBorderInfo().getLineWidth(), shape.getFillInfo().getFormat(), autoShape);
      painter.setRotation(shape.getRotation());
      painter.paint(target, shape, viewport);
    } else {
      // A dirty fill or border is not drawn in the rectangle branch.
      if (!shape.getFillInfo().isDirty()) {
        drawFill(target, left, top, width, height);
      }
      if (!shape.getBorderInfo().isDirty()) {
        drawStroke(target, left, top, width, height);
      }
    }
    renderContent();
    target.restoreState(savedState);
  }
}
