package app.core;

/**
 * An InkML brush: the pen tip's size and shape, its colour, and how the ink is combined with
 * what lies below. Sizes are in the units given by the unit codes (0 centimetres, 1 inches).
 */
public final class Config {
    private double width = 0.053;
    private double height = 0.053;
    private int widthUnits;
    private int heightUnits;
    private Color2 color = Color2.BLACK;
    /** 0 ellipse, 1 rectangle. */
    private int tip;
    /** Raster operation code (ConfigTables): 0 copyPen, 2 maskPen (highlighter), ... */
    private int rasterOp;
    private boolean antiAliased = true;
    private boolean fitToCurve;
    private boolean ignorePressure;

    public final double getWidth() {
        return width;
    }

    public final void setWidth(double width) {
        this.width = width;
    }

    public final double getHeight() {
        return height;
    }

    public final void setHeight(double height) {
        this.height = height;
    }

    public final int getWidthUnit() {
        return widthUnits;
    }

    public final void setWidthUnits(int widthUnits) {
        this.widthUnits = widthUnits;
    }

    public final int getHeightUnit() {
        return heightUnits;
    }

    public final void setHeightUnits(int heightUnits) {
        this.heightUnits = heightUnits;
    }

    public final Color2 getColor() {
        return color;
    }

    public final void setColor(Color2 color) {
        this.color = color;
    }

    public final int getTip() {
        return tip;
    }

    public final void setTip(int tip) {
        this.tip = tip;
    }

    /** The tip shape as drawing mode: 0 ellipses, 1 rectangles. */
    public final int getMode() {
        return tip;
    }

    public final int getRasterOp() {
        return rasterOp;
    }

    public final void setRasterOp(int rasterOp) {
        this.rasterOp = rasterOp;
    }

    /** Same as {@link #getRasterOp()}: 2 (maskPen) draws half transparent, as a highlighter. */
    public final int getFillType() {
        return rasterOp;
    }

    public final boolean isAntiAliased() {
        return antiAliased;
    }

    public final void setAntiAliased(boolean antiAliased) {
        this.antiAliased = antiAliased;
    }

    public final boolean isFitToCurve() {
        return fitToCurve;
    }

    public final void setFitToCurve(boolean fitToCurve) {
        this.fitToCurve = fitToCurve;
    }

    public final boolean isIgnorePressure() {
        return ignorePressure;
    }

    public final void setIgnorePressure(boolean ignorePressure) {
        this.ignorePressure = ignorePressure;
    }

    /** True when the tip keeps its size whatever the pen pressure. */
    public final boolean isFixedSize() {
        return ignorePressure;
    }
}
