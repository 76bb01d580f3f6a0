/*
 * Paints a shape mirrored by its orientation, then fills and strokes the split parts of its
 * outline and draws its text. The constructor pushes the mirroring transform onto the canvas, and
 * paintWidget saves and restores its own state around render mode 4.
 */
package app.layout;

import app.font.cff.FillStyle;
import app.layout.ImageResource;

class FlippedShape extends WidgetRenderer {
  FlippedShape(Canvas2 ctx, float scale, float angle, ShapeLayout widget) {
    super(ctx, scale, angle, widget);

    // Each matrix mirrors an axis and moves by the frame size to keep the shape in place: 2 flips
    // vertically, 3 flips both axes and 4 flips horizontally.
    Transform transform;
    switch (this.shape.orientation) {
    case 2:
      transform = new Transform(1, 0, 0, -1, 0.0f, this.shape.getFrame().getHeight());
      break;
    case 3:
      transform = new Transform(-1, 0, 0, -1, this.shape.getFrame().getWidth(), this.shape.getFrame().getHeight());
      break;
    case 4:
      transform = new Transform(-1, 0, 0, 1, this.shape.getFrame().getWidth(), 0.0f);
      break;
    // Other orientations paint unmirrored, and no state is saved.
    default:
      return;
    }

    this.target.saveState();
    this.target.applyTransform(transform);
  }

  @Override
  void paintWidget() {
    Path2 path = new Path2();
    path.addRectangle(this.shape.getBounds());

    ImageResource fillFormat = PathFactory.createFill(this.shape.getFillInfo(),

        path);
    ImageResource btFillFormat = PathFactory.createShadedFill(this.shape.getFillInfo(), path);
    GraphicsState state = this.target.saveState();
    this.target.setRenderMode(4, true);
    FillStyle lineFormat = PathFactory.createStroke(this.shape.getBorderInfo());

    Rect3 shapeRect = this.shape.getBounds();

    boolean hasFill = !this.shape.getFillInfo().isDirty();
    if (hasFill) {
      // Parts 1 to 3 take the plain fill and parts 4 and 5 the shaded fill; part 0 only gives the
      // text rectangle.
      Path2[] list = PathFactory.splitPaths(this.shape, true);
      for (int i = 1; i < 4; i++) {
        this.target.fillPath(fillFormat, list[i]);
      }
      this.target.fillPath(btFillFormat, list[4]);
      this.target.fillPath(btFillFormat, list[5]);
      shapeRect = list[0].getTransformedBounds(new Transform());
    }

    boolean hasLine = !this.shape.getBorderInfo().isDirty();
    if (hasLine) {
      Path2[] list = PathFactory.splitPaths(this.shape, false);
      int size = list.length;
      for (int i = 1; i < size; i++) {
        this.target.drawPath(lineFormat, list[i]);
      }
      // When a border is drawn, its part 0 replaces the fill's as the text rectangle.
      shapeRect = list[0].getTransformedBounds(new Transform());
    }

    super.drawWidgetText(shapeRect);

    this.target.restoreState(state);
  }

}
