package app.core;

/**
 * The extent of a line of content around its baseline: its width, the height above the baseline
 * (ascent) and the depth below it (descent). Lines are stacked by their boxes (ColumnLayout).
 */
public interface BoundingBox {

    double getWidth();

    double getAscent();

    /** The full height: ascent plus descent. */
    double getHeight();

    double getDescent();

    /**
     * How far the baseline lies below the top of the box, where a line stacked at a given height
     * is placed: its ascent.
     */
    default double getTop() {
        return getAscent();
    }

    /** How far the next stacked line starts below this one: the full height of the box. */
    default double getAdvance() {
        return getHeight();
    }
}
