package app.layout;

/**
 * The error bars of one chart series in one direction: vertical (the Y bars, along the values) or
 * horizontal (the X bars of scatter and bubble series). A chart element (its line format) with
 * the bar settings: the value type (0 custom values, else a computed amount), the amount, the
 * direction (0 both, 1 plus, 3 minus), the custom plus and minus values as series formulas, the
 * end style. NumberUtil4 keeps one of each, made on first use, and copies them with the series.
 */
class ErrorBars extends ChartElement2 {
    /** The series the bars belong to. */
    private final NumberUtil4 series;
    /** Whether these are the Y (vertical) bars. */
    private boolean vertical;
    /** 0: custom values (plusValues / minusValues); other types compute the bar from amount. */
    private int valueType;
    /** The fixed value, percentage or number of standard deviations of a computed bar. */
    private double amount;
    /** 0 both directions, 1 plus only, 3 minus only. */
    private int direction;
    private FormulaRef plusValues;
    private FormulaRef minusValues;
    /** Whether the bars end without a cap. */
    private boolean noEndCap;

    ErrorBars(NumberUtil4 series, boolean vertical) {
        super(series.getChartCollection().getParentChart(), series);
        this.series = series;
        this.vertical = vertical;
    }

    NumberUtil4 getSeries() {
        return this.series;
    }

    /** Whether these are the Y (vertical) error bars. */
    boolean isVertical() {
        return this.vertical;
    }

    int getValueType() {
        return this.valueType;
    }

    void setValueType(int valueType) {
        this.valueType = valueType;
    }

    double getAmount() {
        return this.amount;
    }

    void setAmount(double amount) {
        this.amount = amount;
    }

    int getDirection() {
        return this.direction;
    }

    void setDirection(int direction) {
        this.direction = direction;
    }

    /** The custom plus values (value type 0); null for none. */
    FormulaRef getPlusValues() {
        return this.plusValues;
    }

    void setPlusValues(FormulaRef plusValues) {
        this.plusValues = plusValues;
    }

    /** The custom minus values (value type 0); null for none. */
    FormulaRef getMinusValues() {
        return this.minusValues;
    }

    void setMinusValues(FormulaRef minusValues) {
        this.minusValues = minusValues;
    }

    boolean isNoEndCap() {
        return this.noEndCap;
    }

    void setNoEndCap(boolean noEndCap) {
        this.noEndCap = noEndCap;
    }

    /** Takes over another series' bars of the same direction; the custom value formulas are copied. */
    void copyFrom(ErrorBars source, ReferenceMapper mapper) {
        this.vertical = source.vertical;
        this.valueType = source.valueType;
        this.amount = source.amount;
        this.direction = source.direction;
        this.noEndCap = source.noEndCap;
        this.plusValues = copyOf(source.plusValues);
        this.minusValues = copyOf(source.minusValues);
    }

    private FormulaRef copyOf(FormulaRef formula) {
        if (formula == null) {
            return null;
        }
        FormulaRef copy = new FormulaRef(this.getChart(), (FormulaRef) null);
        copy.copyFrom(formula);
        return copy;
    }
}

