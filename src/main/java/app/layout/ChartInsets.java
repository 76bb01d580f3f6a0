/*
 * Stores a box whose position is kept as rounded integers scaled by UnitConverter2.EMU_PER_POINT
 * per point and whose size is kept in thousandths, converting to and from doubles in the
 * accessors. copyFrom and sameAs work on these raw integers, so two insets match whenever their
 * rounded values agree.
 */
package app.layout;

public class ChartInsets {
    private int xRaw = 0;
    private int yRaw = 0;
    /**
     * The default of 100000 thousandths reads back as a width of 100.0.
     */
    private int widthThousandths = 100000;
    private int heightThousandths = 100000;
    private int mode = 0;
    private int flags = 7;
    void copyFrom( ChartInsets source) {
        this.xRaw = source.xRaw;
        this.widthThousandths = source.widthThousandths;
        this.yRaw = source.yRaw;
        this.heightThousandths = source.heightThousandths;
        this.mode = source.mode;
        this.flags = source.flags;
    }

    boolean sameAs( ChartInsets that) {
        if( this.xRaw != that.xRaw) return false;
        if( this.widthThousandths != that.widthThousandths) return false;
        if( this.yRaw != that.yRaw) return false;
        if( this.heightThousandths != that.heightThousandths) return false;
        if( this.mode != that.mode) return false;
        if( this.flags != that.flags) return false;
        return true;
    }

    public int getFlags() {
        return flags;
    }

    public int getMode() {
        return mode;
    }

    public double getX() {
        return xRaw/UnitConverter2.EMU_PER_POINT;
    }

    public double getY() {
        return yRaw/UnitConverter2.EMU_PER_POINT;
    }

    public double getWidth() {
        return widthThousandths/1000.0;
    }

    public double getHeight() {
        return heightThousandths/1000.0;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setX(double x) {
        // Adding 0.5 and then truncating rounds half up for non-negative input; negative input
        // rounds toward zero after the shift, so -1.7 becomes -1.
        this.xRaw = (int)( (x*UnitConverter2.EMU_PER_POINT) + 0.5);
    }

    public void setY(double y) {
        this.yRaw = (int)( (y*UnitConverter2.EMU_PER_POINT) + 0.5);
    }

    public void setWidth(double width) {
        // Example: 12.3456 gives 12345.6 + 0.5 = 12346.1, stored as 12346, which getWidth returns
        // as 12.346.
        this.widthThousandths = (int)( (width*1000) + 0.5);
    }

    public void setHeight(double height) {
        this.heightThousandths = (int)( (height*1000) + 0.5);
    }

}
