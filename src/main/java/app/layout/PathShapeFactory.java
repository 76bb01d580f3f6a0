package app.layout;

import app.layout.graphics.core.geom.Rect3;
import app.layout.graphics.core.geom.shape.Path2;

class PathShapeFactory extends WidgetRenderer {
    PathShapeFactory(Canvas2 ctx, float scale, float angle, ShapeLayout item) {
        super(ctx, scale, angle, item);
    }

    @Override
    Path2 newAppearance(Rect3 r) {
        Path2 p = new Path2();
        p.setRect(r);
        return p;
    }
}
