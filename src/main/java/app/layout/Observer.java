package app.layout;

interface Observer extends ChartElement {
    Expression2 getStart();

    Expression2 getValue();

    /**
     * The upper argument chooses between the upper and lower bound.
     */
    Expression2 getBound(boolean upper);

    boolean isFixed();

    boolean contains(Expression2 expression);

    boolean overlaps(Expression2 expression);
}
