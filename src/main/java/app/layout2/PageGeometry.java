package app.layout2;

import app.core.MathUtil;

/**
 * Spacing values derived from the line metrics of a style.
 */
final class PageGeometry {

    private double spacingAfter;

    private boolean spacingAfterSet;

    private double spacingLeft;

    private boolean spacingLeftSet;

    private double spacingBefore;

    private double remainingWidth;

    private PageGeometry() {
        super();
    }

    /**
     * @param spacing the spacingAfter to set
     */
    private void setSpacingAfter(final double spacing) {
        spacingAfter = spacing;
        // A spacing within the near-zero tolerance counts as not set, unlike spacingLeft, which is
        // marked set for any value including 0.
        spacingAfterSet = (!MathUtil.isNearZero(spacing));
    }

    /**
     * @param spacing the spacingLeft to set
     */
    private void setSpacingLeft(final double spacing) {
        spacingLeft = spacing;
        spacingLeftSet = true;
    }

    /**
     * @param spacing the spacingBefore to set
     */
    private void setSpacingBefore(final double spacing) {
        spacingBefore = spacing;

        MathUtil.isNearZero(spacing);
    }

    /**
     * @param style the style to measure
     * @return the spacing values for the style
     */
    static PageGeometry fromSection(final StyledBox style) {
        LineMetrics metrics = LineMetrics.measureDefault(style);

        PageGeometry aspect = new PageGeometry();

        aspect.setSpacingBefore(metrics.getAscent());
        // Ascent minus leading minus width; ascent 12, leading 2 and width 4 give 6. The raw value
        // is kept even when negative.
        aspect.remainingWidth = (metrics.getAscent() - metrics.getLeading() - metrics.getWidth());
        // Negative remaining width is clamped to 0 for the left spacing.
        aspect.setSpacingLeft(aspect.remainingWidth > 0.0 ? aspect.remainingWidth : 0);
        // Spacing after is top minus ascent, for example 15 - 12 = 3.
        aspect.setSpacingAfter(metrics.getTop() - metrics.getAscent());

        return aspect;
    }

    /**
     * @return the spacingAfterSet
     */
    final boolean isSpacingAfterSet() {
        return spacingAfterSet;
    }

    /**
     * @return the spacingAfter
     */
    final double getSpacingAfter() {
        return spacingAfter;
    }

    /**
     * @return the spacingLeftSet
     */
    final boolean isSpacingLeftSet() {
        return spacingLeftSet;
    }

    /**
     * @return the spacingLeft
     */
    final double getSpacingLeft() {
        return spacingLeft;
    }

    /**
     * @return the spacingBefore
     */
    final double getSpacingBefore() {
        return spacingBefore;
    }

    /**
     * @return the remaining width, which may be negative
     */
    public final double getRemainingWidth() {
        return remainingWidth;
    }

}
