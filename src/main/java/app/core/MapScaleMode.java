/*
 * Keeps a viewport extent and a window extent as longs that each pack two floats. The low 32 bits
 * are read with Float.intBitsToFloat and the high half with FloatPacker.highFloat. Modes 1–7
 * derive both extents from baseBits and the stored axis scales, and mode 7 also forces the window
 * to the viewport's aspect ratio. Mode 8, which the constructor sets, takes extents as they are
 * given. The public setters and applyViewportWidth call notifyListeners after changing state.
 */
package app.core;

final class MapScaleMode extends MapViewport {

    @Override
    public final void setX(final long x0) {
        this.windowX = x0;
        this.notifyListeners();
    }

    /**
     * Ignored in every mode, as is setViewportWidth; only setX stores its input.
     */
    @Override
    public final void setY(final long y0) {
    }

    @Override
    public final void setViewportWidth(final long width) {
    }

    /**
     * Modes 1–6 keep their computed extents but still notify listeners; an unknown mode throws
     * before any listener is told.
     */
    @Override
    public final void setViewportHeight(final long height) {
        switch (this.mapMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            // Mode 7 fits the given height to the viewport's aspect ratio instead of storing it
            // directly.
            case 7:
                this.recalcSecondary(height);
                break;
            case 8:
                this.windowExtent = height;
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }
        this.notifyListeners();
    }

    /**
     * Fixed extents of (1,1), which applyScale then turns into a viewport of (scaleX, scaleY).
     */
    @Override
    protected final void applyMode1() {
        this.viewportExtent = FloatPacker.pack(1F, 1F);
        this.windowExtent = FloatPacker.pack(1F, 1F);
        this.applyScale();
    }

    @Override
    protected final void applyMode2() {
        this.initFromBase(0.28346458F);
    }

    @Override
    protected final void applyMode3() {
        this.initFromBase(0.028346457F);
    }

    @Override
    protected final void applyMode4() {
        this.initFromBase(0.71999997F);
    }

    @Override
    protected final void applyMode5() {
        this.initFromBase(0.072000004F);
    }

    @Override
    protected final void applyMode6() {
        this.initFromBase(0.05F);
    }

    @Override
    protected final void applyMode7() {
        this.initFromBase(0.28346458F);
    }

    @Override
    public final void applyViewportWidth(final Handle handle) {
        switch (this.mapMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 7:
                this.applyTransform(handle);
                break;
            case 8:
                this.viewportExtent = handle.transform(this.viewportExtent);
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }
        this.notifyListeners();
    }

    /**
     * Multiplies the viewport's low float by scaleX and its high float by scaleY.
     */
    private void applyScale() {
        this.viewportExtent = FloatPacker.pack(Float.intBitsToFloat((int) this.viewportExtent) * this.scaleX,
                FloatPacker.highFloat(this.viewportExtent) * this.scaleY);
    }

    private void applyTransform(final Handle handle) {
        this.viewportExtent = handle.transform(this.viewportExtent);
        // The viewport must be transformed first, because recalcSecondary reads it when it refits
        // the window.
        this.recalcSecondary(this.windowExtent);
        return;
    }

    // Adjusts the extent so that both axes keep the same aspect ratio
    private void recalcSecondary(final long current) {
        final float ratioA = Math.abs(Float.intBitsToFloat((int) current) / FloatPacker.highFloat(current));
        final float ratioB = Math.abs(Float.intBitsToFloat((int) this.viewportExtent) / FloatPacker.highFloat(this.viewportExtent));
        long target;
        // The result keeps current's signs but takes the viewport's |x/y| ratio: with current
        // (400,100) and viewport (200,100), ratioB is 2 and ratioA is 4, so the window becomes
        // (400,200).
        if (ratioB < ratioA) {
            target = FloatPacker.pack(Float.intBitsToFloat((int) current),
                    DecimalMath.signum(FloatPacker.highFloat(current)) * Math.abs(Float.intBitsToFloat((int) current)) / ratioB);
        } else {
            target = FloatPacker.pack(DecimalMath.signum(Float.intBitsToFloat((int) current)) * Math.abs(FloatPacker.highFloat(current)) * ratioB,
                    FloatPacker.highFloat(current));
        }

        this.windowExtent = target;
    }

    /**
     * The viewport becomes baseBits with its high half negated, and the window becomes baseBits
     * divided by scale; base (100,50) with scale 0.05 and axis scales 2 gives viewport (200,-100)
     * and window (2000,1000).
     */
    private void initFromBase(final float scale) {
        this.viewportExtent = FloatPacker.pack(Float.intBitsToFloat((int) this.baseBits),
                -FloatPacker.highFloat(this.baseBits));
        this.windowExtent = FloatPacker.pack(Float.intBitsToFloat((int) this.baseBits) / scale,
                FloatPacker.highFloat(this.baseBits) / scale);
        this.applyScale();
    }

    private long baseBits = 0L;
    private float scaleX;
    private float scaleY;

    /**
     * Starts in mode 8, with heightBits as both extents and widthBits as both window origins.
     */
    public MapScaleMode(final long primaryBits, final long widthBits, final long heightBits,
                         final float scaleX, final float scaleY) {
        this.mapMode = 8;
        this.windowExtent = heightBits;
        this.viewportExtent = heightBits;
        this.windowX = widthBits;
        this.windowY = widthBits;
        this.baseBits = primaryBits;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        return;
    }

}
