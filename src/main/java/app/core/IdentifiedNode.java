package app.core;

/**
 * A metafile brush. {@link #createElement} turns it into the paint used to fill shapes with the
 * current state of the device context.
 */
abstract class IdentifiedNode extends GdiObject implements SizedSlot {
    /** Size in bytes of the record the brush was read from. */
    private int length;

    @Override
    public final int getType() {
        return 1;
    }

    public final int getLength() {
        return length;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    public abstract Template createElement(DeviceContext context);
}
