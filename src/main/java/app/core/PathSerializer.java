/*
 * Writes path segments as path markup text into a shared StringBuilder. serializeWith starts a new
 * buffer, may add an "F 1 " prefix and passes itself to segments.applyTo. The checker methods then
 * append to the buffer: checkPath marks that the next point starts a figure, checkColor writes a
 * cubic curve, checkSegment writes a polyline and verifyPath closes a closed path with Z. Each
 * point is a packed long written as "x,y ". Options choose coordinate conversion and
 * culture-independent number formatting.
 */
package app.core;

final class PathSerializer implements ValueChecker {
    private StringBuilder out;
    private boolean pendingMove;
    private boolean precise;
    /** Numbers in the invariant form (PdfWriter.formatFloat) rather than the current culture's. */
    private boolean invariant;

    PathSerializer() {
    }

    /**
     * Any argument value turns on conversion through CoordinateCodec.
     */
    PathSerializer(byte precise) {
        this.precise = true;
    }

    /** A serializer that writes numbers with '.' whatever the culture (XAML and XPS markup). */
    static PathSerializer invariant() {
        PathSerializer serializer = new PathSerializer();
        serializer.invariant = true;
        return serializer;
    }

    private String formatNumber(float value) {
        return invariant ? PdfWriter.formatFloat(value) : IntFormat.formatFloat9(value);
    }

    private float maybeConvert(float value) {
        return precise ? (float) CoordinateCodec.convert(value) : value;
    }

    private void appendCurve(long[] values) {
        out.append('C');
        for (int index = 0; index < 3; index++) {
            appendPoint(values[index]);
        }
    }

    private void appendLineTo(long value) {
        out.append('L');
        appendPoint(value);
    }

    private void appendMoveTo(long value) {
        out.append('M');
        appendPoint(value);
    }

    private void appendPoint(long packed) {
        // x is the low 32 bits of the packed long, read as float bits; y comes from
        // PackedPoint.getY.
        StringBuilders.appendIfNotNull(out, formatNumber(maybeConvert(Float.intBitsToFloat((int) packed))));
        out.append(',');
        StringBuilders.appendIfNotNull(out, formatNumber(maybeConvert(PackedPoint.getY(packed))));
        out.append(' ');
    }

    @Override
    public final boolean checkPath(Path2 path) {
        pendingMove = true;
        return true;
    }

    final String serialize(PathSegments segments) {
        return serializeWith(segments, false);
    }

    @Override
    public final boolean verifyPath(Path2 path) {
        if (path.isClosed()) {
            out.append('Z');
        }
        return true;
    }

    @Override
    public final boolean checkColor(PackedColor data) {
        // The first point starts a figure with M after checkPath, and otherwise joins the previous
        // point with L. The C command then takes the three remaining points.
        boolean move = pendingMove;
        long first = data.getFirstRaw();
        if (move) {
            appendMoveTo(first);
            pendingMove = false;
        } else {
            appendLineTo(first);
        }
        appendCurve(new long[]{data.getSecond(), data.getThird(), data.getFourthRaw()});
        return true;
    }

    @Override
    public final boolean checkSegment(LineSegment line) {
        // An empty line writes nothing and leaves pendingMove set.
        if (line.getPoints().size() <= 0) {
            return true;
        }
        // With pendingMove set and points p0, p1, p2, this writes M p0, L p1, L p2, because the
        // move covers index 0. Without it, each point is written with L.
        for (int index = 0; index < line.getPoints().size(); index++) {
            if (pendingMove) {
                appendMoveTo(line.getPoints().get(0));
                pendingMove = false;
            } else {
                appendLineTo(line.getPoints().get(index));
            }
        }
        return true;
    }

    final String serializeWith(PathSegments segments, boolean withEvodd) {
        // Starting a new builder on each call lets one instance serialize several paths.
        out = new StringBuilder();
        if (segments.getFlags() == 1 && withEvodd) {
            StringBuilders.appendIfNotNull(out, "F 1 ");
        }
        segments.applyTo(this);
        return out.toString();
    }
}
