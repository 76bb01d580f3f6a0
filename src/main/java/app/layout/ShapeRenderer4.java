package app.layout;

import app.core.Color2;

import app.font.cff.FillStyle;

/**
 * Shape drawn in a 21600 by 21600 coordinate space with two adjust values, followed by its text.
 */
class ShapeRenderer4 extends ShapeBase {

  static final Point[] ANGLE_PAIRS = {new Point(0, 0), new Point(21600, 21600),
      new Point(Integer.MIN_VALUE, Integer.MIN_VALUE + 1), new Point(Integer.MIN_VALUE + 2, Integer.MIN_VALUE + 3), new Point(Integer.MIN_VALUE + 4, Integer.MIN_VALUE + 5)};

  static final int[] SCALE_VALUES = new int[]{46340, 1, 24576, 32768};

  /**
   * Eight points around the shape box; 3160 and 18440 lie 7640 either side of the centre 10800.
   */
  static final Point[] CONNECTION_POINTS = {
      new Point(10800, 0), new Point(3160, 3160),
      new Point(0, 10800), new Point(3160, 18440),
      new Point(10800, 21600), new Point(18440, 18440),
      new Point(21600, 10800), new Point(18440, 3160),
      new Point(Integer.MIN_VALUE + 4, Integer.MIN_VALUE + 5)
  };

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

  static final RangePair[] ADJUST_RULES = new RangePair[]{
      new RangePair(new Point(3200, 3200), new Point(18400, 18400)
      )};

  /**
   * Default adjust values. render replaces them whenever the scene has entries, and the stored
   * pair carries over to later calls.
   */
  private int[] adjustValues = {1350, 25920};

  ShapeRenderer4(Canvas2 canvas, float x, float y, ShapeLayout item) {
    super(canvas, x, y, item);
  }

  @Override
  void drawContent(Rect3 area) {
    canvas.save();
    Rect3 adjusted = BoundsUtils.copy(area);
    // Keeps the text inside the outline by half its stroke width.
    if (!item.getSizer().isDefault()) {
      adjusted.grow(-(item.getSizer().getSize() / 2.0F), -(item.getSizer().getSize() / 2.0F));
    }
    float lineInset = ShapeTransformer.computeInset(item.getStrokeStyle().getLineWidth());
    // Borders 7 and 9 inset the left edge and borders 0 and 8 trim the right, each only when the
    // matching effect offset is zero.
    if (item.getBorder() == 7 || item.getBorder() == 9) {
      if ((int) item.getEffect().getLeft() == 0) {
        adjusted.setX(adjusted.getX() + lineInset);
      }
    } else if ((item.getBorder() == 0 ||
        item.getBorder() == 8) &&
        (int) item.getEffect().getRight() == 0) {
      adjusted.setWidth(adjusted.getWidth() - lineInset);
    }
    adjusted.setX(adjusted.getX() + item.getEffect().getLeft());
    adjusted.setWidth(adjusted.getWidth() - (item.getEffect().getLeft() + item.getEffect().getRight()));
    adjusted.setY(adjusted.getY() + item.getEffect().getTop());
    adjusted.setHeight(adjusted.getHeight() - (item.getEffect().getTop() + item.getEffect().getBottom()));
    // Grows evenly to the minimum height but never past the raw bounds height; height 8 with
    // minimum 12 gains 2 above and 2 below.
    if (adjusted.getHeight() < item.getStrokeStyle().getMinHeight()) {
      adjusted.grow(0.0F, (item.getStrokeStyle().getMinHeight() - adjusted.getHeight()) / 2.0F);
      if (adjusted.getHeight() > item.getRawBounds().getHeight()) {
        adjusted.setHeight(item.getRawBounds().getHeight());
      }
    }
    // A label of a single line break draws nothing, though the layout above is still computed.
    if (item.getLabel().equals("\n")) {
      return;
    }
    Canvas2 target = canvas;
    ShapeLayout layout = item;
    ShapeTransformer.drawShape(
        target, layout, adjusted,
        layout.getLabel(),
        item.getSpacing(),
        item.getStrokeStyle(),
        item.getStyle(),
        item.getBorder(),
        item.getMargin()
    );
  }

  @Override
  void render() {
    int left = (int) item.getPosX();
    int top = (int) item.getPosY();
    int width = (int) item.getWidth();
    int height = (int) item.getHeight();
    Rect3 viewport = new Rect3(left, top, width, height);
    GraphicsState savedState = canvas.getState();
    canvas.setMode(4, true);
    // Both stay 0 when the scene has no entries, which always sends drawing to the AutoShape
    // branch with the stored adjustValues.
    int rawWidth = 0;
    int rawHeight = 0;
    if (item.scene.entries.size() > 0) {
      // entries 327 and 328 override the two default adjust values
      rawHeight = 1350;
      rawWidth = 25920;
      // One entry overrides only its own value; an id other than 327 or 328 zeroes both.
      if (item.scene.entries.size() == 1) {
        if (((AdjustValue)item.scene.entries.get(0)).getId() == 327) {
          rawHeight = AngleMath.toInt(((AdjustValue)item.scene.entries.get(0)).getValue());
        } else if (((AdjustValue)item.scene.entries.get(0)).getId() == 328) {
          rawWidth = AngleMath.toInt(((AdjustValue)item.scene.entries.get(0)).getValue());
        } else {
          rawWidth = 0;
          rawHeight = 0;
        }
      } else if (item.scene.entries.size() == 2) {
        // Two entries are read only in the orders 327-328, 327-329 and 328-329. Entry 329 supplies
        // no value itself, and any other pair zeroes both.
        if (((AdjustValue)item.scene.entries.get(0)).getId() == 327 &&
            ((AdjustValue)item.scene.entries.get(1)).getId() == 328) {
          rawHeight = AngleMath.toInt(((AdjustValue)item.scene.entries.get(0)).getValue());
          rawWidth = AngleMath.toInt(((AdjustValue)item.scene.entries.get(1)).getValue());
        } else if (((AdjustValue)item.scene.entries.get(0)).getId() == 327 &&
            ((AdjustValue)item.scene.entries.get(1)).getId() == 329) {
          rawHeight = AngleMath.toInt(((AdjustValue)item.scene.entries.get(0)).getValue());
        } else if (((AdjustValue)item.scene.entries.get(0)).getId() == 328 &&
            ((AdjustValue)item.scene.entries.get(1)).getId() == 329) {
          rawWidth = AngleMath.toInt(((AdjustValue)item.scene.entries.get(0)).getValue());
        } else {
          rawWidth = 0;
          rawHeight = 0;
        }
      }
      this.adjustValues = new int[]{rawHeight, rawWidth};
    }
    // Adjust values scale against 21600; a 200-wide viewport with 1350 gives a head width of 12.5.
    float headWidth = Math.abs(viewport.getWidth() * ((float)rawHeight / 21600.0F));
    float headHeight = Math.abs(viewport.getHeight() * ((float)rawWidth / 21600.0F));
    FillStyle fill = ShapeTransformer.toFillStyle(item.getSizer());
    // Zero, negative or oversized values draw the full AutoShape; otherwise only a plain rectangle
    // fill and image are drawn.
    if (rawHeight <= 0 || rawWidth <= 0 || headWidth > viewport.getWidth() || headHeight > viewport.getHeight()) {
      AutoShape shape = new AutoShape(
          ANGLE_PAIRS, SCALE_VALUES, GEOMETRY_RULES, adjustValues, ADJUST_RULES,
          21600, 21600, Integer.MIN_VALUE, Integer.MIN_VALUE, CONNECTION_POINTS
      );
      if (item.getTouchHandler().needsColor()) {
        item.getTouchHandler().setColor(Color2.TRANSPARENT);
      }
      Painter2 painter = new Painter2(63, left, top, width, height,
          item.getSizer().getMode(), item.getSizer().getSize(), item.getTouchHandler().getColor(), shape);
      painter.setRotation(item.getRotation());
      painter.paint(canvas, item, viewport);
    } else {
      if (!item.getSizer().isDefault()) {
        canvas.fillShape(fill, viewport);
      }
      if (!item.getTouchHandler().isNone()) {
        Path2 path = new Path2();
        path.addRectangle(viewport);
        ImageResource image = ShapeTransformer.createImage(item.getTouchHandler(), path);
        canvas.drawImage(image, viewport);
      }
    }
    // Text is drawn after the shape so it sits on top, and the state saved at the start is
    // restored last.
    drawContent(item.getRawBounds());
    canvas.restoreState(savedState);
  }
}
