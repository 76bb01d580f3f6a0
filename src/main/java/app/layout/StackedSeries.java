package app.layout;

import java.util.List;

/**
 * A chart view's node holder that is itself one stacked series (LayoutUtils.applyStretch): whether its
 * values are stacked, and its points (ChartPoints, null where a category has none), whose limits and
 * values are zoomed with the base axis.
 */
interface StackedSeries extends TreeHost {

    boolean isStacked();

    List getPoints();
}
