/*
 * A Page holding an encodable payload plus children, a limit, a filled flag and a transform
 * rectangle, all read and set through plain accessors.
 */
package app.core;

public class PathShape extends Page {
    private byte[] payload;

    private Color2[] children;

    private float limit = -Float.MAX_VALUE;
    private boolean filled;
    private Rectangle transform = Rectangle.EMPTY;

    /**
     * Chains through the byte constructor to the int one with counter 0. Only this constructor
     * sets filled to true.
     */
    public PathShape(byte[] payload) {
        this(payload, (byte) 0);
        this.filled = true;
    }

    public PathShape(byte[] payload, int counter) {
        super(2);
        this.payload = payload;
        setMatrix(new FloatMatrix());
        setCounter(counter);
    }

    /**
     * The memo argument is ignored, and the shape always gets counter 0.
     */
    public PathShape(byte[] payload, byte memo) {
        this(payload, 0);
    }

    /**
     * The codec's result replaces the stored payload, so later getPayload calls return the encoded
     * bytes.
     */
    @Override
    public final void applyVisitor(Codec v) {
        payload = v.encode(payload);
    }

    public final byte[] getPayload() {
        return payload;
    }

    public final void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public final void setTransform(Rectangle transform) {
        this.transform = transform;
    }

    public final Color2[] getChildren() {
        return children;
    }

    public final float getLimit() {
        return limit;
    }

    public final boolean isFilled() {
        return filled;
    }

    public final Rectangle getTransform() {
        return transform;
    }

    public final void setChildren(Color2[] children) {
        this.children = children;
    }

    public final void setLimit(float limit) {
        this.limit = limit;
    }
}
