/*
 * Sets up a renderer for a shape with depth and bevel effects and feeds the result into a path
 * command sink. createRenderer builds a PolyPathRenderer from the source's geometry, depth, shape
 * type and preset. markDirty then adds modifiers to that renderer: texture and path modifiers when
 * the depth is positive, and a bevel stroke modifier when the bevel type is handled. It builds the
 * paths, passes shadow parameters, the bevel sizes and a bevel painter to a PathCommandSink, and
 * copies the bounds to the output node. The superclass step runs last.
 */
package app.layout2;

import app.core.ChildList;
import app.core.PackedPoint;
import app.core.PathData;
import app.core.StringUtils2;

final class BevelEffectNode extends TextRenderNode {

    /**
     * The child list given to the constructor. markDirty passes it to the PathCommandSink.
     */
    private ChildList<Object> source5;
    private EventHandler logger;

    BevelEffectNode(LayoutSettings2 settings,
                    ChildList<Object> source,
                    EventHandler logger) {
        super(settings, (int)1);
        this.source5 = source;
        this.logger = logger;
    }

    /**
     * Returns false, after logging a warning with the bevel type and shape type, for shape types
     * 73, 99, 115, 131 and 233, and for 183 when the bevel type is 1. Any other shape type returns
     * true without logging. For example, shape 183 with bevel type 2 leaves selected false, so the
     * method returns true.
     */
    private boolean isSupportedBevel() {
        boolean selected = false;
        int c = source.getShapeType();
        switch (c) {
            case (int)73: {
                selected = true;
                break;
            }
            case (int)99: {
                selected = true;
                break;
            }
            case (int)115: {
                selected = true;
                break;
            }
            case (int)183: {
                selected = source.getBevelType() == (int)1;
                break;
            }
            case (int)131: {
                selected = true;
                break;
            }
            case (int)233: {
                selected = true;
                break;
            }
            default: {
                break;
            }
        }
        if (selected) {
            Object[] arr = new Object[2];
            arr[0] = Integer.valueOf(source.getBevelType());
            arr[1] = Integer.valueOf(source.getShapeType());
            DiagnosticLog.logMessage(logger, 0xff0000, (int)4, StringUtils2.format("Unsupported bevel \"{0}\" type for shape \"{1}\".", arr));
        }
        // XOR with true negates selected, so a logged shape type reports false.
        return (selected ^ true);
    }

    /**
     * Does nothing unless the source has a bevel. Bevel types 0, 1, 3 and 4 get a
     * BevelShapeBuilder stroke modifier when the shape type passes isSupportedBevel. Any other
     * bevel type only logs a warning and leaves the renderer as it is.
     */
    private void addBevelEffects(PolyPathRenderer path_renderer_pair) {
        if (source.hasBevel()) {
            int bevelType = source.getBevelType();
            if (bevelType == (int)0 || bevelType == (int)1 || bevelType == (int)3 || bevelType == (int)4) {
                if (isSupportedBevel()) {
                    path_renderer_pair.setStrokeModifier(new BevelShapeBuilder(
                            source,
                            logger,
                            new PathSmoother()));
                }
            } else {
                DiagnosticLog.logMessage(logger, 0xff0000, (int)4, "Unsupported bevel type for shape.");
            }
        }
    }

    @Override
    protected final ShapeBuilder createRenderer() {
        return new PolyPathRenderer(source.getGeometry(), source.getDepth(), source.getShapeType(), source.getPreset());
    }

    @Override
    protected final void markDirty() {
        boolean isConvex;
        // The cast renderer may be null. In that case every step below is skipped and only the
        // superclass markDirty runs.
        PolyPathRenderer path_renderer_pair = (PolyPathRenderer)renderer;
        if (path_renderer_pair != null) {
            // The texture source and path modifier are set only for a depth above zero. A depth of
            // 0 leaves them off.
            if (source.getDepth() > 0.0f) {
                path_renderer_pair.setTextureSource(new PathTransformer2());
                path_renderer_pair.setPathModifier(new OrderedPairFactory());
            }
            addBevelEffects(path_renderer_pair);
            PathData flattenedPaths = path_renderer_pair.buildPaths();
            // The same isConvex flag, true when the built paths have a fill or a stroke, goes to
            // both SurfaceShadow and BevelPathPainter.
            if (flattenedPaths.hasFill() || flattenedPaths.hasStroke()) {
                isConvex = true;
            } else {
                isConvex = false;
            }
            // Both packed halves of the top bevel size are doubled for the shadow parameters. For
            // example, a packed size of 3 by 2 gives 6 and 4.
            PathCommandSink pathConstructor = new PathCommandSink(source5,
                    source.getShapeType(),
                    source.getBevelType());
            // the packed size holds the width in its low bits and the height in its high bits
            pathConstructor.addShape(new ShadowParams(Float.intBitsToFloat((int)source.getTopBevelSize()) * 2.0f,
                    PackedPoint.getY(source.getTopBevelSize()) * 2.0f,
                    source.getAngle(), new SurfaceShadow(source.getColor(), isConvex, logger)));
            // The painter's depth is the shape depth plus the contour width. For example, a depth
            // of 10 and a contour width of 2 give 12.
            float bevelDepth = source.getDepth() + source.getContourWidth();
            long bottomRight = source.getTopBevelSize();
            long topRight = source.getBottomBevelSize();
            long topLeft = source.getExtrusionOffset();
            long zero = source.getContourOffset();
            // curveTo receives the four packed values in the order read above, followed by the
            // contour width.
            pathConstructor.curveTo(bottomRight, topRight, topLeft, zero, source.getContourWidth());
            pathConstructor.addPath(new BevelPathPainter(source,
                    bevelDepth,
                    isConvex,
                    logger));
            outputNode.setTransform(bounds.copy());
        }
        // Runs in every case, including when no renderer was available.
        super.markDirty();
    }
}
