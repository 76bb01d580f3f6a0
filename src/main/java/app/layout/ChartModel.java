package app.layout;

/**
 * A chart: the workbook and sheet it belongs to, its chart type (the type code of its first chart
 * group) and its series.
 */
class ChartModel {
    private final Workbook2 workbook;
    private final Sheet sheet;
    /** The chart type code (for example the bar, line and pie codes of ChartTypes). */
    private int chartType;
    private final SeriesCollection series;
    /** The chart groups: chart types and the series drawn with each. */
    final ChartGroupList groups = new ChartGroupList();

    ChartModel(Workbook2 workbook, Sheet sheet) {
        this.workbook = workbook;
        this.sheet = sheet;
        this.series = new SeriesCollection(this);
    }

    Workbook2 getWorkbook() {
        return this.workbook;
    }

    /** The sheet the chart is drawn on (its chart sheet, or the worksheet it floats over). */
    Sheet getSheet() {
        return this.sheet;
    }

    int getChartType() {
        return this.chartType;
    }

    void setChartType(int chartType) {
        this.chartType = chartType;
    }

    /**
     * The theme colour scheme the chart's theme colours resolve through: the scheme of the
     * workbook's document.
     */
    PaletteLookup getPalette() {
        return this.workbook.getContext().getLookup();
    }

    SeriesCollection getSeries() {
        return this.series;
    }
}
