/*
 * Builds a tree of drawing elements from drawing commands using a stack of Options states. Each
 * pushed state becomes a child of the one below, and every shape or text element is added to the
 * top state. Setters hold the current paints, pattern bytes, line width, font, text scale and
 * corner radius, which the shape methods read when building elements. emitFill then applies the
 * requested painting mode. Points are packed into a long, with X as float bits in the low 32 bits
 * and Y read through PackedPoint.getY.
 */
package app.core;

final class ContentWriter2 {
    private byte[] strokeData;
    /**
     * Only stored and returned; none of the drawing methods read it.
     */
    private Rectangle textColor;
    private Color2 fillPaint;
    private Color2 strokePaint;
    private IntKeyDictionary<String> fontNames;
    private String fontName;
    private int fontSize;
    private long textScale;
    /**
     * Packed X and Y radii of rounded-rectangle corners; zero makes drawRoundedRect draw a plain
     * rectangle.
     */
    private long cornerRadius;
    /**
     * Endpoint of the last moveTo, used as the start point by lineTo and moveRelative.
     */
    private long currentPoint;
    private long textPosition;
    private int renderMode;
    private float lineWidth;
    private byte[] fillData;
    private ReverseStack<Options> stateStack;
    private FontFactory fontFactory;
    /**
     * Last non-empty rectangle given to a shape method, reused when a later call passes an empty
     * one; it starts as Rectangle.EMPTY.
     */
    private Rectangle lastPoint;
    private ErrorListener outputSink;

    /**
     * Defaults: white fill paint, black stroke paint, line width 1, Arial at size 12, render mode
     * 0 and a text scale of 1 on both axes.
     */
    public ContentWriter2(final FontFactory fontFactory) {
        this.stateStack = new ReverseStack<Options>();
        this.textColor = Rectangle.EMPTY;
        this.fillPaint = Color2.WHITE;
        this.strokePaint = Color2.BLACK;
        this.lastPoint = this.textColor;
        this.currentPoint = 0L;
        this.textPosition = 0L;
        this.cornerRadius = 0L;
        this.lineWidth = 1.0f;
        this.fontNames = new IntKeyDictionary<String>();
        this.fontName = "Arial";
        this.fontSize = 12;
        this.renderMode = 0;
        this.textScale = PackedPoint.pack(1.0f, 1.0f);
        this.fontFactory = fontFactory;
    }

    /**
     * Links each new state to its parent, except when the stack is empty, in which case it becomes
     * the root.
     */
    private void pushState(final Options options) {
        if (this.stateStack.size() > 0) {
            this.currentState().addChild(options);
        }
        this.stateStack.push(options);
    }

    /**
     * Mode 0 sets a stroke style from the stroke pattern bytes. Modes 1 and 2 fill with the stroke
     * or fill paint. Modes 3 and 4 fill with the fill pattern, passing the two paints in opposite
     * orders. Any other mode leaves the element unpainted.
     */
    private void emitFill(final PathElement pathElement, final int mode) {
        switch (mode) {
            default: {
                break;
            }
            case 0: {
                pathElement.setState(new StrokeStyle(PatternImageFactory.create(this.strokeData, this.fillPaint, this.strokePaint), this.lineWidth));
                break;
            }
            case 1: {
                pathElement.setClip(new ColorOperator(this.strokePaint));
                break;
            }
            case 2: {
                pathElement.setClip(new ColorOperator(this.fillPaint));
                break;
            }
            case 3: {
                pathElement.setClip(PatternImageFactory.create(this.fillData, this.strokePaint, this.fillPaint));
                break;
            }
            case 4: {
                pathElement.setClip(PatternImageFactory.create(this.fillData, this.fillPaint, this.strokePaint));
                break;
            }
        }
    }

    private void popState() {
        this.stateStack.pop();
    }

    public final void setLineWidth(final float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public final void setStrokeData(final byte[] strokeData) {
        this.strokeData = strokeData;
    }

    public final void setFillData(final byte[] fillData) {
        this.fillData = fillData;
    }

    public final void setTextColor(final Rectangle textColor) {
        this.textColor = textColor;
    }

    /**
     * Pops states while the top one has a public key, then opens a new state whose transform comes
     * from the rectangle.
     */
    public final void resetState(final Rectangle rectangle) {
        while (this.currentState().getPublicKey() != null) {
            this.popState();
        }
        this.pushState(new Options());
        this.currentState().setTransform(PathSegments.fromRect(rectangle));
    }

    public final Options currentState() {
        return this.stateStack.peek();
    }

    public final long getTextPosition() {
        return this.textPosition;
    }

    public final Rectangle getTextColor() {
        return this.textColor;
    }

    /**
     * Keeps only the bottom state, so the next elements go to the root.
     */
    public final void popToBase() {
        while (this.stateStack.size() > 1) {
            this.popState();
        }
    }

    /**
     * Discards every state, including the old root, and starts a new root.
     */
    public final void resetAll() {
        this.stateStack.clear();
        this.pushState(new Options());
    }

    /**
     * Draws a line only when the line width is non-zero and the points differ. The end point
     * becomes the current point in every case, so a zero-width line still moves the pen.
     */
    public final void moveTo(final long start, final long currentPoint) {
        if (!MathUtil.isZero(this.lineWidth) && !FixedMath.pointsEqual(start, currentPoint)) {
            final PathElement line = PathElement.line(start, currentPoint);
            this.emitFill(line, 0);
            this.currentState().addChild(line);
        }
        this.currentPoint = currentPoint;
    }

    public final void setFillPaint(final Color2 fillPaint) {
        this.fillPaint = fillPaint;
    }

    public final void setStrokePaint(final Color2 strokePaint) {
        this.strokePaint = strokePaint;
    }

    public final void mapFontName(final int index, final String name) {
        this.fontNames.set(index, name);
    }

    /**
     * An empty rectangle reuses the last one, and if that is also empty, nothing is drawn. The
     * rectangle used becomes the new last one.
     */
    public final void fillRegion(Rectangle lastPoint, final int mode) {
        if (lastPoint.isEmpty()) {
            lastPoint = this.lastPoint;
        }
        lastPoint = (this.lastPoint = lastPoint);
        if (lastPoint.isEmpty()) {
            return;
        }
        final ArcPath arcPath = new ArcPath(this.lastPoint);
        final Path2 path = new Path2();
        path.add(arcPath);
        final PathElement pathElement = new PathElement();
        Lists.addAndGetIndex(pathElement.getPath().getFigures(), path);
        this.emitFill(pathElement, mode);
        this.currentState().addChild(pathElement);
    }

    /**
     * Forwards the message to the sink with level 10, and does nothing while no sink is set.
     */
    public final void log(final int code, final String message) {
        if (this.outputSink != null) {
            this.outputSink.onMessage(code, 10, message);
        }
    }

    /**
     * Each corner is a 90-degree arc inside a box the size of the packed radii, placed at its
     * corner of the rectangle. The arcs start at 180, 270, 0 and 90 degrees for top-left,
     * top-right, bottom-right and bottom-left, are added in that order, and the figure is closed.
     */
    public final void drawRoundedRect(Rectangle lastPoint, final int mode) {
        if (PackedPoint.isZero(this.cornerRadius)) {
            this.fillRect(lastPoint, mode);
            return;
        }
        if (lastPoint.isEmpty()) {
            lastPoint = this.lastPoint;
        }
        lastPoint = (this.lastPoint = lastPoint);
        if (lastPoint.isEmpty()) {
            return;
        }
        final PathElement pathElement = new PathElement();
        final Path2 path2 = new Path2();
        Lists.addAndGetIndex(pathElement.getPath().getFigures(), path2);
        // The X radius is read as float bits from the low 32 bits, and the Y radius through
        // PackedPoint.getY.
        final ArcPath element = new ArcPath(new Rectangle(lastPoint.getLeft(), lastPoint.getTop(), Float.intBitsToFloat((int)this.cornerRadius), PackedPoint.getY(this.cornerRadius)), 180.0, 90.0);
        final ArcPath element2 = new ArcPath(new Rectangle(lastPoint.getRight() - Float.intBitsToFloat((int)this.cornerRadius), lastPoint.getTop(), Float.intBitsToFloat((int)this.cornerRadius), PackedPoint.getY(this.cornerRadius)), 270.0, 90.0);
        final ArcPath element3 = new ArcPath(new Rectangle(lastPoint.getRight() - Float.intBitsToFloat((int)this.cornerRadius), lastPoint.getBottom() - PackedPoint.getY(this.cornerRadius), Float.intBitsToFloat((int)this.cornerRadius), PackedPoint.getY(this.cornerRadius)), 0.0, 90.0);
        final ArcPath element4 = new ArcPath(new Rectangle(lastPoint.getLeft(), lastPoint.getBottom() - PackedPoint.getY(this.cornerRadius), Float.intBitsToFloat((int)this.cornerRadius), PackedPoint.getY(this.cornerRadius)), 90.0, 90.0);
        path2.add(element);
        path2.add(element2);
        path2.add(element3);
        path2.add(element4);
        path2.setClosed(true);
        this.emitFill(pathElement, mode);
        this.currentState().addChild(pathElement);
    }

    public final void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }

    /**
     * An index with no mapped name keeps the current font.
     */
    public final void selectFont(final int index) {
        if (this.fontNames.get(index) != null) {
            this.fontName = this.fontNames.get(index);
        }
    }

    public final void setRenderMode(final int renderMode) {
        this.renderMode = renderMode;
    }

    public final void fillRect(Rectangle lastPoint, final int mode) {
        if (lastPoint.isEmpty()) {
            lastPoint = this.lastPoint;
        }
        lastPoint = (this.lastPoint = lastPoint);
        if (lastPoint.isEmpty()) {
            return;
        }
        final PathElement rect = PathElement.rect(this.lastPoint);
        this.emitFill(rect, mode);
        this.currentState().addChild(rect);
    }

    /**
     * Yen signs become bullets before the shape is built, and the text is painted with the stroke
     * paint rather than the fill paint.
     */
    public final void showText(final long position, final String text) {
        final String replaceChar = StringUtils2.replaceChar(text, '\u00a5', '\u2022');
        final TextShape textShape = new TextShape(this.fontFactory.createFont(this.fontName, this.fontSize, this.renderMode), new ColorOperator(this.strokePaint), position, replaceChar);
        // When either scale factor is not close to 1, a matrix moves the shape's centre to the
        // origin, scales it, and moves it back, so the text scales about its centre.
        if (!MathUtil.nearlyEqual(Float.intBitsToFloat((int)this.textScale), 1.0f) || !MathUtil.nearlyEqual(PackedPoint.getY(this.textScale), 1.0f)) {
            textShape.setCurrent(new FloatMatrix());
            textShape.getCurrent().translate(-Float.intBitsToFloat((int)textShape.getCenterPoint()), -PackedPoint.getY(textShape.getCenterPoint()), 1);
            textShape.getCurrent().scale(Float.intBitsToFloat((int)this.textScale), PackedPoint.getY(this.textScale), 1);
            textShape.getCurrent().translate(Float.intBitsToFloat((int)textShape.getCenterPoint()), PackedPoint.getY(textShape.getCenterPoint()), 1);
        }
        this.currentState().addChild(textShape);
        this.textPosition = position;
    }

    public final void drawPolygon(final long[] points, final int mode) {
        // The element gets its own array, so later changes to the caller's array do not reach it.
        final long[] copy = new long[points.length];
        for (int i = 0; i < points.length; ++i) {
            copy[i] = points[i];
        }
        final PathElement polygon = PathElement.polygon(copy, false, false);
        this.emitFill(polygon, mode);
        this.currentState().addChild(polygon);
    }

    /**
     * Offsets are whole units added to each coordinate, and the move is drawn from the given point
     * through moveTo.
     */
    public final void moveBy(final long point, final int dx, final int dy) {
        this.moveTo(point, PackedPoint.pack(Float.intBitsToFloat((int)point) + dx, PackedPoint.getY(point) + dy));
    }

    /**
     * The image sink renders its bytes with this writer, and the bytes are placed as a stream
     * object at the style's position and size.
     */
    public final void drawImage(final StateHolder2 stateHolder2) {
        final byte[] data = stateHolder2.getSink().render(this);
        final PdfStreamObject pdfStreamObject = new PdfStreamObject(stateHolder2.getStyle().getPosition(), stateHolder2.getStyle().getSize(), data);
        this.currentState().addChild(pdfStreamObject);
    }

    /**
     * The start angle is shifted back by 90 degrees before building the arc, so 90 becomes 0. Mode
     * 0 leaves the arc open; other modes close it.
     */
    public final void drawArc(Rectangle lastPoint, final int startAngle, final int sweepAngle, final int mode) {
        if (lastPoint.isEmpty()) {
            lastPoint = this.lastPoint;
        }
        lastPoint = (this.lastPoint = lastPoint);
        if (lastPoint.isEmpty()) {
            return;
        }
        final ArcPath arcPath = new ArcPath(this.lastPoint, (double)(startAngle - 90), (double)sweepAngle);
        final Path2 path = new Path2();
        path.add(arcPath);
        final PathElement pathElement = new PathElement();
        Lists.addAndGetIndex(pathElement.getPath().getFigures(), path);
        if (mode != 0) {
            path.setClosed(true);
        }
        this.emitFill(pathElement, mode);
        this.currentState().addChild(pathElement);
    }

    public final void setTextScale(final long textScale) {
        this.textScale = textScale;
    }

    public final void setCornerRadius(final long cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Draws from the current point and then advances it to the given point.
     */
    public final void lineTo(final long point) {
        this.moveTo(this.currentPoint, point);
    }

    /**
     * Drops back to the root, then opens a new state whose matrix is translated by the negated
     * origin.
     */
    public final void startTextAt(final long origin) {
        this.popToBase();
        this.pushState(new Options());
        this.currentState().setCurrent(new FloatMatrix());
        this.currentState().getCurrent().translate(-Float.intBitsToFloat((int)origin), -PackedPoint.getY(origin), 0);
    }

    public final void moveRelative(final int dx, final int dy) {
        this.moveBy(this.currentPoint, dx, dy);
    }
}
