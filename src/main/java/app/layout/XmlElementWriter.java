package app.layout;

/**
 * The line format of a chart element as MotionBody.getStyleProps hands it out: ChartStyle (a full
 * line format: width, dash, cap, join and arrow settings) and StyleSettings (a series line that keeps
 * only its mode, width and dash) implement it.
 * <p>
 * The width is spelled two ways: ChartStyle calls it zoom, StyleSettings scale; each implementation
 * overrides one of the two pairs and the defaults map the other pair onto it. The remaining line
 * settings default to ignoring the value (an implementation that keeps no such setting), and the
 * on... hooks are the write events an implementation may react to; by default it does not.
 */
interface XmlElementWriter {

    int getMode();

    void setMode(int mode);

    /** The dash type. */
    int getPrecision();

    void setPrecision(int precision);

    /** The line width (ChartStyle's spelling); defaults to getScale. */
    default double getZoom() {
        return getScale();
    }

    default void setZoom(double zoom) {
        setScale(zoom);
    }

    /** The line width (StyleSettings' spelling); defaults to getZoom. */
    default double getScale() {
        return getZoom();
    }

    default void setScale(double scale) {
        setZoom(scale);
    }

    /** Sets the line width (LabelWidget and PageView set 0 and 1). */
    default void setWidth(double width) {
        setZoom(width);
    }

    /** The style type two series lines are compared by: the dash type. */
    default int getType() {
        return getPrecision();
    }

    /** The cap type; 3 (flat) when the implementation keeps none. */
    default int getDimensions() {
        return 3;
    }

    default void setDimensions(int capType) {
    }

    /** The join type. */
    default void setRank(int joinType) {
    }

    /** The head arrow type. */
    default void setFlagA(int headType) {
    }

    /** The tail arrow type. */
    default void setFlagB(int tailType) {
    }

    /** The tail arrow length. */
    default void setFlagC(int tailLength) {
    }

    /** The tail arrow width. */
    default void setFlagD(int tailWidth) {
    }

    default void setMarginA(int headLength) {
    }

    default void setMarginB(int headWidth) {
    }

    default void onBegin(int value) {
    }

    default void onCell(int value) {
    }

    default void onEnd(int value) {
    }

    default void onEvent(int value) {
    }

    default void onPause(int value) {
    }

    default void onPoint(int value) {
    }

    default void onUpdate(int value) {
    }

    default void onWrite(int value) {
    }
}
