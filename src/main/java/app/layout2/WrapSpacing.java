package app.layout2;

/**
 * The distances a floating table keeps from the text around it along one axis (before and after
 * the table), with the anchor rule the table is positioned by on that axis.
 */
final class WrapSpacing {
    private final int rule;
    private final int before;
    private final int after;

    WrapSpacing(int rule, int before, int after) {
        this.rule = rule;
        this.before = before;
        this.after = after;
    }

    /** The anchor rule of the axis: 0 margin, 1 page, 2 text. */
    final int getRule() {
        return this.rule;
    }

    /** The distance before the table (left or top). */
    final int getBefore() {
        return this.before;
    }

    /** The distance after the table (right or bottom). */
    final int getAfter() {
        return this.after;
    }
}
