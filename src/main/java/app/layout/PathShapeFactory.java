/*
 * Renders a shape whose appearance path is just its bounding rectangle.
 */
package app.layout;


class PathShapeFactory extends WidgetRenderer {
    PathShapeFactory(Canvas2 ctx, float scale, float angle, ShapeLayout item) {
        super(ctx, scale, angle, item);
    }

    @Override
    Path2 newAppearance(Rect3 r) {
        Path2 p = new Path2();
        p.addRectangle(r);
        return p;
    }
}
