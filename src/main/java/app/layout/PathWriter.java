package app.layout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Gathers the figures of several paths into one outline, as WidgetRenderer's unrotated shadow does
 * with the shape's outline in device space and its offset copy. Every appended path keeps its own
 * figures (the first point of each starts a new figure, so no line joins two paths) and its closed
 * marks; toPath() gives the outline gathered so far.
 */
final class PathWriter {
    private final ArrayList<Point> points = new ArrayList<Point>();

    private byte[] types = new byte[16];

    /** A writer holding the figures of first (none when it is null). */
    PathWriter(Path2 first) {
        if (first != null) {
            append(first);
        }
    }

    /** Adds the figures of path after the ones already held. */
    void append(Path2 path) {
        Point[] added = path.getPoints();
        byte[] addedTypes = path.getTypes();
        for (int i = 0; i < added.length; i++) {
            byte type = addedTypes[i];
            if (i == 0) {
                // keep only the close mark: the path's first point begins a figure of its own
                type = (byte) (Path2.TYPE_START | (type & Path2.FLAG_CLOSE));
            }
            add(added[i], type);
        }
    }

    private void add(Point p, byte type) {
        int n = this.points.size();
        if (n == this.types.length) {
            this.types = Arrays.copyOf(this.types, n * 2);
        }
        this.types[n] = type;
        this.points.add(new Point(p.getX(), p.getY()));
    }

    /** The number of points held. */
    int getPointCount() {
        return this.points.size();
    }

    /** The gathered outline, as a new path. */
    Path2 toPath() {
        int n = this.points.size();
        return new Path2(this.points.toArray(new Point[n]), Arrays.copyOf(this.types, n));
    }
}
