package app.layout;

/**
 * One axis of a chart model (its category or value axis, primary or secondary): whether it is
 * shown and where it crosses the other axis of its pair (0 automatic, at zero; 1 at the maximum;
 * 2 at the minimum).
 */
class ChartAxis {
    private boolean visible;
    private int position;

    ChartAxis(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    int getPosition() {
        return this.position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * Takes the settings of source (the mapper is for references the axis settings would carry;
     * visibility and crossing carry none).
     */
    void copyFrom(ChartAxis source, ReferenceMapper mapper) {
        this.visible = source.visible;
        this.position = source.position;
    }
}
