/*
 * Keeps window and viewport extents for a map mode, each packed as two floats in one long through
 * FloatPacker. applyMode1 resets both to (1, 1). applyMode2 to applyMode6 derive them from the
 * integer pairs in packedX and packedY using a fixed divisor. applyMode7 fits the viewport to a
 * computed aspect ratio. In mode 8 the setters store extents directly. Each extent setter notifies
 * listeners, including when its mode ignores the value.
 */
package app.core;

final class MapScaleAdapter extends MapViewport {

    /**
     * Both floats are 1.0; mode 1 uses this for both extents.
     */
    private static long ONE;

    static {
        ONE = FloatPacker.pack(1.0f, 1.0f);
    }

    private long packedX;
    private long packedY;
    private long packedZ;

    /**
     * Refits the viewport when the window changes. With an old window ratio of 2, a new ratio of 4
     * and a viewport ratio of 1, the factor is 1 * 4 / 2 = 2.
     */
    private void scaleByRatio(long newExtent) {
        float oldRatio = magnitude(windowExtent);
        float newRatio = magnitude(newExtent);
        float factor = (magnitude(viewportExtent) * newRatio) / oldRatio;
        windowExtent = newExtent;
        applyRatio(factor);
    }

    /**
     * Absolute ratio of the low float to the high float; for example, (300, -150) gives 2. A zero
     * high float gives infinity or NaN.
     */
    private static float magnitude(long packed) {
        return Math.abs(Float.intBitsToFloat((int) packed) / FloatPacker.highFloat(packed));
    }

    /**
     * Stores the new viewport but refits it to the old viewport's ratio, so the new extent's shape
     * is not kept.
     */
    private void applyLinearScale(long newExtent) {
        float factor = magnitude(viewportExtent);
        viewportExtent = newExtent;
        applyRatio(factor);
    }

    /**
     * Shrinks one component so that |x| / |y| equals factor, keeping both signs. For viewport
     * (200, -100) and factor 1, 100 < 200, so x becomes 100 and y stays -100. With factor 4, 400
     * >= 200, so y becomes -100 / |-100| * 200 / 4 = -50.
     */
    private void applyRatio(float factor) {
        float x;
        float y;

        if (Math.abs(FloatPacker.highFloat(viewportExtent)) * factor < Math.abs(Float.intBitsToFloat((int) viewportExtent))) {
            x = MathUtil.roundFloat(DecimalMath.signum(Float.intBitsToFloat((int) viewportExtent)) * Math.abs(FloatPacker.highFloat(viewportExtent)) * factor);
            y = FloatPacker.highFloat(viewportExtent);
        } else {
            y = MathUtil.roundFloat(DecimalMath.signum(FloatPacker.highFloat(viewportExtent)) * Math.abs(Float.intBitsToFloat((int) viewportExtent)) / factor);
            x = Float.intBitsToFloat((int) viewportExtent);
        }

        viewportExtent = FloatPacker.pack(x, y);
    }

    private void scaleFromPacked(float factor) {
        // Uses packedX's low and high 32-bit ints with the high one negated; for example, (1000,
        // 800) becomes (1000, -800).
        viewportExtent = FloatPacker.pack((int) packedX, -(int) (packedX >>> 32));
        // Divides packedY's two ints by factor and rounds them; for example, 50 with factor 0.1
        // gives 500.
        long packed = FloatPacker.pack(MathUtil.roundFloat((int) packedY / factor), MathUtil.roundFloat((int) (packedY >>> 32) / factor));
        windowExtent = packed;
    }

    public MapScaleAdapter(long packedX, long packedY, long packedZ) {
        super();
        this.packedY = 0;
        this.packedZ = 0;

        this.packedX = packedX;
        this.packedY = packedY;
        this.packedZ = packedZ;
        mapMode = 1;
        windowExtent = viewportExtent = ONE;
    }

    @Override
    protected final void applyMode1() {
        windowExtent = viewportExtent = ONE;
    }

    @Override
    protected final void applyMode2() {
        scaleFromPacked(0.1f);
    }

    @Override
    protected final void applyMode3() {
        scaleFromPacked(0.01f);
    }

    @Override
    protected final void applyMode4() {
        scaleFromPacked(0.254f);
    }

    @Override
    protected final void applyMode5() {
        scaleFromPacked(0.0254f);
    }

    @Override
    protected final void applyMode6() {
        scaleFromPacked(0.017638888f);
    }

    @Override
    protected final void applyMode7() {
        // The window is packedY's ints times ten. The viewport starts from packedX as in
        // scaleFromPacked and is then refit to the computed ratio.
        long packed = FloatPacker.pack((int) packedY * 10, (int) (packedY >>> 32) * 10);
        windowExtent = packed;
        float factor = (magnitude(LongOps.hashCodeOf(packedX)) / magnitude(LongOps.hashCodeOf(packedZ))) * magnitude(LongOps.hashCodeOf(packedY));
        packed = FloatPacker.pack((int) packedX, -(int) (packedX >>> 32));
        viewportExtent = packed;
        applyRatio(factor);
    }

    @Override
    public final void setY(long y) {
        windowY = y;
        notifyListeners();
    }

    @Override
    public final void setX(long x) {
        windowX = x;
        notifyListeners();
    }

    @Override
    public final void setViewportWidth(long aViewportExtent) {
        // Only modes 7 and 8 change state; modes 1 to 6 keep the extents their apply methods set.
        // An unknown mode throws before listeners are notified.
        switch (mapMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 7:
                applyLinearScale(aViewportExtent);
                break;
            case 8:
                viewportExtent = aViewportExtent;
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }
        notifyListeners();
    }

    @Override
    public final void setViewportHeight(long aViewportExtent) {
        // In modes 7 and 8 this setter writes the window extent, and mode 7 also refits the
        // viewport through scaleByRatio.
        switch (mapMode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 7:
                scaleByRatio(aViewportExtent);
                break;
            case 8:
                windowExtent = aViewportExtent;
                break;
            default:
                throw new IllegalStateException("Unexpected map mode.");
        }
        notifyListeners();
    }
}
