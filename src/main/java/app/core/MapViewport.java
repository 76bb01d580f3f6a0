/*
 * Holds a map mode, two packed positions, two packed extents and a user transform, and combines
 * them into one FloatMatrix for getOutput. Each long packs two floats, read with
 * Float.intBitsToFloat on the low 32 bits and with FloatPacker.highFloat or PackedPoint.getY for
 * the other half. buildViewTransform translates by the negated windowX point, scales by viewport
 * extent over window extent, then translates by the windowY point, and getOutput concatenates the
 * stored transform. setMapMode, setTransform and restoreState notify listeners, while subclasses
 * supply the mode hooks and coordinate setters.
 */
package app.core;

abstract class MapViewport extends AbstractListenerHub {
    protected int mapMode;
    protected long windowX = 0L;
    protected long windowExtent = 0L;
    protected long windowY = 0L;
    protected long viewportExtent = 0L;
    protected FloatMatrix transform;

    protected MapViewport() {
        this.windowX = 0L;
        this.windowY = 0L;
        this.transform = new FloatMatrix();
    }

    /**
     * Throws when either half of viewportExtent is flagged by MathUtil.isInvalid: the low half is
     * checked as the width, the high half as the height.
     */
    private void validateViewport() {
        if (MathUtil.isInvalid(Float.intBitsToFloat((int) this.viewportExtent))) {
            throw new IllegalStateException("Viewport width is invalid.");
        } else if (MathUtil.isInvalid(FloatPacker.highFloat(this.viewportExtent))) {
            throw new IllegalStateException("Viewport height is invalid.");
        }
    }

    private FloatMatrix buildViewTransform() {
        this.validateViewport();
        long x = this.windowX;
        long extent = this.windowExtent;
        long y = this.windowY;
        long viewport = this.viewportExtent;
        // Each axis scale is viewport over window extent; for example, window extent (100, 50) and
        // viewport extent (200, 200) give scale (2, 4), while an invalid window component yields 0
        // for that axis instead of dividing.
        float scaleX = MathUtil.isInvalid(Float.intBitsToFloat((int) extent)) ? 0.0F : Float.intBitsToFloat((int) viewport) / Float.intBitsToFloat((int) extent);
        float scaleY;
        if (!MathUtil.isInvalid(FloatPacker.highFloat(extent))) {
            scaleY = FloatPacker.highFloat(viewport) / FloatPacker.highFloat(extent);
        } else {
            scaleY = 0.0F;
        }

        FloatMatrix matrix = new FloatMatrix();
        matrix.translate(-Float.intBitsToFloat((int) x), -PackedPoint.getY(x), 1);
        matrix.scale(scaleX, scaleY, 1);
        matrix.translate(Float.intBitsToFloat((int) y), PackedPoint.getY(y), 1);
        return matrix;
    }

    @Override
    public final FloatMatrix getOutput() {
        FloatMatrix matrix = this.buildViewTransform();
        // A new matrix is built on every call, so concatenating the stored transform here leaves
        // that field unchanged.
        matrix.concat(this.transform, 0);
        return matrix;
    }

    public final DrawState saveState() {
        int mode = this.mapMode;
        long x = this.windowX;
        long extent = this.windowExtent;
        long y = this.windowY;
        long viewport = this.viewportExtent;
        // The transform is copied so later in-place concats from setTransform leave a saved state
        // untouched.
        FloatMatrix matrix = this.transform.copy();
        return new DrawState(mode, x, extent, y, viewport, matrix);
    }

    protected abstract void applyMode7();

    protected abstract void applyMode1();

    protected abstract void applyMode2();

    protected abstract void applyMode3();

    protected abstract void applyMode4();

    protected abstract void applyMode5();

    protected abstract void applyMode6();

    public final void setMapMode(int mode) {
        // Setting the current mode again returns without calling a hook or notifying listeners;
        // values outside 1 to 8 are ignored the same way.
        if (this.mapMode == mode) {
            return;
        }

        if (mode > 0 && mode <= 8) {
            this.mapMode = mode;
            switch (mode) {
                case 1:
                    this.applyMode1();
                    break;
                case 2:
                    this.applyMode2();
                    break;
                case 3:
                    this.applyMode3();
                    break;
                case 4:
                    this.applyMode4();
                    break;
                case 5:
                    this.applyMode5();
                    break;
                case 6:
                    this.applyMode6();
                    break;
                case 7:
                    this.applyMode7();
                    break;
                // Mode 8 is stored and notified but has no hook.
                case 8:
                    break;
                default:
                    throw new IllegalStateException("Unexpected map mode.");
            }

            this.notifyListeners();
        }
    }

    public void applyViewportWidth(Handle handle) {
        // Passes viewportExtent through the handle and hands the result to setViewportWidth.
        this.setViewportWidth(handle.transform(this.viewportExtent));
    }

    public final void restoreState(DrawState state) {
        // Each getter refills the field that saveState passed in the same position to the
        // DrawState constructor.
        this.mapMode = state.getType();
        this.windowX = state.getLeft();
        this.windowExtent = state.getTop();
        this.windowY = state.getRight();
        this.viewportExtent = state.getBottom();
        this.transform = state.getHandler();
        this.notifyListeners();
    }

    public final void setTransform(FloatMatrix matrix, int mode) {
        // Mode 1 installs a newly constructed FloatMatrix and ignores matrix, mode 2 concatenates
        // with order 0, mode 3 with order 1, and mode 4 stores matrix itself; any other mode
        // throws before listeners hear of it.
        int order = 1;
        FloatMatrix current;
        switch (mode) {
            case 1:
                current = new FloatMatrix();
                this.transform = current;
                break;
            case 2:
                current = this.transform;
                order = 0;
                current.concat(matrix, order);
                break;
            case 3:
                current = this.transform;
                current.concat(matrix, order);
                break;
            case 4:
                this.transform = matrix;
                break;
            default:
                throw new IllegalStateException("Unexpected transform mode.");
        }

        this.notifyListeners();
    }

    public final void applyWindowX(Handle handle) {
        // Passes windowExtent through the handle and hands the result to setViewportHeight.
        this.setViewportHeight(handle.transform(this.windowExtent));
    }

    public final void shiftY(long delta) {
        // Offsets windowY by delta with FixedMath.add and applies it through the subclass setter,
        // which decides whether listeners are notified.
        this.setY(FixedMath.add(this.windowY, delta));
    }

    public final void shiftX(long delta) {
        this.setX(FixedMath.add(this.windowX, delta));
    }

    public abstract void setY(long value);

    public abstract void setX(long value);

    public abstract void setViewportWidth(long value);

    public abstract void setViewportHeight(long value);
}
