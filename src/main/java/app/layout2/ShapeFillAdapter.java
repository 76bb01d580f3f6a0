/*
 * Presents the fill of a shape as numeric fill attributes by reading and writing the shape's
 * property table under fixed numeric keys. The source given to setListener is cast to ShapeBase on
 * every access, so it must be set before any other call. Many values are stored as 16.16
 * fixed-point integers and divided by 65536 on read. createLayer turns the current fill format
 * into a border descriptor through TokenFactory.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.StringUtils2;

final class ShapeFillAdapter implements NumericAttributes {
    private TextFlowSettings propertySource;

    ShapeFillAdapter() {
    }

    private ShapeBase getShapeNode() {
        return Casts.cast(this.propertySource, ShapeBase.class);
    }

    private void setProperty(int index, Object value) {
        getShapeNode().setProperty(index, value);
    }

    private Object getProperty(int key) {
        return getShapeNode().getPropertyValue(key);
    }

    /**
     * Values below 0 or above 1 throw before anything is stored; the value is kept as fixed point
     * under key 386, the key getScale reads back.
     */
    private void setOpacity2(double value) {
        if (value < 0.0d || value > 1.0d) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        setProperty(386, CoordinateCodec.toFixed(value));
    }

    /**
     * Deletes property 4122 from the shape's table; setData calls this after storing new image
     * bytes.
     */
    private void reset() {
        getShapeNode().getPropertyTable().delete(4122);
    }

    @Override
    public final int getFormat() {
        return ((Integer) getProperty(384)).intValue();
    }

    @Override
    public final byte[] getData() {
        return (byte[]) getProperty(4110);
    }

    @Override
    public final Color2 getHandle() {
        return (Color2) getProperty(387);
    }

    /**
     * Storing image data also switches the format to 3, turns on key 443 (read by isEnabled) and
     * removes property 4122, in that order.
     */
    @Override
    public final void setData(byte[] value) {
        setKind(3);
        setProperty(4110, value);
        setProperty(443, true);
        reset();
    }

    @Override
    public final double getRatio() {
        // 16.16 fixed point: a stored 32768 reads as 0.5, the same scaling used by getOffset,
        // getScale, getWidth, getAngle and getHeight.
        return ((Integer) getProperty(398)).intValue() / 65536.0d;
    }

    @Override
    public final double getOffset() {
        return ((Integer) getProperty(397)).intValue() / 65536.0d;
    }

    @Override
    public final void setListener(TextFlowSettings propertySource) {
        this.propertySource = propertySource;
    }

    @Override
    public final BorderDescriptor createLayer(ListContext context) {
        // Formats 0, 2 and 3 give an empty token with the fallback color. Format 1 looks up a
        // number from the data's hash and returns null when the lookup gives -1. Formats 4 to 8
        // and 10 build from the gradient stops. Format 9 takes the background shape's fill, and
        // any other format throws.
        switch (getFormat()) {
            case 0:
                return TokenFactory.createEmptyToken(getFallbackHandle());
            case 1:
                int map = EnumMappings.hashToNumber(getData());
                if (map != -1) {
                    return TokenFactory.createToken(map, getFallbackHandle(), getHandle());
                }
                return null;
            case 2:
            case 3:
                return TokenFactory.createEmptyToken(getFallbackHandle());
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 10:
                return TokenFactory.createTokenForRows(getChildren(), getFallbackHandle(), getHandle());
            case 9:
                // When this shape is the document's background shape, an empty token is returned
                // instead of asking its fill source, which would call back into this shape.
                if (getShapeNode() == getShapeNode().getDocument().getBackgroundShape()) {
                    return TokenFactory.createEmptyToken(getFallbackHandle());
                }
                // The background shape's own fill source builds the layer with the same list
                // context.
                return getShapeNode().getDocument().getBackgroundShape().getFillSource().createLayer(context);
            default:
                throw new IllegalStateException(StringUtils2.format("Unexpected shape fill type '{0}.'", Integer.valueOf(getFormat())));
        }
    }

    @Override
    public final double getScale() {
        return ((Integer) getProperty(386)).intValue() / 65536.0d;
    }

    @Override
    public final boolean isEnabled() {
        return ((Boolean) getProperty(443)).booleanValue();
    }

    @Override
    public final void setKind(int value) {
        setProperty(384, Integer.valueOf(value));
    }

    @Override
    public final boolean isVisible() {
        // Any nonzero value under key 405 counts as visible.
        return ((Integer) getProperty(405)).intValue() != 0;
    }

    @Override
    public final void setHandle(Color2 value) {
        // The color is written under key 385, the key getFallbackHandle reads; getHandle reads key
        // 387.
        setProperty(385, value);
    }

    @Override
    public final void setOpacity(double value) {
        setOpacity2(value);
    }

    @Override
    public final double getWidth() {
        return ((Integer) getProperty(395)).intValue() / 65536.0d;
    }

    /** The gradient angle (fill property 395, 16.16 fixed point degrees). */
    @Override
    public final double getAngle() {
        return ((Integer) getProperty(395)).intValue() / 65536.0d;
    }

    @Override
    public final double getHeight() {
        return ((Integer) getProperty(388)).intValue() / 65536.0d;
    }

    @Override
    public final int getIndex() {
        return ((Integer) getProperty(396)).intValue();
    }

    @Override
    public final GradientStop[] getChildren() {
        return (GradientStop[]) getProperty(407);
    }

    @Override
    public final void setEnabled(boolean value) {
        setProperty(443, Boolean.valueOf(value));
    }

    @Override
    public final Color2 getFallbackHandle() {
        return (Color2) getProperty(385);
    }
}
