package app.core;

/**
 * The brightness and contrast adjustment of a picture (VML gain/blacklevel, DrawingML lum): the
 * contrast colour matrix of {@link ColorMatrices#contrast} with the brightness as its midpoint.
 */
public final class OffsetFilter extends StreamFilter {
    private final float brightness;
    private final float contrast;

    public OffsetFilter(float brightness, float contrast) {
        this.brightness = brightness;
        this.contrast = contrast;
    }

    private ColorTransform2 matrix() {
        return ColorMatrices.contrast(contrast, brightness);
    }

    @Override
    public final Color2 convert(Color2 color) {
        return ColorTransform2.apply(color, matrix());
    }

    @Override
    public final void encodeTo(ImageProcessor processor) {
        processor.getOperations().applyColorMatrix(matrix());
    }
}
