/*
 * Adapts a ChartPart to DrawTarget by reading and writing its numbered properties; each getter
 * casts the stored value, so a value of another type throws ClassCastException.
 */
package app.layout2;

import app.core.Color2;
import app.core.CoordinateCodec;

final class PropertyAccessor implements DrawTarget
{
    /**
     * Every read and write goes through this part; the accessor keeps no values of its own.
     */
    private ChartPart target;

    PropertyAccessor(final ChartPart target) {
        this.target = target;
    }

    private void setProperty(final int n, final Object o) {
        this.target.setProperty(n, o);
    }

    private Object getProperty(final int n) {
        return this.target.getPropertyValue(n);
    }

    @Override
    public final Color2 getPaintSource() {
        return (Color2)this.getProperty(448);
    }

    @Override
    public final void setMatrix(final Color2 color2) {
        this.setProperty(448, color2);
    }

    @Override
    public final Color2 getMatrix() {
        return (Color2)this.getProperty(450);
    }

    /**
     * True only when both 508 and 380 are true; setEnabled writes the same value to both so they
     * stay in step.
     */
    @Override
    public final boolean isEnabled() {
        return (boolean)this.getProperty(508) && (boolean)this.getProperty(380);
    }

    @Override
    public final void setEnabled(final boolean b) {
        this.setProperty(508, b);
        this.setProperty(380, b);
    }

    @Override
    public final int getOffset() {
        return (int)this.getProperty(452);
    }

    @Override
    public final void setOffset(final int n) {
        this.setProperty(462, n);
    }

    @Override
    public final int getCapacity() {
        return (int)this.getProperty(462);
    }

    @Override
    public final int getStart() {
        return (int)this.getProperty(469);
    }

    @Override
    public final int getIndex() {
        return (int)this.getProperty(471);
    }

    @Override
    public final int getCount() {
        return (int)this.getProperty(465);
    }

    @Override
    public final int getSize() {
        return (int)this.getProperty(467);
    }

    @Override
    public final int getEnd() {
        return (int)this.getProperty(466);
    }

    @Override
    public final int getStride() {
        return (int)this.getProperty(461);
    }

    /**
     * Property 459 holds EMU, and dividing by 12700 EMU per point gives points, the reverse of
     * pointsToEmu in setScaleX: 25400 reads as 2.0.
     */
    @Override
    public final double getOpacity() {
        return (int)this.getProperty(459) / 12700.0;
    }

    /**
     * Negative input throws IllegalArgumentException before anything is written; zero is accepted.
     * The value is stored as EMU.
     */
    @Override
    public final void setScaleX(final double n) {
        if (n < 0.0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: value");
        }
        this.setProperty(459, CoordinateCodec.pointsToEmu(n));
    }

    @Override
    public final int getHeight() {
        return (int)this.getProperty(464);
    }

    @Override
    public final void setStride(final int n) {
        this.setProperty(461, n);
    }

    @Override
    public final int getWidth() {
        return (int)this.getProperty(470);
    }

    @Override
    public final void setWidth(final int n) {
        this.setProperty(470, n);
    }

    @Override
    public final byte[] getBytes() {
        return (byte[])this.getProperty(4111);
    }

    /**
     * Property 449 is read as 16.16 fixed point: 65536 gives 1.0 and 32768 gives 0.5.
     */
    @Override
    public final double getScale() {
        return (int)this.getProperty(449) / 65536.0;
    }

    @Override
    public final int getLength() {
        return (int)this.getProperty(468);
    }
}
