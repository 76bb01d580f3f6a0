package app.layout;

/**
 * The text settings a chart's legend lays its entries out with: the default text style of the
 * entries (a TextRun; null when the chart sets none, and each entry keeps its own font) and the
 * per-entry overrides by entry index (null when no entry has its own; TableLayout takes an entry's
 * run over the default).
 */
class ChartTextModel {
    private ItemMap itemMap;
    private Object defaultSource;

    ItemMap getItemMap() {
        return this.itemMap;
    }

    Object getDefaultSource() {
        return this.defaultSource;
    }
}
