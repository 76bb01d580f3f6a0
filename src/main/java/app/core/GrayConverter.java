/*
 * Applies the grayscale color matrix either to one color directly or by queuing it on an
 * ImageProcessor's pending effects.
 */
package app.core;

public final class GrayConverter
extends StreamFilter
{
    @Override
    public final Color2 convert(final Color2 in)
    {
        return ColorTransform2.transform(in, ColorMatrices.grayscale());
    }

    @Override
    public final void encodeTo(final ImageProcessor imageProcessor)
    {
        imageProcessor.getOperations().applyColorMatrix(ColorMatrices.grayscale());
    }
}
