/*
 * Gives every path it transforms the same stroke: a copy of the last non-null style passed to
 * applyToLayout with width 0.15, or black at 0.15 when none was given.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.Color2;
import app.core.DrawCommand;
import app.core.PathElement;
import app.core.Rectangle;
import app.core.StrokeStyle;
import app.core.Template;

final class ShapeStyleHandler implements ShapeRenderer3 {

    private StrokeStyle stroke;

    @Override

    public final void applyToShape(Template shape) {
    }

    @Override

    public final void applyToLayout(StrokeStyle style) {

        // A null style keeps the earlier stroke.
        if (style != null)

            (stroke = style.copyWithBrush()).setWidth(0.15F);
    }

    @Override

    public final PathElement transform(PathElement path,

                                       DrawCommand cmd, AffineTransform matrix, Rectangle hint) {

        StrokeStyle state = stroke;

        if (state == null)

            state = new StrokeStyle(Color2.BLACK, 0.15F);

        // The path passed in is changed and returned, not replaced.
        path.setState(state);

        return path;
    }
}
