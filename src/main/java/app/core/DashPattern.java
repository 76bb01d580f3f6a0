package app.core;

import java.util.ArrayList;

/**
 * Cuts a stroked path into its dashes: each "on" stretch of the dash lengths becomes a path
 * element of its own (an open polyline with the part's pen and paint), so the dashes can be
 * handled as separate strokes. Curves are followed along their chords.
 */
final class DashPattern {
    private DashPattern() {
    }

    private static float distance(long a, long b) {
        return (float) Math.hypot(Float.intBitsToFloat((int) b) - Float.intBitsToFloat((int) a),
                PackedPoint.getY(b) - PackedPoint.getY(a));
    }

    private static long between(long a, long b, float t) {
        float ax = Float.intBitsToFloat((int) a);
        float ay = PackedPoint.getY(a);
        return PackedPoint.pack(ax + (Float.intBitsToFloat((int) b) - ax) * t, ay + (PackedPoint.getY(b) - ay) * t);
    }

    /** The corner points of a figure: every point of its lines, the ends of its curves. */
    private static LongList cornersOf(Path2 figure) {
        LongList points = new LongList();
        for (TreeNode6 node : figure.getSegments()) {
            if (node instanceof LineSegment) {
                LongList line = ((LineSegment) node).getPoints();
                for (int i = 0; i < line.size(); i++) {
                    points.add(line.get(i));
                }
            } else {
                if (points.size() == 0) {
                    points.add(node.getPosition());
                }
                points.add(node.getLength());
            }
        }
        if (figure.isClosed() && points.size() > 1) {
            points.add(points.get(0));
        }
        return points;
    }

    private static void emit(ArrayList<PathElement> dst, PathElement part, LongList points) {
        if (points.size() < 2) {
            return;
        }
        PathElement dash = part.copy();
        PathSegments path = new PathSegments();
        path.getSegments().add(Path2.fromPoints(points.toArray(), false, false));
        dash.setPath(path);
        dst.add(dash);
    }

    /**
     * Adds the dashes of part to dst, dashes being the on/off lengths (on first, in path units).
     * A solid style (0), no usable dash lengths or no path adds part whole. The join does not
     * change where the dashes fall; it stays on each dash's pen.
     */
    static void addDashed(ArrayList<PathElement> dst, PathElement part, int dashStyle, int join, float[] dashes) {
        float total = 0;
        if (dashes != null) {
            for (float d : dashes) {
                total += Math.max(0, d);
            }
        }
        if (dashStyle == 0 || dashes == null || dashes.length < 2 || total <= 0 || part.getPath() == null) {
            dst.add(part);
            return;
        }
        for (Path2 figure : part.getPath().getSegments()) {
            LongList points = cornersOf(figure);
            if (points.size() < 2) {
                continue;
            }
            int index = 0;
            float remaining = Math.max(0, dashes[0]);
            boolean on = true;
            LongList current = new LongList();
            current.add(points.get(0));
            for (int i = 1; i < points.size(); i++) {
                long start = points.get(i - 1);
                long end = points.get(i);
                float length = distance(start, end);
                float done = 0;
                while (length - done > remaining) {
                    done += remaining;
                    long cut = between(start, end, done / length);
                    if (on) {
                        current.add(cut);
                        emit(dst, part, current);
                    }
                    current = new LongList();
                    current.add(cut);
                    on = !on;
                    index = (index + 1) % dashes.length;
                    remaining = Math.max(0, dashes[index]);
                }
                remaining -= length - done;
                current.add(end);
            }
            if (on) {
                emit(dst, part, current);
            }
        }
    }
}
