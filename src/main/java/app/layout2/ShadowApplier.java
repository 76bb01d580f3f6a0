package app.layout2;

import app.core.Color2;
import app.core.ColorOperator;
import app.core.ContentVisitor;
import app.core.FloatMatrix;
import app.core.Options;
import app.core.PathElement;
import app.core.Rectangle;
import java.util.ArrayDeque;

/**
 * Draws one shadow layer (a:outerShdw, or one layer of a preset shadow) beneath nothing: the
 * result holds only the shadow. The content is copied with every paint replaced by the shadow
 * color, each path blurred by the blur radius, then the whole copy is scaled and skewed about the
 * bottom center of the content and moved by the distance along the direction.
 */
final class ShadowApplier extends ImageRenderer2 {
    private final ShadowEffect effect;

    ShadowApplier(ShadowEffect effect, LayoutContext3 context) {
        super(context);
        this.effect = effect;
    }

    /**
     * Copies the group tree of the content, keeping each group's transform, with every path
     * recolored and blurred.
     */
    private final class ShadowCopier extends ContentVisitor {
        private final ArrayDeque<Options> groups = new ArrayDeque<Options>();
        private final Color2 color;

        ShadowCopier(Options root, Color2 color) {
            this.groups.push(root);
            this.color = color;
        }

        @Override
        public void beginOptions(Options options) {
            Options group = new Options();
            if (options.getCurrent() != null) {
                group.setCurrent(options.getCurrent().copy());
            }
            this.groups.peek().add(group);
            this.groups.push(group);
        }

        @Override
        public void endOptions(Options options) {
            this.groups.pop();
        }

        @Override
        public void visitPathElement(PathElement path) {
            PathElement shadow = path.copy();
            if (shadow.getFill() != null) {
                shadow.setFill(new ColorOperator(this.color));
            }
            if (shadow.getStroke() != null) {
                shadow.getStroke().setBrush(new ColorOperator(this.color));
            }
            // A negligible blur keeps the recolored path as it is.
            this.groups.peek().add(ShadowRenderer.createShadow(shadow, effect.getBlurRadius(), this.color,
                    getContext().getLevel(), true, getContext().getDocument()));
        }
    }

    /**
     * The placement of the shadow: scale (sx, sy) and skew (kx, ky) about the anchor, then the
     * offset of dist along dir (y grows downward, angles clockwise as in DrawingML).
     */
    private FloatMatrix buildPlacement(Rectangle bounds) {
        double sx = this.effect.getHorizontalScale();
        double sy = this.effect.getVerticalScale();
        double kx = Math.tan(Math.toRadians(this.effect.getHorizontalSkew().getMinutes()));
        double ky = Math.tan(Math.toRadians(this.effect.getVerticalSkew().getMinutes()));
        double a = sx;
        double b = ky * sx;
        double c = kx * sy;
        double d = sy;
        double ax = bounds.getX() + bounds.getWidth() / 2.0;
        double ay = bounds.getY() + bounds.getHeight();
        double dir = Math.toRadians(this.effect.getDirection() == null ? 0.0 : this.effect.getDirection().getMinutes());
        double dx = this.effect.getDistance() * Math.cos(dir);
        double dy = this.effect.getDistance() * Math.sin(dir);
        double e = ax - (a * ax + c * ay) + dx;
        double f = ay - (b * ax + d * ay) + dy;
        return new FloatMatrix((float) a, (float) b, (float) c, (float) d, (float) e, (float) f);
    }

    @Override
    public final Options apply(Options in) {
        Options result = new Options();
        // A shadow without a color paints nothing.
        if (this.effect.isEmpty()) {
            return result;
        }
        Color2 color = this.effect.getColor().getColor(getContext().getRenderer(), null);
        Options shadow = new Options();
        in.accept(new ShadowCopier(shadow, color));
        shadow.setCurrent(buildPlacement(getCache().computeRect(in)));
        result.add(shadow);
        return result;
    }
}
