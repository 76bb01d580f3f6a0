package app.layout;

/**
 * How text is laid out in a box: format flags (for example 1 right to left, 4 fit black box,
 * 0x1000 no wrap, 0x2000 line limit, 0x4000 no clip), the horizontal alignment and the line
 * (vertical) alignment, each 0 near, 1 centre, 2 far, and the trimming mode.
 */
public class PaintState {

    private int flags;

    private int alignment;

    private int lineAlignment;

    /**
     * 0 none, 1 character (the default), 2 word, 3 ellipsis character, 4 ellipsis word, 5 ellipsis
     * path.
     */
    private int trimming = 1;

    public PaintState() {
    }

    /**
     * A copy of another state.
     */
    public PaintState(PaintState other) {
        this.flags = other.flags;
        this.alignment = other.alignment;
        this.lineAlignment = other.lineAlignment;
        this.trimming = other.trimming;
    }

    /**
     * No flags, near alignment both ways, trimming by character.
     */
    public static PaintState genericDefault() {
        return new PaintState();
    }

    /**
     * For measuring text exactly: fit black box, line limit and no clip, with no trimming.
     */
    public static PaintState genericTypographic() {
        PaintState s = new PaintState();
        s.flags = 0x4 | 0x2000 | 0x4000;
        s.trimming = 0;
        return s;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getLineAlignment() {
        return lineAlignment;
    }

    public void setLineAlignment(int lineAlignment) {
        this.lineAlignment = lineAlignment;
    }
}
