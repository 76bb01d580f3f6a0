package app.layout;

import app.font.cff.ArcSegment;
import app.font.cff.CurveSegment;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.LineSegment;
import app.font.cff.LineSegment2;
import app.font.cff.PlacedShape;
import app.font.cff.Polyline;
import app.font.cff.TableCell;
import app.font.cff.TextItem;
import app.font.cff.TextState;

import java.util.ArrayDeque;

/**
 * Draws a tree of drawing layers (app.font.cff: groups, filled shapes, paths, text, images) onto a
 * bitmap surface (ImageGraphics, through RasterLayerVisitor) and keeps what the drawing covered:
 * the device-space bounds of everything drawn, outlines widened by half their pen (getRenderResult).
 * The bounds are worked out from the geometry, so they do not depend on the size of the bitmap
 * drawn on: SvgShapeConverter measures a shape by drawing it on a 1 x 1 bitmap.
 */
final class ShapeRasterizer {

    /** The settings the drawing was asked with. */
    private final RenderSettings settings;

    /** What the last draw covered. */
    private final RenderResult result = new RenderResult();

    ShapeRasterizer(RenderSettings settings) {
        this.settings = settings;
    }

    /**
     * Draws layer onto target (under the surface's transform) and adds the area it covers to the
     * render result.
     */
    void draw(DrawGroup layer, ImageGraphics target) {
        BoundsCollector bounds = new BoundsCollector(target.getTransform());
        bounds.visitLayer(layer);
        this.result.add(bounds);
        RasterLayerVisitor painter = new RasterLayerVisitor(target.getCanvas(), target.isAntiAlias());
        painter.visitLayer(layer);
        painter.finish();
    }

    /** What the drawing covered so far. */
    RenderResult getRenderResult() {
        return this.result;
    }

    /** The area a drawing covered, in device pixels. */
    static final class RenderResult {
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;

        private void add(BoundsCollector b) {
            if (b.isEmpty()) {
                return;
            }
            this.minX = Math.min(this.minX, b.minX);
            this.minY = Math.min(this.minY, b.minY);
            this.maxX = Math.max(this.maxX, b.maxX);
            this.maxY = Math.max(this.maxY, b.maxY);
        }

        /** The smallest rectangle around everything drawn; an empty rectangle at 0, 0 when nothing was. */
        Rect3 getBounds() {
            if (this.minX > this.maxX || this.minY > this.maxY) {
                return new Rect3(0f, 0f, 0f, 0f);
            }
            return new Rect3(this.minX, this.minY, this.maxX - this.minX, this.maxY - this.minY);
        }
    }

    /**
     * Walks the layers as RasterLayerVisitor paints them and gathers the device-space box of the
     * points they draw: segment ends and curve control points (the curve lies in their hull), arc
     * ovals, polyline points, image rectangles and text anchor points. A filled shape with a pen
     * widens its own box by half the pen width.
     */
    private static final class BoundsCollector extends TableCell {
        private float minX = Float.POSITIVE_INFINITY;
        private float minY = Float.POSITIVE_INFINITY;
        private float maxX = Float.NEGATIVE_INFINITY;
        private float maxY = Float.NEGATIVE_INFINITY;

        /** The transform of the open group, device space last applied. */
        private Transform current;
        private final ArrayDeque<Transform> saved = new ArrayDeque<Transform>();

        /** The box of the filled shape being walked (widened by its pen at its end). */
        private float[] shapeBox;

        BoundsCollector(Transform base) {
            super(new FontSubstitution());
            this.current = copy(base);
        }

        boolean isEmpty() {
            return this.minX > this.maxX || this.minY > this.maxY;
        }

        @Override
        public void visitGroup(DrawGroup group) {
            this.saved.push(this.current);
            Transform next = copy(this.current);
            if (group.getTransform() != null) {
                // The group's transform applies first, then the transform around it.
                next.multiply(group.getTransform(), 0);
            }
            this.current = next;
        }

        @Override
        public void visitGroupEnd(DrawGroup group) {
            if (!this.saved.isEmpty()) {
                this.current = this.saved.pop();
            }
        }

        @Override
        public void visitFill(FilledShape fill) {
            this.visitGroup(fill);
            this.shapeBox = new float[] {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                    Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
        }

        @Override
        public void visitFillEnd(FilledShape fill) {
            float[] box = this.shapeBox;
            this.shapeBox = null;
            if (box != null && box[0] <= box[2] && box[1] <= box[3]) {
                float grow = 0f;
                TextState pen = fill.getStroke();
                if (pen != null && pen.getColor() != null) {
                    grow = pen.getSize() * scaleOf(this.current) / 2f;
                }
                this.addDevice(box[0] - grow, box[1] - grow);
                this.addDevice(box[2] + grow, box[3] + grow);
            }
            this.visitGroupEnd(fill);
        }

        @Override
        public void visitLine(LineSegment segment) {
            this.add(segment.start);
            this.add(segment.getEnd());
        }

        @Override
        public void visitLine(LineSegment2 segment) {
            for (Point p : segment.getPoints()) {
                this.add(p);
            }
        }

        @Override
        public void visitCurve(CurveSegment segment) {
            if (segment.getCurve() == null) {
                return;
            }
            this.add(segment.getCurve().getStart());
            this.add(segment.getCurve().getControl1());
            this.add(segment.getCurve().getControl2());
            this.add(segment.getCurve().getEnd());
        }

        @Override
        public void visitArc(ArcSegment segment) {
            Point c = segment.getCenter();
            Size r = segment.getRadii();
            this.add(new Point(c.getX() - r.getWidth(), c.getY() - r.getHeight()));
            this.add(new Point(c.getX() + r.getWidth(), c.getY() - r.getHeight()));
            this.add(new Point(c.getX() - r.getWidth(), c.getY() + r.getHeight()));
            this.add(new Point(c.getX() + r.getWidth(), c.getY() + r.getHeight()));
        }

        @Override
        public void visitPolyline(Polyline polyline) {
            Point[] points = polyline.getPoints();
            if (points != null) {
                for (Point p : points) {
                    this.add(p);
                }
            }
        }

        @Override
        public void visitText(TextItem text) {
            if (text.getText() != null && text.getText().length() != 0 && text.getPosition() != null) {
                this.add(text.getPosition());
            }
        }

        @Override
        public void visitGlyph(PlacedShape image) {
            Rect3 b = image.getBounds();
            if (b != null) {
                this.add(new Point(b.getX(), b.getY()));
                this.add(new Point(b.getX() + b.getWidth(), b.getY() + b.getHeight()));
            }
        }

        /** Adds p (in the open group's space). */
        private void add(Point p) {
            if (p == null) {
                return;
            }
            Point[] one = {new Point(p.getX(), p.getY())};
            if (this.current != null) {
                this.current.transformPoints(one);
            }
            if (this.shapeBox != null) {
                this.shapeBox[0] = Math.min(this.shapeBox[0], one[0].getX());
                this.shapeBox[1] = Math.min(this.shapeBox[1], one[0].getY());
                this.shapeBox[2] = Math.max(this.shapeBox[2], one[0].getX());
                this.shapeBox[3] = Math.max(this.shapeBox[3], one[0].getY());
            } else {
                this.addDevice(one[0].getX(), one[0].getY());
            }
        }

        private void addDevice(float x, float y) {
            this.minX = Math.min(this.minX, x);
            this.minY = Math.min(this.minY, y);
            this.maxX = Math.max(this.maxX, x);
            this.maxY = Math.max(this.maxY, y);
        }

        private static Transform copy(Transform t) {
            if (t == null) {
                return new Transform();
            }
            float[] e = t.getElements();
            return new Transform(e[0], e[1], e[2], e[3], e[4], e[5]);
        }

        /** How much the transform scales lengths (the larger axis scale). */
        private static float scaleOf(Transform t) {
            if (t == null) {
                return 1f;
            }
            float[] e = t.getElements();
            float sx = (float) Math.sqrt(e[0] * e[0] + e[1] * e[1]);
            float sy = (float) Math.sqrt(e[2] * e[2] + e[3] * e[3]);
            return Math.max(sx, sy);
        }
    }
}
