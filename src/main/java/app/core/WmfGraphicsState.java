package app.core;

/**
 * The drawing state of a metafile device context as the WMF player's output reads it: the
 * polygon fill mode, the binary raster operation (ROP2), the selected pen and brush, the path
 * being built, the logical-to-device mapping and the background colour.
 */
final class WmfGraphicsState {
    private final DeviceContext device;

    WmfGraphicsState(DeviceContext device) {
        this.device = device;
    }

    /** The polygon fill mode as SetPolyFillMode gave it: 1 ALTERNATE, 2 WINDING. */
    final int fillMode() {
        return device.getPolyFillMode();
    }

    /** The binary raster operation (R2_BLACK 1, R2_XORPEN 7, R2_NOP 11, R2_COPYPEN 13, R2_WHITE 16, ...). */
    final int rasterOp() {
        // getDrawMode is the background mode (SetBkMode); the ROP2 is what getFontHeight holds.
        return device.getFontHeight();
    }

    /** The stroke of the selected pen. */
    final StrokeStyle stroke() {
        return device.getFontMetrics();
    }

    /** The width of the selected pen's stroke; 1 when there is no stroke. */
    final float penWidth() {
        StrokeStyle stroke = device.getFontMetrics();
        return stroke != null ? stroke.getWidth() : 1.0F;
    }

    /** The paint of the selected brush. */
    final Template clipPattern() {
        return device.getPenDrawable();
    }

    /** The background colour (the solid fill of opaque text backgrounds). */
    final Color2 colorValue() {
        return device.getBackgroundColor();
    }

    /** The path the records build. */
    final PathBracket path() {
        return device.getPath();
    }

    /** The logical-to-device mapping (its output matrix maps logical points). */
    final MapViewport context() {
        return device.getCanvas();
    }
}
