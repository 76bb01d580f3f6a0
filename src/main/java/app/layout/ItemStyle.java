package app.layout;

/**
 * The format a pie slice is drawn with when it belongs to a chart data point (PieSlice's owner):
 * the point's border line and its area fill.
 */
interface ItemStyle {

    /** The border line of the point. */
    ConnectorShape getBorder();

    /** The area fill of the point. */
    Renderer getFill();
}
