package app.layout;

/**
 * A chart element with a border at each end that ElementState reads under kind 3 (its start and
 * end border formats). Nothing in the tree makes one yet, so both borders stay unset.
 */
class FrameElement {
    private ChartElement2 startBorder;
    private ChartElement2 endBorder;

    ChartElement2 getStartBorder() {
        return this.startBorder;
    }

    ChartElement2 getEndBorder() {
        return this.endBorder;
    }
}
