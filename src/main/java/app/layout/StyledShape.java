/*
 * Shape node holding several float fields and a bit set of flags. Equality and copying here add
 * only flags and filled to the base node, so this class neither compares nor copies the float
 * fields.
 */
package app.layout;


class StyledShape extends ShapeNode {
    float rotation;
    float scaleX;
    float originX;
    float originY;
    private int flags;
    float left;
    float top;
    float right;
    float bottom;
    float depth;
    float lineWidth;
    float opacity;
    float dashOffset;
    boolean filled = false;

    StyledShape(Context2 context, Token tok, int pos) {
        super(context, tok, pos);
    }

    /**
     * True when any bit of flag is set; with flags 0x4, hasFlag(0x6) is true.
     */
    boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    void addFlag(int flag) {
        flags |= flag;
    }

    @Override
    public boolean equals(Object obj) {
        StyledShape o = ObjectLookup.castOrNull(obj, StyledShape.class);
        if (o == null) {
            return false;
        }
        return super.equals((ShapeNode)obj) && flags == o.flags && filled == o.filled;
    }

    @Override
    void copyFrom(ShapeNode other, ReferenceMapper cloner) {
        // other must be a StyledShape, or the cast throws.
        StyledShape o = (StyledShape) other;
        this.flags = o.flags;
        this.filled = o.filled;
        super.copyFrom(other, cloner);
    }

}
