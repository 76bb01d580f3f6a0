package app.core;

/**
 * The line-end settings of a {@link StrokeStyle}: the custom cap (arrow head) at each end, as a
 * {@link TypeInfo} (type, length, width), and the mode (0 plain caps, 1 custom caps in use, as
 * {@link LineCapUtil} sets it).
 */
public final class TransformState {
    private final TypeInfo hintType;
    private final TypeInfo flatType;
    private int mode;

    public TransformState() {
        this(new TypeInfo(), new TypeInfo(), 0);
    }

    private TransformState(TypeInfo hintType, TypeInfo flatType, int mode) {
        this.hintType = hintType;
        this.flatType = flatType;
        this.mode = mode;
    }

    /** The custom cap at the end that the hints slot names. */
    public final TypeInfo getHintType() {
        return this.hintType;
    }

    /** The custom cap at the end that the flatness slot names. */
    public final TypeInfo getFlatType() {
        return this.flatType;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /** A copy with copies of both caps. */
    public final TransformState copy() {
        return new TransformState(this.hintType.copy(), this.flatType.copy(), this.mode);
    }
}
