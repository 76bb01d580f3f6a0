package app.font.cff;

/**
 * A shape drawn at an end of a stroked line instead of (or beside) its cap -- an arrowhead, a
 * custom path -- in units of the pen width, with its tip at the line's end point and its axis
 * along the line (negative y points back along the line). The fill type says whether the shape
 * is filled (0 no, 1 with the pen's colour); the stroke type whether its outline is stroked (0 no,
 * else the stroke's cap/join style code); the start and end caps are the caps of that outline.
 */
public abstract class LineDecoration {
    private int fillType = 1;
    private int strokeType;
    private int startCap;
    private int endCap;

    public int getFillType() {
        return this.fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public int getStrokeType() {
        return this.strokeType;
    }

    public void setStrokeType(int strokeType) {
        this.strokeType = strokeType;
    }

    public int getStartCap() {
        return this.startCap;
    }

    public int getEndCap() {
        return this.endCap;
    }

    /** The caps of the decoration's own stroked outline, at its start and end. */
    public void setCapTypes(int startCap, int endCap) {
        this.startCap = startCap;
        this.endCap = endCap;
    }

    /**
     * How far back along the line (in pen widths) the line is shortened so that it ends inside the
     * decoration rather than poking through its tip.
     */
    public abstract float getInset();
}
