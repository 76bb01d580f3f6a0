package app.core;

/**
 * The settings of a shadow drawn as offset copies of a shape ({@link PatternTiler}): one copy,
 * or two for a double shadow (kind 1), each with its colour and offset in points; the linear
 * part of the shadow transform (a, b, c, d), its perspective steps, and the pivot cell of the
 * 3 x 3 alignment grid the transform turns about.
 */
public class PatternSettings {
    private int kind;
    private final Color2[] colors = {Color2.BLACK, Color2.BLACK};
    private final double[] offsetsX = new double[2];
    private final double[] offsetsY = new double[2];
    private int column = 1;
    private int row = 1;
    private double matrixA = 1;
    private double matrixB;
    private double matrixC;
    private double matrixD = 1;
    private double stepX;
    private double stepY;
    private boolean skipEmpty;

    /** 1 is a double shadow (two copies); other kinds draw one copy. */
    public final int getSideCount() {
        return kind;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }

    /** The colour of copy index (0 or 1). */
    public final Color2 colorAt(int index) {
        return colors[index];
    }

    public final void setColor(int index, Color2 color) {
        colors[index] = color;
    }

    /** The horizontal offset of copy index, in points. */
    public final double offsetX(int index) {
        return offsetsX[index];
    }

    /** The vertical offset of copy index, in points. */
    public final double offsetY(int index) {
        return offsetsY[index];
    }

    public final void setOffset(int index, double x, double y) {
        offsetsX[index] = x;
        offsetsY[index] = y;
    }

    /** The pivot column of the alignment grid: 0 left, 1 centre, 2 right. */
    public final int getColumn() {
        return column;
    }

    /** The pivot row of the alignment grid: 0 top, 1 middle, 2 bottom. */
    public final int getRow() {
        return row;
    }

    /** The pivot as fractions of the shape's width and height (0, 0.5 or 1 for each cell). */
    public final void setPivot(double x, double y) {
        this.column = (int) Math.max(0, Math.min(2, Math.round(x * 2)));
        this.row = (int) Math.max(0, Math.min(2, Math.round(y * 2)));
    }

    public final double getMatrixA() {
        return matrixA;
    }

    public final double getMatrixB() {
        return matrixB;
    }

    public final double getMatrixC() {
        return matrixC;
    }

    public final double getMatrixD() {
        return matrixD;
    }

    /** The linear part: x' = a x + c y, y' = b x + d y (scale x, skew, skew, scale y). */
    public final void setMatrix(double a, double b, double c, double d) {
        this.matrixA = a;
        this.matrixB = b;
        this.matrixC = c;
        this.matrixD = d;
    }

    public final double getStepX() {
        return stepX;
    }

    public final double getStepY() {
        return stepY;
    }

    /** The perspective factors along x and y (0 for none). */
    public final void setPerspective(double x, double y) {
        this.stepX = x;
        this.stepY = y;
    }

    /** True when shapes with neither fill nor line cast no shadow. */
    public final boolean isSkipEmpty() {
        return skipEmpty;
    }

    public final void setSkipEmpty(boolean skipEmpty) {
        this.skipEmpty = skipEmpty;
    }
}
