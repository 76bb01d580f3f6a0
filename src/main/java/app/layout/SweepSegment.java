package app.layout;

/**
 * One visible piece of a 3-D pie slice's side wall: the sweep from start to end angle (degrees)
 * and the outer edge points where the piece begins and ends.
 */
final class SweepSegment {
    private final float start;
    private final float end;
    private final Point startPoint;
    private final Point endPoint;

    SweepSegment(float start, float end, Point startPoint, Point endPoint) {
        this.start = start;
        this.end = end;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    float getStart() {
        return this.start;
    }

    float getEnd() {
        return this.end;
    }

    Point getStartPoint() {
        return this.startPoint;
    }

    Point getEndPoint() {
        return this.endPoint;
    }
}
