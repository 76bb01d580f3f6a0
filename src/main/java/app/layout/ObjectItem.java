package app.layout;

/**
 * A value object (cfvo) of a conditional-format rule: one point of a colour scale, data bar or
 * icon set. Its type says how the point is found (a number, the lowest or highest value of the
 * ranges, a percent, a percentile or a formula), value holds the number and formula the stored
 * formula bytes; greaterOrEqual says whether a value equal to the point counts as reaching it
 * (icon sets).
 */
class ObjectItem {

    /** The rule the point belongs to. */
    final ParentEntry rule;

    private int type;

    private double value;

    private boolean greaterOrEqual = true;

    private byte[] formula;

    ObjectItem(ParentEntry rule) {
        this.rule = rule;
    }

    /** The point kind: 0 formula, 1 highest value, 2 lowest value, 3 number, 4 percent, 5 percentile. */
    int getType() {
        return this.type;
    }

    void setType(int type) {
        this.type = type;
    }

    void setValue(double value) {
        this.value = value;
    }

    boolean isGreaterOrEqual() {
        return this.greaterOrEqual;
    }

    void setGreaterOrEqual(boolean greaterOrEqual) {
        this.greaterOrEqual = greaterOrEqual;
    }

    /** The point's formula as stored formula bytes; null when the point has none. */
    void setFormula(byte[] formula) {
        this.formula = formula;
    }

    /*
     * The types as the readers store them (BiffRecordReader.readPtgToken): 0 formula, 1 highest
     * value, 2 lowest value, 3 number, 4 percent, 5 percentile.
     */

    /** What the point is computed from: its formula, or its number; null for a formula point without one. */
    Object getExpression() {
        if (this.type == 0) {
            return this.formula;
        }
        return Double.valueOf(this.value);
    }

    /**
     * The point's value for the cells of its rule: the number itself, the lowest or highest number
     * in the rule's ranges, the number value percent of the way from the lowest to the highest, the
     * value-th percentile of the numbers, or the formula's result (evaluated like the rule's own
     * formulas, FrameAnalyzer.analyze). Ranges without numbers give 0 for the range kinds.
     */
    Operand evaluate(EvalContext context) {
        switch (this.type) {
            case 0: {
                if (this.formula == null) {
                    return ErrorValue.VALUE;
                }
                Operand result = FrameAnalyzer.analyze(context, this.formula, 0, -1);
                return result == null ? ErrorValue.VALUE : context.resolve(result);
            }
            case 3:
                return new NumberValue2(this.value);
            default:
                break;
        }
        double[] numbers = this.rangeNumbers();
        if (numbers.length == 0) {
            return new NumberValue2(0);
        }
        java.util.Arrays.sort(numbers);
        double min = numbers[0];
        double max = numbers[numbers.length - 1];
        switch (this.type) {
            case 1:
                return new NumberValue2(max);
            case 2:
                return new NumberValue2(min);
            case 4:
                return new NumberValue2(min + (max - min) * this.value / 100.0);
            case 5: {
                double p = Math.max(0.0, Math.min(100.0, this.value)) / 100.0;
                return new NumberValue2(Distributions.interpolatePercentile(numbers, (numbers.length - 1) * p));
            }
            default:
                return new NumberValue2(this.value);
        }
    }

    /** The numbers in the cells of the rule's ranges (the part of each range that holds cells). */
    private double[] rangeNumbers() {
        java.util.ArrayList<Double> found = new java.util.ArrayList<>();
        ConditionalFormat format = this.rule == null ? null : this.rule.owner;
        if (format != null && format.sheet != null) {
            CellFactory cells = format.sheet.getCells();
            int firstRow = cells.getFirstRow();
            int lastRow = cells.getLastRow();
            int firstColumn = cells.getFirstColumn();
            int lastColumn = cells.getLastColumn();
            for (CellRange range : format.ranges) {
                for (int r = Math.max(range.firstRow, firstRow); r <= Math.min(range.lastRow, lastRow); r++) {
                    for (int c = Math.max(range.firstColumn, firstColumn); c <= Math.min(range.lastColumn, lastColumn); c++) {
                        Cell cell = cells.getCell(r, c, false);
                        if (cell != null && cell.value != null && cell.value.isNumeric()) {
                            found.add(cell.value.toDouble());
                        }
                    }
                }
            }
        }
        double[] numbers = new double[found.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = found.get(i);
        }
        return numbers;
    }
}
