package app.layout2;

import app.core.LongList;
import app.core.PackedColor;
import app.core.Path2;
import app.core.PathElement;
import app.core.PathSegments;
import app.core.TreeNode6;

/**
 * Reverses the direction of an outline, as PathSimplifier needs when it joins the offset side of
 * a stroke to the other side: the figures come in reverse order, the segments of each figure in
 * reverse order, and each segment runs from its end to its start (a polyline with its points in
 * reverse order, a cubic curve with its end, control and start points swapped). A figure keeps
 * whether it is closed.
 */
final class PathReverser {

    private PathReverser() {
    }

    /**
     * A reversed copy of element: pen, paint, clip and transform are copied as they are. A
     * missing outline stays missing.
     */
    static PathElement reverse(PathElement element) {
        PathElement result = element.copy();
        PathSegments path = element.getPath();
        if (path == null) {
            return result;
        }
        PathSegments reversed = path.copy();
        reversed.getFigures().clear();
        for (int i = path.getFigureCount() - 1; i >= 0; i--) {
            reversed.getFigures().add(reverseFigure(path.getFigures().get(i)));
        }
        result.setPath(reversed);
        return result;
    }

    private static Path2 reverseFigure(Path2 figure) {
        Path2 reversed = new Path2(figure.getNodes().size());
        for (int i = figure.getNodes().size() - 1; i >= 0; i--) {
            reversed.getNodes().add(reverseSegment(figure.getNodes().get(i)));
        }
        reversed.setClosed(figure.isClosed());
        return reversed;
    }

    private static TreeNode6 reverseSegment(TreeNode6 segment) {
        if (segment instanceof PackedColor) {
            PackedColor curve = (PackedColor) segment;
            return new PackedColor(curve.getFourthRaw(), curve.getThird(), curve.getSecond(), curve.getFirstRaw());
        }
        if (segment instanceof app.core.LineSegment) {
            LongList points = ((app.core.LineSegment) segment).getPoints();
            long[] reversed = new long[points.size()];
            for (int i = 0; i < reversed.length; i++) {
                reversed[i] = points.get(points.size() - 1 - i);
            }
            return new app.core.LineSegment(reversed);
        }
        // Any other kind of segment has no direction of its own to turn round.
        return segment.copy();
    }
}
