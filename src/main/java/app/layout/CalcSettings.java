package app.layout;

/**
 * The calculation settings of a workbook (BIFF CALCMODE, CALCCOUNT, DELTA, ITERATION, REFMODE,
 * UNCALCED, SAVERECALC, PRECISION; ECMA-376 calcPr): the calculation mode, iterative calculation
 * with its count and maximum change, the reference style, the recalculation id of the application
 * that last calculated the workbook, and the save/precision flags.
 */
class CalcSettings {

    /** 0 manual, 1 automatic, 2 automatic except tables. */
    private int calcMode = 1;

    private boolean iterate;

    /** The most iterations (CALCCOUNT / iterateCount); 100 by default. */
    private int iterationCount = 100;

    /** The largest change between iterations that ends them (DELTA / iterateDelta); 0.001 by default. */
    private double maxChange = 0.001;

    private boolean r1c1;

    /** Set when the file was saved without being recalculated (UNCALCED). */
    private boolean uncalculated;

    /** Whether the workbook is recalculated before it is saved. */
    private boolean saveRecalc = true;

    private boolean precisionAsDisplayed;

    /** The calculation engine id of the application that last calculated the workbook (calcId); null when unknown. */
    private String recalcId;

    int getCalcMode() {
        return this.calcMode;
    }

    void setCalcMode(int calcMode) {
        this.calcMode = calcMode;
    }

    boolean isIterate() {
        return this.iterate;
    }

    void setIterate(boolean iterate) {
        this.iterate = iterate;
    }

    int getIterationCount() {
        return this.iterationCount;
    }

    void setIterationCount(int iterationCount) {
        this.iterationCount = iterationCount;
    }

    double getMaxChange() {
        return this.maxChange;
    }

    void setMaxChange(double maxChange) {
        this.maxChange = maxChange;
    }

    boolean isR1C1() {
        return this.r1c1;
    }

    void setR1C1(boolean r1c1) {
        this.r1c1 = r1c1;
    }

    boolean isUncalculated() {
        return this.uncalculated;
    }

    void setUncalculated(boolean uncalculated) {
        this.uncalculated = uncalculated;
    }

    boolean isSaveRecalc() {
        return this.saveRecalc;
    }

    void setSaveRecalc(boolean saveRecalc) {
        this.saveRecalc = saveRecalc;
    }

    boolean isPrecisionAsDisplayed() {
        return this.precisionAsDisplayed;
    }

    void setPrecisionAsDisplayed(boolean precisionAsDisplayed) {
        this.precisionAsDisplayed = precisionAsDisplayed;
    }

    /** Whether formulas are calculated on several threads (BrtCalcProp fMTREnabled); off unless a reader sets it. */
    private boolean multiThreaded;

    boolean isMultiThreaded() {
        return this.multiThreaded;
    }

    void setMultiThreaded(boolean multiThreaded) {
        this.multiThreaded = multiThreaded;
    }

    /** Whether the workbook keeps no calculation dependencies (BrtCalcProp fNoDeps); off unless a reader sets it. */
    private boolean noDependencies;

    boolean isNoDependencies() {
        return this.noDependencies;
    }

    void setNoDependencies(boolean noDependencies) {
        this.noDependencies = noDependencies;
    }

    String getRecalcId() {
        return this.recalcId;
    }

    void setRecalcId(String recalcId) {
        this.recalcId = recalcId;
    }
}
