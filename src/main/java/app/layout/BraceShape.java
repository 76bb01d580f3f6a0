/*
 * Draws a brace-like outline. paintWidget saves the target's graphics state and builds fill and
 * stroke paints from the shape's fill and border info. It then fills and strokes a right-third
 * rectangle and a closed figure made of two half-ellipse arcs joined by horizontal lines, renders
 * the content and restores the state. drawWidgetText shrinks the text box so the text sits inside
 * the brace.
 */
package app.layout;

import app.font.cff.FillStyle;

/**
 * Class for braces
 */
class BraceShape extends WidgetRenderer
{
  /**
   * Constructor
   */
  BraceShape(Canvas2 summary, float span, float cols, ShapeLayout offset)
  {
    super(summary, span, cols, offset);
  }

  /**
   * Narrows the rectangle before passing it on
   *
   * @param r the rectangle
   */
  @Override
  void drawWidgetText(Rect3 r)
  {
    // Shifts the box right by a sixth of the width and keeps half the width; a box at x 0 with
    // width 60 becomes 10 to 40.
    float x = r.getX() + r.getWidth() / 6;
    float y = r.getY();
    float w = r.getWidth() / 2;
    float h = r.getHeight();

    r = new Rect3(x, y, w, h);

    super.drawWidgetText(r);
  }

  /**
   * Paints the brace shape
   */
  @Override
  void paintWidget()
  {
    float x = this.x;
    float y = this.y;
    float w = this.shape.getBounds().getWidth();
    float h = this.shape.getBounds().getHeight();

    Rect3 rect = new Rect3(x, y, w, h);

    // The saved state is restored only after renderContent, so the render mode set here also
    // covers the content.
    GraphicsState oldgs = this.target.saveState();
    this.target.setRenderMode(4, true);

    Path2 p = new Path2();
    p.addRectangle(rect);

    // The fill is created from a path of the whole bounding rectangle, not from the brace outline
    // built below.
    ImageResource fillPaint = PathFactory.createFill(this.shape.getFillInfo(), p);
    FillStyle borderPaint = PathFactory.createStroke(this.shape.getBorderInfo());

    if (!this.shape.getFillInfo().isDirty())
    {
      this.target.fillRect(fillPaint,
                          x + w * 2 / 3,
                          y,
                          w / 3,
                          h);

      p = new Path2();
      // Each arc box is a third of the width and the full height, so its centre falls at x + 5w/6
      // or x + w/6, where the connecting lines end.
      p.addArc(x + w * 2 / 3,
                                  y,
                                  w / 3,
                                  h,
                                  90,
                                  180);
      p.addLine(x + w * 5 / 6, y + h, x + w / 6, y + h);
      p.addArc(x, y,
                                  w / 3,
                                  h, 90, 180);
      p.addLine(x + w / 6, y, x + w * 5 / 6, y);
      p.closeFigure();
      this.target.fillPath(fillPaint, p);

    }

    if (!this.shape.getBorderInfo().isDirty())
    {
      this.target.drawRect(borderPaint,
                             x + w * 2 / 3,
                             y,
                             w / 3,
                             h);

      this.target.drawArc(borderPaint,
                                  x + w * 2 / 3,
                                  y,
                                  w / 3, h, 90, 180);
      this.target.drawLine(borderPaint,
                            x + w * 5 / 6, y + h, x + w / 6, y + h);

      this.target.drawArc(borderPaint,
                                  x, y,
                                  w / 3,
                                  h, 90, 180);
      this.target.drawLine(borderPaint,
                            x + w / 6, y, x + w * 5 / 6, y);
    }

    super.renderContent();
    this.target.restoreState(oldgs);
  }
}
