package app.layout;

/**
 * A chart element whose format ElementState reads as kind 18: its line properties (an ActorHandle)
 * and its fill properties (a ChartElement2), made on first use. As for a series (NumberUtil4,
 * kind 8), the primary range and start border are peeked (null while unset) and the secondary
 * range and end border are created when missing, so ElementState copies into the created ones.
 */
class ChartPart {
    private final ChartModel chart;
    private ActorHandle lineProps;
    private ChartElement2 fillProps;

    ChartPart(ChartModel chart) {
        this.chart = chart;
    }

    ChartModel getChart() {
        return this.chart;
    }

    /** The line properties when set, else null. */
    ActorHandle getPrimaryRange() {
        return this.lineProps;
    }

    /** The line properties, made when missing. */
    ActorHandle getSecondaryRange() {
        if (this.lineProps == null) {
            this.lineProps = new ActorHandle(this.chart, this);
        }
        return this.lineProps;
    }

    /** The fill properties when set, else null. */
    ChartElement2 getStartBorder() {
        return this.fillProps;
    }

    /** The fill properties, made when missing. */
    ChartElement2 getEndBorder() {
        if (this.fillProps == null) {
            this.fillProps = new ChartElement2(this.chart, this);
        }
        return this.fillProps;
    }
}
