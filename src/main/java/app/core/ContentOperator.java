/*
 * Tints colours: each is turned gray and then mapped onto the range between the stored colour and
 * white, one colour at a time in convert or as two matrix steps on an image in encodeTo.
 */
package app.core;

public final class ContentOperator extends
    StreamFilter {

    private Color2 color;

    public ContentOperator(Color2 color) {
        this.color = color;
    }

    @Override
    public final Color2 convert(Color2 c) {
        return ColorTransform2.apply(c, ColorTransform2.multiply(ColorMatrices.grayscale(), ColorMatrices.range(color, Color2.WHITE)));
    }

    @Override
    public final void encodeTo(ImageProcessor dst) {
        dst.getOperations().applyColorMatrix(ColorMatrices.grayscale());
        dst.getOperations().applyColorMatrix(ColorMatrices.range(color, Color2.WHITE));
    }
}
