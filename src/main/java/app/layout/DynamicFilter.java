package app.layout;

/**
 * The dynamic filter of an AutoFilter column (BrtDynamicFilter, XLSX dynamicFilter): its type in
 * the record's numbering (Bytes.toDynamicType) and the values the application worked out when it
 * last applied it: the average, or the start and end of the date period.
 */
class DynamicFilter {
    private int dynamicType;

    /** The average, or the start of the date period. */
    private double value;

    /** The end of the date period; NaN when the record has none. */
    private double maxValue = Double.NaN;

    int getDynamicType() {
        return this.dynamicType;
    }

    void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    double getValue() {
        return this.value;
    }

    void setValue(double value) {
        this.value = value;
    }

    double getMaxValue() {
        return this.maxValue;
    }

    boolean hasMaxValue() {
        return !Double.isNaN(this.maxValue);
    }

    void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }
}
