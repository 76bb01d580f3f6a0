/*
 * Models one slice of an extruded pie laid on an ellipse: a top face on bounds, with a side wall
 * and two cut faces reaching thickness units down in y. The constructors store the slice's angles
 * as ellipse parameter angles. initGeometry then converts them to true directions, picks brushes
 * by colour style and derives the rim points and cut faces. draw paints wall pieces split at 0,
 * 180 and 360 degrees and the cut faces, in an order set by the angles, while drawSector and
 * drawSectorFill paint the top and bottom faces. split, rotated and clone build new slices from
 * the same bounds, colours and owner, and dispose releases brushes and faces once.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;


import app.font.cff.FillStyle;

class PieSlice implements ImageAccess
{
    /**
     * Chart item style: when set, its fill can supply a gradient brush and its border decides
     * whether outlines are drawn; drawSegment reads it, so it must be set before wall pieces are
     * drawn.
     */
    private ItemStyle owner;
    protected FillStyle surface;
    /**
     * Start and sweep as ellipse parameter angles in degrees, as passed to the constructors;
     * pointOnEllipse takes these, and clone and rotated rebuild slices from them.
     */
    private float startDegrees;
    private float sweepDegrees;
    /**
     * The same angles as true directions from center, derived by fromEllipticalAngle in
     * initGeometry; the wall pieces, bounding box, brushes and draw order are all decided on
     * these.
     */
    protected float startAngle;
    protected float sweepAngle;
    /**
     * Center of the top face; centerOffset is the same point moved thickness units down in y, the
     * center of the bottom face.
     */
    protected Point center;
    protected Point centerOffset;
    protected float thickness;
    /**
     * Rim points where the slice starts and ends; each inner point is its outer point plus
     * thickness in y, and the four feed the two cut faces.
     */
    protected Point startOuter;
    protected Point startInner;
    protected Point endOuter;
    protected Point endInner;
    /**
     * Rectangle holding the top ellipse; its width and height are also the ellipse's two
     * diameters.
     */
    protected Rect3 bounds;
    private Color2 color;
    private int colorStyle;
    private int styleIndex;
    /**
     * Degrees subtracted from each cut face's angle before shading in colour style 2; set to 20 in
     * the static block.
     */
    private static float shadeAngleOffset;
    private String label;
    /**
     * Brushes chosen by initBrushes: fillBrush for the top face, shadowPaint and fillBrush for the
     * wall pieces, leftBrush and rightBrush for the cut faces, and shadowBrush a 0.3 shade of the
     * colour.
     */
    protected ImageResource fillBrush;
    protected ImageResource shadowPaint;
    protected ImageResource leftBrush;
    protected ImageResource rightBrush;
    protected ImageResource shadowBrush;
    /**
     * Set by dispose(boolean), so a later call from dispose() or finalize releases nothing again.
     */
    private boolean disposed;
    /**
     * Shaded faces closing the slice at each cut; SliceEdgeShading.EMPTY when buildEdges is told
     * to omit one, as split does at the shared cut.
     */
    protected SliceEdgeShading endEdge;
    protected SliceEdgeShading startEdge;
    
    /**
     * Base state for the public constructors: transparent colour, style 0, no brushes, no owner
     * and empty cut faces until initGeometry runs.
     */
    protected PieSlice() {
        this.color = Color2.TRANSPARENT;
        this.colorStyle = 0;
        this.styleIndex = 0;
        this.fillBrush = null;
        this.shadowPaint = null;
        this.leftBrush = null;
        this.rightBrush = null;
        this.shadowBrush = null;
        this.surface = null;
        this.endEdge = (this.startEdge = SliceEdgeShading.EMPTY);
        this.disposed = false;
        this.owner = null;
    }
    
    /**
     * n, n2, n3 and n4 are the x, y, width and height of the ellipse. The angles, colour and style
     * are stored before initGeometry because it derives the brushes and points from them.
     */
    public PieSlice(final float n, final float n2, final float n3, final float n4, final float thickness, final float startDegrees, final float sweepDegrees, final Color2 color, final int colorStyle, final int n5) {
        this();
        this.startDegrees = startDegrees;
        this.sweepDegrees = sweepDegrees;
        this.color = color;
        this.colorStyle = colorStyle;
        this.styleIndex = n5;
        Color2 lineColor = outlineColor(n5, color);
        (this.surface = new FillStyle(lineColor)).setMode(2);
        this.initGeometry(n, n2, n3, n4, thickness);
    }
    
    /**
     * Same slice with the outline pen's width set; if an owner is given through the next
     * constructor, that pen is later replaced.
     */
    public PieSlice(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final Color2 color2, final int n8, final int n9, final float width) {
        this(n, n2, n3, n4, n5, n6, n7, color2, n8, n9);
        this.surface.setWidth(width);
    }
    
    /**
     * A non-null owner replaces surface with the owner's border paint, so the width passed in only
     * takes effect when owner is null.
     */
    public PieSlice(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final float n7, final Color2 color2, final int n8, final int n9, final float width, final ItemStyle owner) {
        this(n, n2, n3, n4, n5, n6, n7, color2, n8, n9, width);
        this.owner = owner;
        if (this.owner != null) {
            this.surface = owner.getBorder().buildPaint(new Path2());
        }
    }
    
    /**
     * Takes the ellipse as a Rect3, with n the thickness and n2 and n3 the start and sweep
     * parameter angles; split, rotated and clone use it, so their slices get the default outline
     * width.
     */
    public PieSlice(final Rect3 rect3, final float n, final float n2, final float n3, final Color2 color2, final int n4, final int n5) {
        this(rect3.getX(), rect3.getY(), rect3.getWidth(), rect3.getHeight(), n, n2, n3, color2, n4, n5);
    }
    
    /**
     * Order matters here: startAngle and sweepAngle are set before initBrushes, whose style 2
     * reads them, and the points are set before updateEdges, which builds the faces from them.
     */
    private void initGeometry(final float n, final float n2, final float n3, final float n4, final float thickness) {
        this.bounds = new Rect3(n, n2, n3, n4);
        this.thickness = thickness;
        // Example with bounds 200 by 100 and startDegrees 45: atan2(100 sin 45, 200 cos 45) gives
        // startAngle of about 26.57, the true direction of the rim point offset (70.7, 35.4) from
        // the center.
        this.startAngle = this.fromEllipticalAngle(this.startDegrees);
        this.sweepAngle = this.sweepDegrees;
        // A sweep that is a multiple of 180 is kept as given: on an ellipse a half turn of the
        // parameter is also a half turn of direction, and converting 360 would yield 0.
        if (this.sweepAngle % 180.0f != 0.0f) {
            this.sweepAngle = this.fromEllipticalAngle(this.startDegrees + this.sweepDegrees) - this.startAngle;
        }
        // A converted sweep that wraps past 0 comes out negative. With the 200 by 100 ellipse,
        // start 300 and sweep 90 give about 16.1 minus 319.1, so the sweep becomes about 57.
        if (this.sweepAngle < 0.0f) {
            this.sweepAngle += 360.0f;
        }
        this.initBrushes(this.color, this.colorStyle);
        // n5 and n6 form the center, and the semi-axes are half the width and half the height.
        final float n5 = n + n3 / 2.0f;
        final float n6 = n2 + n4 / 2.0f;
        this.center = new Point(n5, n6);
        this.centerOffset = new Point(n5, n6 + thickness);
        this.startOuter = this.pointOnEllipse(n5, n6, n3 / 2.0f, n4 / 2.0f, this.startDegrees);
        this.startInner = new Point(this.startOuter.getX(), this.startOuter.getY() + thickness);
        this.endOuter = this.pointOnEllipse(n5, n6, n3 / 2.0f, n4 / 2.0f, this.startDegrees + this.sweepDegrees);
        this.endInner = new Point(this.endOuter.getX(), this.endOuter.getY() + thickness);
        this.updateEdges();
    }
    
    /**
     * Builds both cut faces from the current points; split later replaces one of them on each
     * half.
     */
    private void updateEdges() {
        this.buildEdges(true, true);
    }
    
    // Side-wall segments of the slice that lie between 0 and 180 degrees.
    private SweepSegment[] buildFrontSegments() {
        final ArrayList list = new ArrayList();
        // Only a slice with a sweep that starts below 180 or wraps past 360 touches the 0 to 180
        // range; any other slice yields an empty array.
        if (this.sweepAngle != 0.0f && (this.startAngle < 180.0f || this.startAngle + this.sweepAngle > 360.0f)) {
            if (this.getStartAngle() < 180.0f) {
                final float startAngle = this.startAngle;
                final Point point = new Point(this.startOuter.getX(), this.startOuter.getY());
                float endAngle = this.getEndAngle();
                final Point point2 = new Point(this.endOuter.getX(), this.endOuter.getY());
                // A piece running past 180 is clipped there and ends at the ellipse's left point
                // (bounds x, center y). For example, start 100 with sweep 120 gives a piece from
                // 100 to 180.
                if (this.startAngle + this.sweepAngle > 180.0f) {
                    point2.setX(this.bounds.getX());
                    point2.setY(this.center.getY());
                    endAngle = 180.0f;
                }
                ListUtil.add(list, new SweepSegment(startAngle, endAngle, point, point2));
            }
            // A slice wrapping past 360 gets a second piece from 0, starting at the ellipse's
            // right point, up to getEndAngle clipped at 180. Start 300 with sweep 120 gives one
            // piece from 0 to 60.
            if (this.startAngle + this.sweepAngle > 360.0f) {
                final Point point3 = new Point(this.bounds.getRight(), this.center.getY());
                float endAngle2 = this.getEndAngle();
                final Point point4 = new Point(this.endOuter.getX(), this.endOuter.getY());
                if (endAngle2 > 180.0f) {
                    endAngle2 = 180.0f;
                    point4.setX(this.bounds.getLeft());
                    point4.setY(this.center.getY());
                }
                ListUtil.add(list, new SweepSegment(0.0f, endAngle2, point3, point4));
            }
        }
        return (SweepSegment[]) ListUtil.toArray(list, SweepSegment.class);
    }
    
    // Side-wall segments of the slice that lie between 180 and 360 degrees.
    private SweepSegment[] buildBackSegments() {
        final ArrayList list = new ArrayList();
        if (this.sweepAngle != 0.0f) {
            if (this.startAngle < 0.0f || this.startAngle + this.sweepAngle > 180.0f) {
                // The piece runs from the start, raised to 180 at the left point, to the end,
                // capped at 360 at the right point. Start 100 with sweep 250 gives one piece from
                // 180 to 350.
                if (this.sweepAngle + this.startAngle > 180.0f) {
                    float startAngle = this.startAngle;
                    final Point point = new Point(this.startOuter.getX(), this.startOuter.getY());
                    float n = this.startAngle + this.sweepAngle;
                    final Point point2 = new Point(this.endOuter.getX(), this.endOuter.getY());
                    if (startAngle < 180.0f) {
                        startAngle = 180.0f;
                        point.setX(this.bounds.getLeft());
                        point.setY(this.center.getY());
                    }
                    if (n > 360.0f) {
                        n = 360.0f;
                        point2.setX(this.bounds.getRight());
                        point2.setY(this.center.getY());
                    }
                    ListUtil.add(list, new SweepSegment(startAngle, n, point, point2));
                    // A slice that starts below 360 and ends past 540 reaches the 180 to 360 half
                    // a second time. Start 200 with sweep 350 adds a piece from 180 to 190 after
                    // the one from 200 to 360.
                    if (this.startAngle < 360.0f && this.startAngle + this.sweepAngle > 540.0f) {
                        final Point point3 = new Point(this.bounds.getLeft(), this.center.getY());
                        final float endAngle = this.getEndAngle();
                        final Point point4 = new Point(this.endOuter.getX(), this.endOuter.getY());
                        ListUtil.add(list, new SweepSegment(180.0f, endAngle, point3, point4));
                    }
                }
            }
        }
        return (SweepSegment[]) ListUtil.toArray(list, SweepSegment.class);
    }
    
    /**
     * b and b2 choose whether the start and end faces are built or left EMPTY; the last argument
     * given to each face is false only when the slice spans exactly 180 degrees.
     */
    private void buildEdges(final boolean b, final boolean b2) {
        if (b) {
            this.startEdge = new SliceEdgeShading(this.center, this.startOuter, this.startInner, this.centerOffset, this.sweepAngle != 180.0f);
        }
        else {
            this.startEdge = SliceEdgeShading.EMPTY;
        }
        if (b2) {
            this.endEdge = new SliceEdgeShading(this.center, this.endOuter, this.endInner, this.centerOffset, this.sweepAngle != 180.0f);
        }
        else {
            this.endEdge = SliceEdgeShading.EMPTY;
        }
    }
    
    /**
     * Outline of one wall piece from angle n to n2: the top arc, down by thickness at point2, the
     * bottom arc back on the shifted ellipse, then up at point. point and point2 must be the rim
     * points at n and n2, or the lines miss the arc ends.
     */
    private Path2 buildPath(final float n, final float n2, final Point point, final Point point2) {
        final Path2 path2 = new Path2();
        path2.addArc(this.bounds, n, n2 - n);
        path2.addLine(point2.getX(), point2.getY(), point2.getX(), point2.getY() + this.thickness);
        path2.addArc(this.bounds.getX(), this.bounds.getY() + this.thickness, this.bounds.getWidth(), this.bounds.getHeight(), n2, n - n2);
        path2.addLine(point.getX(), point.getY() + this.thickness, point.getX(), point.getY());
        path2.closeFigure();
        return path2;
    }
    
    /** The angle halfway through the slice: its start angle plus half its sweep. */
    public float getCenterAngle() {
        return this.startAngle + this.sweepAngle / 2.0f;
    }

    public float getSweepAngle() {
        return this.sweepAngle;
    }
    
    /**
     * Starts from a zero-size box at startOuter and grows it to each extreme of the ellipse that
     * the slice passes, then to its six key points.
     */
    Rect3 computeBoundingBox() {
        Rect3 v = new Rect3(this.startOuter.getX(), this.startOuter.getY(), 0.0f, 0.0f);
        // The right extreme (angle 0) counts when the slice starts at 0 or reaches 360. The later
        // tests also check the same direction one turn on (450, 540, 630), which a wrapping slice
        // can reach.
        if (this.startAngle == 0.0f || this.startAngle + this.sweepAngle >= 360.0f) {
            // BoundsUtil gets the box in a one-element array, and the result is read back from
            // that array.
            final Rect3[] box = { v };
            BoundsUtil.includeX(box, this.bounds.getRight());
            v = box[0];
        }
        // Angle 90 is the lowest point of the ellipse, because pointOnEllipse adds the sine to y,
        // so the box goes down to the bottom plus thickness to take in the wall. Start 300 with
        // sweep 160 ends at 460, past 450, so this test holds.
        if ((this.startAngle <= 90.0f && this.sweepAngle + this.startAngle >= 90.0f) || this.startAngle + this.sweepAngle >= 450.0f) {
            final Rect3[] box = { v };
            BoundsUtil.includeY(box, this.bounds.getBottom() + this.getThickness());
            v = box[0];
        }
        if ((this.startAngle <= 180.0f && this.sweepAngle + this.startAngle >= 180.0f) || this.startAngle + this.sweepAngle >= 540.0f) {
            final Rect3[] box = { v };
            BoundsUtil.includeX(box, this.bounds.getLeft());
            v = box[0];
        }
        if ((this.startAngle <= 270.0f && this.sweepAngle + this.startAngle >= 270.0f) || this.startAngle + this.sweepAngle >= 630.0f) {
            final Rect3[] box = { v };
            BoundsUtil.includeY(box, this.bounds.getTop());
            v = box[0];
        }
        // These points add the center, the bottom center and the cut faces' corners, which the arc
        // extremes alone do not cover.
        final Rect3[] box = { v };
        BoundsUtil.includePoint(box, this.center);
        BoundsUtil.includePoint(box, this.centerOffset);
        BoundsUtil.includePoint(box, this.startOuter);
        BoundsUtil.includePoint(box, this.startInner);
        BoundsUtil.includePoint(box, this.endOuter);
        BoundsUtil.includePoint(box, this.endInner);
        return box[0];
    }
    
    ItemStyle getOwner() {
        return this.owner;
    }
    
    /**
     * Does the same work as the constructors' last step: angles, brushes, points and both faces
     * are rebuilt from the stored parameter angles.
     */
    void setGeometry(final float n, final float n2, final float n3, final float n4, final float n5) {
        this.initGeometry(n, n2, n3, n4, n5);
    }
    
    /**
     * Inverse of fromEllipticalAngle: turns a true direction into a parameter angle in 0 to 360,
     * scaling the sine by width and the cosine by height. With bounds 200 by 100, 26.57 gives back
     * 45.
     */
    protected float toEllipticalAngle(final float n) {
        final float n2 = (float)(Math.atan2(this.bounds.getWidth() * Math.sin(Math.PI * n / 180.0), this.bounds.getHeight() * Math.cos(Math.PI * n / 180.0)) * 180.0 / 3.141592653589793);
        return (n2 < 0.0f) ? (n2 + 360.0f) : n2;
    }
    
    /**
     * Needs startAngle and sweepAngle already set. Style 0 halves each channel, so (200, 100, 50)
     * becomes (100, 50, 25), and style 1 uses a -0.3 shade; in both, shadowPaint, leftBrush and
     * rightBrush are one object. Any other style leaves those three fields unchanged.
     */
    protected void initBrushes(final Color2 color2, final int n) {
        this.fillBrush = new ColorFill(color2);
        this.shadowBrush = new ColorFill(ColorShades.shade(color2, 0.3f));
        switch (n) {
            case 0: {
                this.shadowPaint = new ColorFill(Color2.rgb((color2.getRed() & 0xFF) / 2, (color2.getGreen() & 0xFF) / 2, (color2.getBlue() & 0xFF) / 2));
                final ImageResource rightBrush = this.shadowPaint;
                this.leftBrush = rightBrush;
                this.rightBrush = rightBrush;
                break;
            }
            case 1: {
                this.shadowPaint = new ColorFill(ColorShades.shade(color2, -0.3f));
                final ImageResource rightBrush2 = this.shadowPaint;
                this.leftBrush = rightBrush2;
                this.rightBrush = rightBrush2;
                break;
            }
            case 2: {
                // Style 2 shades each cut face by its direction: the start face's angle turned by
                // 180, and the end angle, each less shadeAngleOffset and raised by 360 if
                // negative. startAngle 30 gives 30 - 180 - 20 = -170, so 190.
                final double leftAngle = this.startAngle - 180.0f - PieSlice.shadeAngleOffset;
                this.leftBrush = this.createShadowBrush(color2, leftAngle < 0.0 ? leftAngle + 360.0 : leftAngle);
                final double rightAngle = this.startAngle + this.sweepAngle - PieSlice.shadeAngleOffset;
                this.rightBrush = this.createShadowBrush(color2, rightAngle < 0.0 ? rightAngle + 360.0 : rightAngle);
                this.shadowPaint = this.createGradientBrush(color2);
                break;
            }
        }
    }
    
    protected void disposeBrushes() {
        this.fillBrush.dispose();
        this.leftBrush.dispose();
        this.rightBrush.dispose();
        this.shadowPaint.dispose();
        this.shadowBrush.dispose();
    }
    
    /**
     * n scales the semi-axes as a fraction of width and height, so 0.5 lands on the rim and 0.25
     * halfway in; n2 adds degrees. array[0] receives the angle used, reduced to 0 to 360 after the
     * point is computed.
     */
    public Point pointAtRadius(final float n, final int n2, final float[] array) {
        Point.empty();
        // For 180 degrees or more, the midpoint of the chord from startOuter to endOuter gives no
        // usable direction (at exactly 180 it is the center itself), so the angle is half the
        // sweep past the start's parameter angle.
        if (this.getSweepAngle() >= 180.0f) {
            array[0] = this.toEllipticalAngle(this.getStartAngle()) + this.getSweepAngle() / 2.0f;
            array[0] += n2;
            final Point pointOnEllipse = this.pointOnEllipse(this.center.getX(), this.center.getY(), this.bounds.getWidth() * n, this.bounds.getHeight() * n, array[0]);
            array[0] %= 360.0f;
            if (array[0] < 0.0f) {
                array[0] += 360.0f;
            }
            return pointOnEllipse;
        }
        // For smaller slices, the direction from the center to the chord midpoint lies inside the
        // slice and is turned into a parameter angle for pointOnEllipse.
        final float n3 = (this.startOuter.getX() + this.endOuter.getX()) / 2.0f;
        array[0] = this.toEllipticalAngle((float)(Math.atan2((this.startOuter.getY() + this.endOuter.getY()) / 2.0f - this.center.getY(), n3 - this.center.getX()) * 180.0 / 3.141592653589793));
        array[0] += n2;
        final Point pointOnEllipse2 = this.pointOnEllipse(this.center.getX(), this.center.getY(), this.bounds.getWidth() * n, this.bounds.getHeight() * n, array[0]);
        array[0] %= 360.0f;
        if (array[0] < 0.0f) {
            array[0] += 360.0f;
        }
        return pointOnEllipse2;
    }
    
    /**
     * Paints endEdge, with fillBrush when getEndAngle is strictly between 90 and 270 and with
     * rightBrush otherwise; draw decides when this runs.
     */
    void drawStartEdge(final Canvas2 canvas2) {
        if (this.endEdge != null) {
            if (this.getEndAngle() > 90.0f && this.getEndAngle() < 270.0f) {
                this.endEdge.draw(canvas2, this.surface, this.fillBrush, this.owner);
            }
            else {
                this.endEdge.draw(canvas2, this.surface, this.rightBrush, this.owner);
            }
        }
    }
    
    /**
     * Later paint covers earlier paint: the pieces from buildBackSegments (180 to 360) go first,
     * then both cut faces, then the pieces from buildFrontSegments (0 to 180).
     */
    void draw(final Canvas2 canvas2) {
        this.drawFrontSegments(canvas2);
        // When the start is strictly between 90 and 270, endEdge is painted before startEdge;
        // otherwise startEdge comes first and endEdge lands on top.
        if (this.getStartAngle() > 90.0f && this.getStartAngle() < 270.0f) {
            this.drawStartEdge(canvas2);
            this.drawEndEdge(canvas2);
        }
        else {
            this.drawEndEdge(canvas2);
            this.drawStartEdge(canvas2);
        }
        this.drawBackSegments(canvas2);
    }
    
    /**
     * For example, start 300 with sweep 120 ends at 420, which is reported as 60.
     */
    public float getEndAngle() {
        return (this.startAngle + this.sweepAngle) % 360.0f;
    }
    
    /**
     * A gradient fill on the owner replaces the brush with one sized to this path. Fill type 0
     * skips the fill, and a hidden border skips the outline; both checks read owner, so one must
     * be set.
     */
    protected void drawSegment(final Canvas2 canvas2, final FillStyle fillStyle, ImageResource brush, final float n, final float n2, final Point point, final Point point2) {
        final Path2 buildPath = this.buildPath(n, n2, point, point2);
        if (this.owner != null && this.owner.getFill().isGradient()) {
            brush = this.owner.getFill().createBrush(Geometry.getBounds(buildPath));
        }
        if (this.owner.getFill().getFillType() != 0) {
            canvas2.fillPath(brush, buildPath);
        }
        if (this.owner.getBorder().isVisible()) {
            canvas2.drawPath(fillStyle, buildPath);
        }
    }
    
    void drawBackSegments(final Canvas2 canvas2) {
        // Paints the 0 to 180 pieces from buildFrontSegments with shadowPaint; draw calls this
        // last, so these cover the faces.
        for (final SweepSegment sweepSegment : this.buildFrontSegments()) {
            this.drawSegment(canvas2, this.surface, this.shadowPaint, sweepSegment.getStart(), sweepSegment.getEnd(), sweepSegment.getStartPoint(), sweepSegment.getEndPoint());
        }
    }
    
    /**
     * Only stores the owner: unlike the twelve-argument constructor, it keeps the current surface
     * rather than taking the owner's border paint.
     */
    void setOwner(final ItemStyle owner) {
        this.owner = owner;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    @Override
    protected void finalize() {
        // dispose(false) releases nothing and only marks the slice disposed.
        this.dispose(false);
    }
    
    /**
     * When b is true, this frees the outline pen, the brushes and both faces. Either way disposed
     * is set, so only the first call has any effect.
     */
    protected void dispose(final boolean b) {
        if (!this.disposed) {
            if (b) {
                this.surface.dispose();
                this.disposeBrushes();
                this.startEdge.release();
                this.endEdge.release();
            }
            this.disposed = true;
        }
    }
    
    /**
     * Cuts the slice at true direction n; if n is the start or end, one clone comes back.
     * Otherwise the halves are rebuilt from parameter angles through toEllipticalAngle, and the
     * first keeps only its start face and the second only its end face. On a circle with start
     * 300, sweep 120 and n 0, the halves sweep (0 - 300 + 360) % 360 = 60 and 60 - 0 = 60.
     */
    PieSlice[] split(final float n) {
        if (this.getStartAngle() == n || this.getEndAngle() == n) {
            return new PieSlice[] { (PieSlice)this.clone() };
        }
        final float ellipticalN = this.toEllipticalAngle(n);
        final float ellipticalAngle = this.toEllipticalAngle(this.getStartAngle());
        final PieSlice pieSlice = new PieSlice(this.getBounds(), this.getThickness(), ellipticalAngle, (ellipticalN - ellipticalAngle + 360.0f) % 360.0f, this.color, this.colorStyle, this.styleIndex);
        pieSlice.setOwner(this.owner);
        pieSlice.buildEdges(true, false);
        final float n2 = this.toEllipticalAngle(this.getEndAngle()) - ellipticalN;
        final PieSlice pieSlice2 = new PieSlice(this.getBounds(), this.getThickness(), ellipticalN, n2, this.color, this.colorStyle, this.styleIndex);
        pieSlice2.setOwner(this.owner);
        pieSlice2.buildEdges(false, true);
        return new PieSlice[] { pieSlice, pieSlice2 };
    }
    
    /**
     * Paints the 180 to 360 pieces from buildBackSegments with fillBrush; draw calls this first.
     */
    void drawFrontSegments(final Canvas2 canvas2) {
        for (final SweepSegment sweepSegment : this.buildBackSegments()) {
            this.drawSegment(canvas2, this.surface, this.fillBrush, sweepSegment.getStart(), sweepSegment.getEnd(), sweepSegment.getStartPoint(), sweepSegment.getEndPoint());
        }
    }
    
    public void setLabel(final String label) {
        this.label = label;
    }
    
    /**
     * Same as pointAtRadius with no added degrees: n scales the semi-axes, and array[0] receives
     * the angle in 0 to 360.
     */
    public Point getPointOnEdge(final float n, final float[] array) {
        Point.empty();
        if (this.getSweepAngle() >= 180.0f) {
            array[0] = this.toEllipticalAngle(this.getStartAngle()) + this.getSweepAngle() / 2.0f;
            final Point pointOnEllipse = this.pointOnEllipse(this.center.getX(), this.center.getY(), this.bounds.getWidth() * n, this.bounds.getHeight() * n, array[0]);
            array[0] %= 360.0f;
            if (array[0] < 0.0f) {
                array[0] += 360.0f;
            }
            return pointOnEllipse;
        }
        final float n2 = (this.startOuter.getX() + this.endOuter.getX()) / 2.0f;
        array[0] = this.toEllipticalAngle((float)(Math.atan2((this.startOuter.getY() + this.endOuter.getY()) / 2.0f - this.center.getY(), n2 - this.center.getX()) * 180.0 / 3.141592653589793));
        final Point pointOnEllipse2 = this.pointOnEllipse(this.center.getX(), this.center.getY(), this.bounds.getWidth() * n, this.bounds.getHeight() * n, array[0]);
        array[0] %= 360.0f;
        if (array[0] < 0.0f) {
            array[0] += 360.0f;
        }
        return pointOnEllipse2;
    }
    
    Rect3 getBounds() {
        return this.bounds;
    }
    
    @Override
    public void dispose() {
        // After this, the dispose(false) call in finalize finds disposed set and does nothing.
        this.dispose(true);
        ViewUtil.suppressFinalize(this);
    }
    
    public float getStartAngle() {
        return this.startAngle;
    }
    
    /**
     * Turns a parameter angle into the true direction of that rim point from the center, in 0 to
     * 360, scaling the sine by height and the cosine by width, as the point's offsets are.
     */
    protected float fromEllipticalAngle(final float n) {
        final float n2 = (float)(Math.atan2(this.bounds.getHeight() * Math.sin(Math.PI * n / 180.0), this.bounds.getWidth() * Math.cos(Math.PI * n / 180.0)) * 180.0 / 3.141592653589793);
        return (n2 < 0.0f) ? (n2 + 360.0f) : n2;
    }
    
    protected ImageResource createGradientBrush(final Color2 color2) {
        final GradientStops gradientStops = new GradientStops();
        // Three stops across bounds: a -0.15 shade at 0, the colour itself at 0.1 and a -0.3 shade
        // at 1.
        gradientStops.setColors(new Color2[] { ColorShades.shade(color2, -0.15f), color2, ColorShades.shade(color2, -0.3f) });
        gradientStops.setPositions(new float[] { 0.0f, 0.1f, 1.0f });
        final LinearGradient2 linearGradient2 = new LinearGradient2(this.bounds, Color2.startColor(), Color2.endColor(), 0);
        linearGradient2.setStops(gradientStops);
        return linearGradient2;
    }
    
    /**
     * n and n2 are the center, n3 and n4 the semi-axes, and n5 the parameter angle in degrees.
     * Center (100, 50) with semi-axes (100, 50) at angle 90 gives (100, 100), the lowest point.
     */
    protected Point pointOnEllipse(final float n, final float n2, final float n3, final float n4, final float n5) {
        return new Point(n + (float)(n3 * Math.cos(Math.PI * n5 / 180.0)), n2 + (float)(n4 * Math.sin(Math.PI * n5 / 180.0)));
    }
    
    /**
     * Paints startEdge, with leftBrush when the start angle is strictly between 90 and 270 and
     * with fillBrush otherwise.
     */
    void drawEndEdge(final Canvas2 canvas2) {
        if (this.startEdge != null) {
            if (this.getStartAngle() > 90.0f && this.getStartAngle() < 270.0f) {
                this.startEdge.draw(canvas2, this.surface, this.leftBrush, this.owner);
            }
            else {
                this.startEdge.draw(canvas2, this.surface, this.fillBrush, this.owner);
            }
        }
    }
    
    /**
     * Bottom face: the pie is laid on bounds moved down by thickness, filled with the owner's
     * gradient when it has one, and always outlined with surface.
     */
    void drawSectorFill(final Canvas2 canvas2) {
        final ImageResource brush = this.fillBrush;
        final FillStyle fillStyle = this.surface;
        final Path2 path2 = new Path2();
        path2.addPie(this.bounds.getX(), this.bounds.getY() + this.thickness, this.bounds.getWidth(), this.bounds.getHeight(), this.startAngle, this.sweepAngle);
        final ImageResource imageResource = (this.owner != null && this.owner.getFill().isGradient()) ? this.owner.getFill().createBrush(Geometry.getBounds(path2)) : brush;
        canvas2.fillPath(imageResource, path2);
        canvas2.drawPath(fillStyle, path2);
    }
    
    /**
     * The outline colour of a slice drawn with chart style styleIndex: without a style (0) the
     * slice colour itself, so that slices meet without a seam; with a style a quarter darker shade
     * of it, the automatic line colour of a filled shape.
     */
    private static Color2 outlineColor(int styleIndex, Color2 color) {
        return styleIndex == 0 ? color : ColorShades.shade(color, -0.25f);
    }

    float getThickness() {
        return this.thickness;
    }
    
    /**
     * The shade is -0.3 times (1 - 0.8 cos n): -0.06 at 0 degrees, -0.30 at 90 and -0.54 at 180,
     * while the 190 from the style 2 example gives about -0.536.
     */
    protected ImageResource createShadowBrush(final Color2 color2, final double n) {
        return new ColorFill(ColorShades.shade(color2, -(float)((1.0 - Math.cos(Math.PI * n / 180.0) * 0.8) * 0.30000001192092896)));
    }
    
    /**
     * Top face on bounds itself, filled the same way as drawSectorFill; it is outlined with
     * surface only when that pen's colour is not fully transparent.
     */
    void drawSector(final Canvas2 canvas2) {
        final ImageResource brush = this.fillBrush;
        final FillStyle fillStyle = this.surface;
        final Path2 path2 = new Path2();
        path2.addPie(this.bounds.getX(), this.bounds.getY(), this.bounds.getWidth(), this.bounds.getHeight(), this.startAngle, this.sweepAngle);
        final ImageResource imageResource = (this.owner != null && this.owner.getFill().isGradient()) ? this.owner.getFill().createBrush(Geometry.getBounds(path2)) : brush;
        canvas2.fillPath(imageResource, path2);
        if (fillStyle.getColor().getAlpha() != 0) {
            canvas2.drawPath(fillStyle, path2);
            return;
        }
        // Outline with a one-unit pen made from the fill brush.
        final FillStyle fillStyle2 = new FillStyle(imageResource, 1.0f);
        // The temporary pen is disposed in finally even when drawing throws, while surface stays
        // with the slice.
        try {
            canvas2.drawPath(fillStyle2, path2);
        }
        finally {
            fillStyle2.dispose();
        }
    }
    
    /**
     * A copy of the slice turned by angle degrees: the same bounds, thickness, sweep, colour and
     * owner, its start moved by angle (kept within 0 to 360).
     */
    PieSlice rotated(final float angle) {
        // Rotation works on the parameter angle: startDegrees 350 turned by 30 gives 20, and 10
        // turned by -40 gives -30, which becomes 330.
        float start = (this.startDegrees + angle) % 360.0f;
        if (start < 0.0f) {
            start += 360.0f;
        }
        final PieSlice pieSlice = new PieSlice(this.getBounds(), this.getThickness(), start, this.sweepDegrees, this.color, this.colorStyle, this.styleIndex);
        pieSlice.setOwner(this.getOwner());
        return pieSlice;
    }

    /**
     * Rebuilt from the stored parameter angles, colour and style, so the outline pen gets the
     * default width and surface is not taken from the owner's border.
     */
    public Object clone() {
        final PieSlice pieSlice = new PieSlice(this.getBounds(), this.getThickness(), this.startDegrees, this.sweepDegrees, this.color, this.colorStyle, this.styleIndex);
        pieSlice.setOwner(this.getOwner());
        return pieSlice;
    }
    
    static {
        PieSlice.shadeAngleOffset = 20.0f;
    }
}
