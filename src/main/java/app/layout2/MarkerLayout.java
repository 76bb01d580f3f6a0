/*
 * Reads a marker element's units, reference point, size and orientation, renders its content once
 * into markerGroup, and then fits size and scale to the view box or to the rendered content.
 * buildStartMarker and buildEndMarker reuse that parsed state for each path end. Each call builds
 * a fresh Options whose transform rotates about the scaled reference point, scales uniformly and
 * moves that point onto the path end, then attaches the group's copied state.
 */
package app.layout2;

import app.core.MathUtil;

import app.core.CoordinateCodec;
import app.core.PackedPoint;
import app.core.FloatMatrix;
import app.layout2.NumberFormatHelper;
import app.core.Options;
import app.core.Rectangle;
import app.core.StringIndexMap2;
import app.core.StringUtils3;

/** Parses a {@code <marker>} element and builds renderable start/end marker appearances. */
final class MarkerLayout {
    /**
     * Index 0 selects auto orientation and index 1 auto-start-reverse; any other value is parsed
     * as a numeric angle.
     */
    private static final StringIndexMap2 ORIENT_OPTIONS = new StringIndexMap2("auto", "auto-start-reverse");

    private double refX;
    private double refY;
    private Options markerGroup;
    private boolean autoOrient;
    private boolean autoStartReverse;
    private String markerUnits = "strokeWidth";
    private double markerWidth = 3.0;
    private double markerHeight = 3.0;
    private double orientAngle = 0.0;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /** Parses a {@code <marker>} element. */
    static MarkerLayout parseMarker(final HtmlContext pCtx, final SvgElement pRoot) {
        MarkerLayout shape = new MarkerLayout();

        // The field initializers supply the defaults passed to the attribute reads: strokeWidth
        // units, reference point (0, 0) and a 3 x 3 size.
        String units = pRoot.format("markerUnits");
        if (StringUtils3.isNotEmpty(units)) { shape.markerUnits = units; }

        shape.refX = SvgStyleParser.getFloatAttr(pCtx, pRoot, "refX", (float) shape.refX);
        shape.refY = SvgStyleParser.getFloatAttr(pCtx, pRoot, "refY", (float) shape.refY);
        shape.markerWidth = SvgStyleParser.getFloatAttr(pCtx, pRoot, "markerWidth", (float) shape.markerWidth);
        shape.markerHeight = SvgStyleParser.getFloatAttr(pCtx, pRoot, "markerHeight", (float) shape.markerHeight);
        // The parsed width is written through setY and setDashOffset and the height through
        // setStartX and setMiterLimit on the element before it is rendered.
        pRoot.setY(shape.markerWidth);
        pRoot.setDashOffset(shape.markerWidth);
        pRoot.setStartX(shape.markerHeight);
        pRoot.setMiterLimit(shape.markerHeight);

        if (pRoot.hasAttribute("orient")) {
            String orient = pRoot.format("orient");
            int idx = ORIENT_OPTIONS.indexOf(orient);
            switch (idx) {
                case 0:
                    shape.autoOrient = true;
                    break;
                case 1:
                    shape.autoStartReverse = true;
                    break;
                default:
                    shape.orientAngle = NumberFormatHelper.parseDoubleValue(orient);
                    break;
            }
        }

        // The content is rendered inside its own group; resolveMarkerSize runs afterwards because
        // it reads or resets markerGroup.
        pCtx.pushGroup(false);
        shape.markerGroup = SvgRenderer.renderGroup(pCtx, pRoot);
        pCtx.endGroup();
        resolveMarkerSize(pRoot, shape);
        return shape;
    }

    private Options buildMarkerPath(final long coords, final long startCoords, final float width, final boolean start) {
        // Auto orientation replaces the fixed angle with the direction between the two points,
        // from startCoords towards coords for the start marker and the reverse for the end marker.
        // Example: a start marker with coords (0, 0) and startCoords (10, 0) gives atan2(0, -10) =
        // 180 degrees, plus 180 more under plain auto.
        double angle = orientAngle;
        if (autoOrient || autoStartReverse) {
            double diff;
            double delta;

            if (start) {
                diff = PackedPoint.getY(coords) - PackedPoint.getY(startCoords);
                delta = Float.intBitsToFloat((int) coords) - Float.intBitsToFloat((int) startCoords);
            } else {
                diff = PackedPoint.getY(startCoords) - PackedPoint.getY(coords);
                delta = Float.intBitsToFloat((int) startCoords) - Float.intBitsToFloat((int) coords);
            }

            angle = MathUtil.toDegrees(Math.atan2(diff, delta));
        }

        if ((autoOrient) && start) {
            angle += 180;
        }

        Options op = new Options();
        op.setCurrent(new FloatMatrix());

        float localScaleX = scaleX;
        float localScaleY = scaleY;

        // With strokeWidth units both view-box scales are multiplied by the stroke width, so scale
        // 2 and width 1.5 give 3.
        if ("strokeWidth".equals(markerUnits)) {
            float scale = width;
            localScaleX *= scale;
            localScaleY *= scale;
        }

        // The reference point is scaled like the content, so rotation pivots on it and the
        // translation puts it on the path end; the uniform scale takes the smaller axis factor to
        // keep proportions.
        long origin = PackedPoint.pack((float) refX * localScaleX, (float) refY * localScaleY);
        op.getCurrent().rotateAroundPivot((float) angle, origin, 0);
        op.getCurrent().scaleUniform(Math.min(localScaleX, localScaleY), 0);

        // The start marker is placed at coords and the end marker at startCoords.
        if (start) {
            op.getCurrent().translate(Float.intBitsToFloat((int) coords) - Float.intBitsToFloat((int) origin),
                    PackedPoint.getY(coords) - PackedPoint.getY(origin), 1);
        } else {
            op.getCurrent().translate(Float.intBitsToFloat((int) startCoords) - Float.intBitsToFloat((int) origin),
                    PackedPoint.getY(startCoords) - PackedPoint.getY(origin), 1);
        }

        op.add(markerGroup.copyState());
        return op;
    }

    private static void resolveMarkerSize(final SvgElement pRoot, final MarkerLayout shape) {
        // With a view box the group's transform is reset to identity, and a size still equal to
        // the default 3 takes the view box extent. If either size then differs, per-axis scales
        // map the view box onto it, so width 10 over a view box of 5 gives scaleX 2. An explicit
        // size of 3 is treated like the default.
        if (pRoot.hasViewBoxOrTexture()) {
            Bounds viewBox = pRoot.getPaintTexture();
            shape.markerGroup.setCurrent(new FloatMatrix());

            if (MathUtil.isEqual(shape.markerWidth, 3.0)) {
                shape.markerWidth = viewBox.getRight();
            }

            if (MathUtil.isEqual(shape.markerHeight, 3.0)) {
                shape.markerHeight = viewBox.getBottom();
            }

            if (!MathUtil.isEqual(shape.markerWidth, viewBox.getRight()) || !MathUtil.isEqual(shape.markerHeight, viewBox.getBottom())) {
                shape.scaleX = (float) (shape.markerWidth / viewBox.getRight());
                shape.scaleY = (float) (shape.markerHeight / viewBox.getBottom());
            }
        } else {
            // Without a view box the sizes fall back to the rendered content's style bounds and
            // both scales stay 1.
            Rectangle r = SvgStyleParser.parseStyle(shape.markerGroup);
            if (MathUtil.isEqual(shape.markerWidth, 3.0)) {
                shape.markerWidth = r.getWidth();
            }
            if (MathUtil.isEqual(shape.markerHeight, 3.0)) {
                shape.markerHeight = r.getHeight();
            }
        }
    }

    final Options buildStartMarker(final long coords, final long startCoords, final float width) {
        return buildMarkerPath(coords, startCoords, width, true);
    }

    final Options buildEndMarker(final long coords, final long startCoords, final float width) {
        return buildMarkerPath(coords, startCoords, width, false);
    }
}
