package app.layout2;

/**
 * The data table of a plot area (c:dTable): its four show flags, its shape properties and its
 * text properties. The flags default to true, as the val attributes do.
 */
final class ChartState {
    private boolean labels = true;

    private boolean gridlines = true;

    private boolean smooth = true;

    private boolean visible = true;

    private FormatState2 textProps = new FormatState2();

    private SectionState2 layoutProps = new SectionState2();

    /** The shape properties (spPr) of the table. */
    final FormatState2 getTextProps() {
        return textProps;
    }

    /** The text properties (txPr) of the table. */
    final SectionState2 getLayoutProps() {
        return layoutProps;
    }

    final boolean isLabels() {
        return labels;
    }

    final void setLabels(boolean value) {
        labels = value;
    }

    final boolean isGridlines() {
        return gridlines;
    }

    final void setGridlines(boolean value) {
        gridlines = value;
    }

    final boolean isSmooth() {
        return smooth;
    }

    final void setSmooth(boolean value) {
        smooth = value;
    }

    final boolean isVisible() {
        return visible;
    }

    final void setVisible(boolean value) {
        visible = value;
    }
}
