/*
 * Turns a PathBuilder's components into a PathElement's path items, plus a clip template built
 * with a colour transform chosen by fill mode. renderPath keeps the context's transform as state
 * only for stroked paths and returns null when neither state nor clip remains; refreshPath only
 * appends path items to an existing element. Each static entry point wraps the builder in a
 * short-lived renderer.
 */
package app.layout2;

import app.core.Lists;
import app.core.Path2;
import app.core.PathElement;
import app.core.Template;

/**
 * Builds a PathElement from a PathBuilder. Fill mode 4 (none) never gets a clip, and an
 * unstroked mode 4 path produces nothing.
 */
final class DmlPathRenderer {

    private PathBuilder path;

    private DmlPathRenderer(PathBuilder path) {
        this.path = path;
    }

    private PathElement render(ShapePathContext ctx) {
        // Such a path would end with no state and no clip, so it stops before any work.
        if (!path.isStroke() && path.getFillMode() == 4) {
            return null;
        }
        try {
            PathElement result = new PathElement();
            buildStyle(ctx, result);
            if (path.isStroke()) {
                result.setState(ctx.getTransform());
            }
            result.setClip(buildClip(ctx, result));
            // For stroked paths a clip whose isTerminal is true is dropped, keeping only the
            // state.
            if (result.getState() != null && result.getClip() != null
                && result.getClip().isTerminal()) {
                result.setClip(null);
            }
            if (result.getState() != null || result.getClip() != null) {
                return result;
            }
            return null;
        } catch (Exception e) {
            app.core.LogConfig.logWarning("DmlPath.Render() Exception:" + e.getMessage(), e);
            return null;
        }
    }

    private Template buildClip(ShapePathContext ctx, PathElement element) {
        if (path.getFillMode() == 4) return null;
        return ctx.createShape(tolerance(), element);
    }

    static PathElement renderPath(PathBuilder path, ShapePathContext ctx) {
        DmlPathRenderer r = new DmlPathRenderer(path);
        return r.render(ctx);
    }

    private static void appendChunk(PathElement element, Path2 chunk) {
        if (chunk.size() <= 0) return;
        Lists.addAndGetIndex(element.getPath().getItems(), chunk);
    }

    /**
     * Appends to the element's existing path items rather than replacing them; fill mode 4 leaves
     * the element untouched.
     */
    private void refresh(PathElement element, ShapePathContext ctx) {
        if (path.getFillMode() == 4) return;
        buildStyle(ctx, element);
    }

    static void refreshPath(PathBuilder path, PathElement element, ShapePathContext ctx) {
        DmlPathRenderer r = new DmlPathRenderer(path);
        r.refresh(element, ctx);
    }

    private void buildStyle(ShapePathContext ctx, PathElement element) {
        ctx.setOffset(path.getWidth(), path.getHeight());
        boolean shouldFlush = false;
        Path2 chunk = null;
        for (Copyable component : path.getComponents()) {
            if (chunk == null) chunk = new Path2();
            component.applyTo(ctx, chunk);
            // A chunk closes after each line segment, and after a curve once it holds items: move,
            // line, cubic gives one chunk for move and line, then one for the cubic.
            shouldFlush = (component instanceof LineToSegment)
                || (isCurve(component) && chunk.size() > 0);
            if (shouldFlush) {
                appendChunk(element, chunk);
                chunk = null;
            }
        }
        // Trailing components with no closing segment still form a final chunk.
        if (chunk != null) appendChunk(element, chunk);
    }

    /** Arcs and Bezier curves (cubic and quadratic). */
    private static boolean isCurve(Copyable component) {
        return component instanceof ArcSegment || component instanceof CubicBezierSegment
            || component instanceof QuadCurveSegment;
    }

    /**
     * The colour change of the path fill mode (a:path fill): 0 lighten and 1 lightenLess tint the
     * shape fill (factor 0.4 and 0.6), 2 darken and 3 darkenLess shade it (0.6 and 0.8). Kinds 4
     * (none) and 5 (norm) have none; any kind outside 0–5 throws.
     */
    private ColorTransform tolerance() {
        int kind = path.getFillMode();
        switch (kind) {
            case 0:
                return new TintColor(0.4);
            case 1:
                return new TintColor(0.6);
            case 2:
                return new ShadeFilter(0.6);
            case 3:
                return new ShadeFilter(0.8);
            case 4:
            case 5:
                return null;
        }
        throw new IllegalArgumentException();
    }
}
