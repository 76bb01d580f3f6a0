package app.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.core.Color2;
import app.font.cff.ArcSegment;
import app.font.cff.BezierPath;
import app.font.cff.CurveSegment;
import app.font.cff.DrawGroup;
import app.font.cff.FilledShape;
import app.font.cff.LineSegment;
import app.font.cff.PlacedShape;
import app.font.cff.Polyline;
import app.font.cff.ShapeColor;
import app.font.cff.TableCell;
import app.font.cff.TextItem;
import app.font.cff.TextState;

import java.util.ArrayDeque;

/**
 * Paints a tree of drawing layers (app.font.cff: groups, filled shapes, paths, text, images) onto an
 * android canvas, the bitmap counterpart of the PDF page writer. Groups apply their transform and
 * clip for their children; a filled shape collects the outline its paths give and is then filled
 * with its brush (a solid colour; other brushes use the current shape colour) and stroked with its
 * pen; a path outside a filled shape is stroked with the current colour; text is drawn at its
 * position in its font's size and colour; images are scaled into their bounds.
 */
final class RasterLayerVisitor extends TableCell {

    private final Canvas canvas;

    private final boolean antiAlias;

    /** The canvas states saved for the open groups, innermost last. */
    private final ArrayDeque<Integer> saved = new ArrayDeque<Integer>();

    /** The outline being collected, and the filled shape it belongs to (null for a bare path). */
    private Path path;
    private FilledShape shape;

    /** Whether the next segment starts a new figure (its start point is moved to). */
    private boolean newFigure;

    /** The colour set by the innermost shape colour layer. */
    private Color2 color = Color2.BLACK;

    RasterLayerVisitor(Canvas canvas, boolean antiAlias) {
        super(new FontSubstitution());
        this.canvas = canvas;
        this.antiAlias = antiAlias;
    }

    @Override
    public void visitGroup(DrawGroup group) {
        this.saved.push(this.canvas.save());
        this.applyTransform(group.getTransform());
        if (group.getClipPath() != null) {
            Path clip = outlineOf(group.getClipPath());
            if (clip != null) {
                this.canvas.clipPath(clip);
            }
        }
    }

    @Override
    public void visitGroupEnd(DrawGroup group) {
        if (!this.saved.isEmpty()) {
            this.canvas.restoreToCount(this.saved.pop());
        }
    }

    @Override
    public void visitFill(FilledShape fill) {
        this.visitGroup(fill);
        this.shape = fill;
        this.path = new Path();
        // FilledShape's fill rule: 0 alternate (even-odd), 1 winding (non-zero).
        this.path.setFillType(fill.getFillRule() == 0 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
    }

    @Override
    public void visitFillEnd(FilledShape fill) {
        if (this.path != null && this.shape == fill) {
            Color2 brush = fill.getFill() instanceof ColorFill ? ((ColorFill) fill.getFill()).getColor()
                    : fill.getFill() != null ? this.color : null;
            if (brush != null) {
                this.canvas.drawPath(this.path, this.paint(brush, Paint.Style.FILL, 0f));
            }
            TextState pen = fill.getStroke();
            if (pen != null && pen.getColor() != null) {
                this.canvas.drawPath(this.path, this.paint(pen.getColor(), Paint.Style.STROKE, pen.getSize()));
            }
        }
        this.path = null;
        this.shape = null;
        this.visitGroupEnd(fill);
    }

    @Override
    public void visitPath(BezierPath bezierPath) {
        if (this.path == null) {
            this.path = new Path();
        }
        this.newFigure = true;
    }

    @Override
    public void visitClose(BezierPath bezierPath) {
        if (this.path == null) {
            return;
        }
        if (bezierPath.isClosed()) {
            this.path.close();
        }
        if (this.shape == null) {
            // A path of its own is a line: stroked in the current colour, one point wide.
            this.canvas.drawPath(this.path, this.paint(this.color, Paint.Style.STROKE, 1f));
            this.path = null;
        }
    }

    @Override
    public void visitLine(LineSegment segment) {
        if (this.path == null) {
            return;
        }
        this.start(segment.start);
        this.path.lineTo(segment.getEnd().getX(), segment.getEnd().getY());
    }

    @Override
    public void visitCurve(CurveSegment segment) {
        if (this.path == null || segment.getCurve() == null) {
            return;
        }
        this.start(segment.getCurve().getStart());
        this.path.cubicTo(segment.getCurve().getControl1().getX(), segment.getCurve().getControl1().getY(),
                segment.getCurve().getControl2().getX(), segment.getCurve().getControl2().getY(),
                segment.getCurve().getEnd().getX(), segment.getCurve().getEnd().getY());
    }

    @Override
    public void visitArc(ArcSegment segment) {
        if (this.path == null) {
            return;
        }
        Point center = segment.getCenter();
        Size radii = segment.getRadii();
        RectF oval = new RectF(center.getX() - radii.getWidth(), center.getY() - radii.getHeight(),
                center.getX() + radii.getWidth(), center.getY() + radii.getHeight());
        if (this.newFigure) {
            this.path.arcTo(oval, segment.getStartAngle(), segment.getSweepAngle(), true);
            this.newFigure = false;
        } else {
            this.path.arcTo(oval, segment.getStartAngle(), segment.getSweepAngle(), false);
        }
    }

    @Override
    public void visitPolyline(Polyline polyline) {
        Point[] points = polyline.getPoints();
        if (points == null || points.length == 0) {
            return;
        }
        Path line = this.path != null ? this.path : new Path();
        line.moveTo(points[0].getX(), points[0].getY());
        for (int i = 1; i < points.length; i++) {
            line.lineTo(points[i].getX(), points[i].getY());
        }
        if (this.path == null) {
            this.canvas.drawPath(line, this.paint(this.color, Paint.Style.STROKE, 1f));
        }
    }

    @Override
    public void visitText(TextItem text) {
        if (text.getText() == null || text.getText().length() == 0) {
            return;
        }
        Paint paint = this.paint(text.getColor() != null ? text.getColor() : this.color, Paint.Style.FILL, 0f);
        paint.setTextSize(text.getFont() != null ? text.getFont().getSize() : 10f);
        paint.setFakeBoldText(text.isBold());
        paint.setTextSkewX(text.isItalic() ? -0.25f : 0f);
        int count = this.canvas.save();
        try {
            this.applyTransform(text.getTransform());
            this.canvas.drawText(text.getText(), text.getPosition().getX(), text.getPosition().getY(), paint);
        } finally {
            this.canvas.restoreToCount(count);
        }
    }

    @Override
    public void visitGlyph(PlacedShape image) {
        byte[] data = image.getImageData();
        if (data == null || data.length == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            // Metafiles and other formats android cannot decode are left out of the bitmap.
            return;
        }
        Rect3 bounds = image.getBounds();
        this.canvas.drawBitmap(bitmap, null, new RectF(bounds.getX(), bounds.getY(),
                bounds.getX() + bounds.getWidth(), bounds.getY() + bounds.getHeight()), this.paint(Color2.BLACK, Paint.Style.FILL, 0f));
        bitmap.recycle();
    }

    @Override
    public void visitShapeColor(ShapeColor shapeColor) {
        if (shapeColor.getColor() != null) {
            this.color = shapeColor.getColor();
        }
    }

    /** Moves to start when a new figure begins or the path does not stand there already. */
    private void start(Point start) {
        if (this.newFigure) {
            this.path.moveTo(start.getX(), start.getY());
            this.newFigure = false;
        }
    }

    private void applyTransform(Transform transform) {
        if (transform == null) {
            return;
        }
        float[] e = transform.getElements();
        Matrix matrix = new Matrix();
        // Transform maps (x, y) to (x*m11 + y*m21 + dx, x*m12 + y*m22 + dy).
        matrix.setValues(new float[] {e[0], e[2], e[4], e[1], e[3], e[5], 0f, 0f, 1f});
        this.canvas.concat(matrix);
    }

    private Paint paint(Color2 color, Paint.Style style, float width) {
        Paint paint = new Paint();
        paint.setAntiAlias(this.antiAlias);
        paint.setColor(color.getArgb());
        paint.setStyle(style);
        if (style == Paint.Style.STROKE) {
            paint.setStrokeWidth(width);
        }
        return paint;
    }

    /** The outline of a clip shape: its paths' segments as one android path. */
    private static Path outlineOf(FilledShape clip) {
        RasterLayerVisitor collector = new RasterLayerVisitor(null, false);
        collector.path = new Path();
        collector.path.setFillType(clip.getFillRule() == 0 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
        for (app.font.cff.Layer child : clip.getChildren()) {
            if (child instanceof BezierPath) {
                collector.newFigure = true;
                for (app.font.cff.Layer segment : ((BezierPath) child).getChildren()) {
                    if (segment instanceof LineSegment) {
                        collector.visitLine((LineSegment) segment);
                    } else if (segment instanceof CurveSegment) {
                        collector.visitCurve((CurveSegment) segment);
                    } else if (segment instanceof ArcSegment) {
                        collector.visitArc((ArcSegment) segment);
                    }
                }
                if (((BezierPath) child).isClosed()) {
                    collector.path.close();
                }
            }
        }
        return collector.path;
    }
}
