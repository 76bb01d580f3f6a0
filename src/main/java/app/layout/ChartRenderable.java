package app.layout;

import java.util.ArrayList;

/**
 * A chart series as the renderer fills it: its two value lists, its view (the shape it is drawn
 * with), one double setting, two int settings and two flags. The series of a chart's model
 * (DataSeries) and of the image-chart builder (PlotOptions) name the same eight calls in two
 * vocabularies, so both are declared here and each call of one vocabulary forwards to its
 * counterpart of the other: an implementer overrides one complete vocabulary (overriding neither
 * would make the calls forward to each other without end).
 */
interface ChartRenderable {
    /** The first value list (categories / x values). */
    default void addPrimaryItems(ArrayList items) {
        this.addXValues(items);
    }

    /** The second value list (values / y values). */
    default void addSecondaryItems(ArrayList items) {
        this.addYValues(items);
    }

    /** The view the series is drawn with. */
    default MotionBody getStyle() {
        return this.getView();
    }

    /** The series' double setting: scale (0 = automatic) or threshold. */
    default void setScale(double value) {
        this.setThreshold(value);
    }

    /** The first int setting: legend row count or line width. */
    default void setRowCount(int value) {
        this.setLineWidth(value);
    }

    /** The second int setting: legend column count or marker size. */
    default void setColumns(int value) {
        this.setMarkerSize(value);
    }

    /** The first flag: enabled or smoothed. */
    default void setEnabled(boolean flag) {
        this.setSmooth(flag);
    }

    /** The second flag, the same in both vocabularies: shown. */
    void setVisible(boolean flag);

    default void addXValues(ArrayList values) {
        this.addPrimaryItems(values);
    }

    default void addYValues(ArrayList values) {
        this.addSecondaryItems(values);
    }

    default MotionBody getView() {
        return this.getStyle();
    }

    default void setThreshold(double value) {
        this.setScale(value);
    }

    default void setLineWidth(int value) {
        this.setRowCount(value);
    }

    default void setMarkerSize(int value) {
        this.setColumns(value);
    }

    default void setSmooth(boolean flag) {
        this.setEnabled(flag);
    }
}
