/*
 * Writes a path as PostScript operators. emitPath emits newpath and hands itself to the segments,
 * which call back into the check methods. checkPath arms needsMoveTo, so the first point of the
 * next segment becomes a moveto and every later point a lineto or curve. verifyPath adds closepath
 * for closed paths. Every callback returns true.
 */
package app.core;

final class PathSegmentWriter implements ValueChecker {
    /**
     * Set at the start of each path and cleared by the first moveto.
     */
    private boolean needsMoveTo;
    private PostScriptWriter out;

    PathSegmentWriter(PostScriptWriter postScriptWriter) {
        this.out = postScriptWriter;
    }

    private void writeCurve(long[] points) {
        // The three points are the two control points and the end point, written before the
        // curveto operator.
        for (int i = 0; i < 3; i++) {
            writePoint(points[i]);
        }
        this.out.writeOperator("curveto");
    }

    // The low 32 bits hold the x coordinate as float bits.
    private void writePoint(long point) {
        this.out.writeOperand(IntFormat.formatFloatDefault(Float.intBitsToFloat((int) point)));
        this.out.writeOperand(IntFormat.formatFloatDefault(PackedPoint.getY(point)));
    }

    private void writeLine(long point) {
        writePoint(point);
        this.out.writeOperator("lineto");
    }

    private void writeMove(long point) {
        writePoint(point);
        this.out.writeOperator("moveto");
    }

    final void emitPath(PathSegments segments) {
        try {
            this.out.writeOperator("newpath");
            segments.applyTo(this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override // app.core.ValueChecker
    public final boolean checkPath(Path2 path2) {
        this.needsMoveTo = true;
        return true;
    }

    @Override // app.core.ValueChecker
    public final boolean verifyPath(Path2 path2) {
        if (path2.isClosed()) {
            this.out.writeOperator("closepath");
            return true;
        }
        return true;
    }

    @Override // app.core.ValueChecker
    public final boolean checkColor(PackedColor packedColor) {
        boolean moveNeeded = this.needsMoveTo;
        long firstRaw = packedColor.getFirstRaw();
        // The curve starts from the first point. It opens the path when no moveto has been written
        // yet, and otherwise continues it with a lineto.
        if (moveNeeded) {
            writeMove(firstRaw);
            this.needsMoveTo = false;
        } else {
            writeLine(firstRaw);
        }
        writeCurve(new long[]{packedColor.getSecond(), packedColor.getThird(), packedColor.getFourthRaw()});
        return true;
    }

    @Override // app.core.ValueChecker
    public final boolean checkSegment(LineSegment lineSegment) {
        // An empty point list writes nothing.
        if (lineSegment.getPoints().size() <= 0) {
            return true;
        }
        for (int i = 0; i < lineSegment.getPoints().size(); i++) {
            // When a moveto is pending, point 0 becomes the moveto in the first iteration, and the
            // later iterations write lineto for points 1 onward. When no moveto is pending, point
            // 0 is also written as a lineto.
            if (this.needsMoveTo) {
                writeMove(lineSegment.getPoints().get(0));
                this.needsMoveTo = false;
            } else {
                writeLine(lineSegment.getPoints().get(i));
            }
        }
        return true;
    }
}
