/*
 * Builds a StyledPath for a shape from its layout settings and flattens it to vertices in
 * markDirty. markDirty attaches the fill, a filter, a head transform, the stroke and a rotation
 * mask around the start point. It then converts the path to vertices and passes them to the
 * current state entry. beginOptions and endOptions keep a chain of Options entries that starts at
 * outputNode, and the head of that chain receives the vertices, so the two calls must be paired.
 * visitPathElement rotates each element by the negative mirror angle when mirroring applies, and
 * markDirty rotates the vertices back once.
 */
package app.layout2;

import app.core.AffineTransform;
import app.core.FloatMatrix;
import app.core.MathUtil;
import app.core.Options;
import app.core.PackedPoint;
import app.core.PathElement;
import app.core.Point3;
import app.core.Vector3;
import app.core.Document;

// Base for vector drawing shape renderers; owns the path, transform, and style state stack.
abstract class ShapeRenderer4 extends TextRenderNode {
    private boolean mirrorPending;
    /**
     * Evaluated once, after the superclass constructor returns, so later changes to the settings
     * do not update it. It is true only when a mirror angle is set and either the rotation angle
     * or pivot X is nonzero.
     */
    private boolean mirrored = !MathUtil.isZero(source.getMirrorAngle())
        && (!MathUtil.isZero(source.getRotationAngle())
            || !MathUtil.isZero(source.getPivotX()));
    /**
     * Set by beginOptions for an enabled state and cleared by endOptions for one; it switches
     * computeStep to the scaled start point.
     */
    private boolean scaled;
    /**
     * Null until the first beginOptions call; markDirty hands the finished vertices to this entry.
     */
    private Options stateHead;

    protected ShapeRenderer4(LayoutSettings2 source, int node) {
        super(source, node);
    }

    // Rotates around the point packed into the long value.
    private static AffineTransform buildMatrix(long packed, float a, float x, float y) {
        AffineTransform tx = new AffineTransform();
        // The low 32 bits of packed hold x as float bits, and PackedPoint.getY gives y. The point
        // is translated to the origin, rotated by a around (x, y), and translated back.
        tx.translate(-Float.intBitsToFloat((int) packed), -PackedPoint.getY(packed), 0.0);
        tx.rotate(a, x, y);
        tx.translate(Float.intBitsToFloat((int) packed), PackedPoint.getY(packed), 0.0);
        return tx;
    }

    // Selects the transform for the settings' kind.
    private static AffineTransform getTransform(LayoutSettings2 source) {
        // Null settings give a zero-angle transform. Kind 1 builds the transform from the offset
        // point and the packed end point; every other kind uses the rotation angle.
        if (source == null) {return AffineTransform.fromAngle(0.0);}
        if (source.getKind() != 1) {
            return AffineTransform.fromAngle(source.getRotation());
        }
        return AffineTransform.fromPoint(new Point3(source.getOffset().getX(), source.getOffset().getY(), source.getOffset().getZ()), source.getEndPacked());
    }

    // Creates a matrix that rotates by the given angle around the start point.
    private FloatMatrix buildMirror(float a) {
        FloatMatrix m = new FloatMatrix();
        // The start point is unpacked the same way as in buildMatrix.
        float x = Float.intBitsToFloat((int) this.source.getStartPacked());
        float y = PackedPoint.getY(this.source.getStartPacked());
        m.translate(-x, -y, 1);
        m.rotate(a, 1);
        m.translate(x, y, 1);
        return m;
    }

    private TableListener buildHeadTransform() {
        Vector3 sign;
        if (this.source.getKind() == 1) {
            // For kind 1 the axis runs from start plus offset to end, with z equal to minus the
            // offset z. For example, start (0,0), offset (1,1,2) and end (4,5) give (3,4,-2).
            sign = new Vector3(Float.intBitsToFloat((int)this.source.getEndPacked()) - (Float.intBitsToFloat((int)this.source.getStartPacked()) + this.source.getOffset().getX()), PackedPoint.getY(this.source.getEndPacked()) - (PackedPoint.getY(this.source.getStartPacked()) + this.source.getOffset().getY()), -this.source.getOffset().getZ());
        }
        else {
            float dx = 0.0f;
            float dy = 0.0f;
            if (this.source.getRotation() != 0.0f) {
                // Other kinds use half of the unit direction at pi minus the rotation, negated. A
                // rotation of 90 gives pi/2, so dx is about 0 and dy is 0.5, and the axis is
                // (0,-0.5,-1); a rotation of 0 gives (0,0,-1).
                double radians = (float)(Math.PI - MathUtil.toRadians(this.source.getRotation()));
                dx = (float)Math.cos(radians) / 2.0f;
                dy = (float)Math.sin(radians) / 2.0f;
            }
            sign = new Vector3((double)(-dx), (double)(-dy), -1.0);
        }
        // The end point is shifted by the full offset, including its z.
        Point3 endPt = new Point3(Float.intBitsToFloat((int)this.source.getEndPacked()) + this.source.getOffset().getX(), PackedPoint.getY(this.source.getEndPacked()) + this.source.getOffset().getY(), this.source.getOffset().getZ());
        return createTransform(sign, endPt);
    }

    // Returns the start point, divided by the scale when a scaled state was pushed.
    private long computeStep() {
        // When flagged, the start point is used as it is; otherwise it is mapped through bounds.
        long packed = flagged ? source.getStartPacked() : bounds.mapPackedPoint(source.getStartPacked());
        if (scaled) {
            float x = Float.intBitsToFloat((int) source.getStartPacked());
            float y = PackedPoint.getY(source.getStartPacked());
            // Each coordinate is divided by its scale unless that scale is zero. For example,
            // start (10,20) with scale (2,0) gives (5,20).
            packed = PackedPoint.pack(
                !MathUtil.isZero(bounds.getScaleX()) ? x / bounds.getScaleX() : x,
                !MathUtil.isZero(bounds.getScaleY()) ? y / bounds.getScaleY() : y);
        }
        return packed;
    }

    @Override protected final ShapeBuilder createRenderer() {
        return new StyledPath(source.getWidth(), source.getHeight());
    }

    @Override protected final void markDirty() {
        // Fill, filter and head transform are set only when width plus height is nonzero.
        if (source.getWidth() + source.getHeight() != 0.0f) {
            ((StyledPath) renderer).setModifier(createFill());
            ((StyledPath) renderer).setFilter(new PathTransformer2());
            ((StyledPath) renderer).setPipeline(buildHeadTransform());
        }
        // A negative Y scale reverses the sign of the rotation.
        float angle = bounds.getScaleY() < 0.0f ? -source.getRotationAngle() : source.getRotationAngle();
        long origin = computeStep();
        ((StyledPath) renderer).setOutline(createStroke());
        ((StyledPath) renderer).setMask(buildMatrix(origin, angle, source.getPivotX(), source.getPivotY()));
        Document[] vertices = ((StyledPath) renderer).toVertices(getTransform(source), source.getSampleCount(), source.getFlatness());
        if (vertices != null) {
            // Undo the rotation applied in applyMirror once per pending mirror.
            if (mirrored && mirrorPending) {
                FloatMatrix mirror = buildMirror(source.getMirrorAngle());
                for (int i = 0; i < vertices.length; i++) {
                    ((PathElement) vertices[i]).applyTransform(mirror);
                }
                mirrorPending = false;
            }
            stateHead.applyTo(vertices);
        }
        // bounds is reset after each rebuild, before the superclass marks itself dirty.
        bounds.reset();
        super.markDirty();
    }

    protected abstract PathTransformer createFill();

    protected abstract ShapeRenderer3 createStroke();

    protected abstract TableListener createTransform(Vector3 axis, Point3 pt);

    // Pushes a new state entry after the current one.
    @Override public final void beginOptions(Options state) {
        if (stateHead == null) {
            // The chain starts at outputNode on the first push. scaled is set here and
            // cleared in endOptions.
            stateHead = outputNode;
        }
        Options pushed = new Options();
        if (state.isEnabled()) {
            // Only an enabled state switches scaling on.
            scaled = true;
        }
        stateHead.setNext(pushed);
        stateHead = pushed;
        // The new entry takes the current value of the state being pushed.
        pushed.setCurrent(state.getCurrent());
        super.beginOptions(state);
    }

    // Pops back to the previous state entry.
    @Override public final void endOptions(Options state) {
        super.endOptions(state);
        if (state.isEnabled()) {
            scaled = false;
        }
        // Moves the head back one entry. Each endOptions must match an earlier beginOptions for
        // the same state so that scaled is cleared correctly.
        stateHead = (Options) stateHead.getPrevious();
    }

    @Override public final void visitPathElement(PathElement vertex) {
        if (mirrored) {
            // Each element is rotated by the negative mirror angle around the start point, and the
            // pending flag tells markDirty to rotate the output back.
            vertex.applyTransform(buildMirror(-source.getMirrorAngle()));
            mirrorPending = true;
        }
        super.visitPathElement(vertex);
    }
}
