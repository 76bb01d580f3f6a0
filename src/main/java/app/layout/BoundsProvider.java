package app.layout;

/**
 * The evaluation element that combines the two terms of a composite range (CompositeNode,
 * MergedCursor): it hands out the start value, the value and the bounds of the combined range,
 * and answers the containment and overlap tests for a location (which can also record it as the
 * range's first or last end, as CellReferenceNode does).
 */
interface BoundsProvider extends ChartElement {

    /** The start of the range. */
    Operand getStart();

    /** The value of the element; null when it has none of its own. */
    Operand getValue();

    /** The upper (up) or lower bound; null when there is none. */
    Operand getBound(boolean up);

    /** Whether the bounds do not depend on the evaluation. */
    boolean isFixed();

    boolean contains(Operand location);

    boolean overlaps(Operand other);
}
