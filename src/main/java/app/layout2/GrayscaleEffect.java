/*
 * Converts colors to grayscale by luma weighting and writes a name:gray attribute. copy returns a
 * fresh instance, and getOrder reports 8.
 */
package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

/**
 * Takes a color and converts it into grayscale
 */
final class GrayscaleEffect extends ComparableOrder
{
    @Override
    public final ColorTransform copy()
    {
        return new GrayscaleEffect();
    }

    @Override
    public final void apply(String name, AttributeWriter output)
    {
        output.write(StringUtils2.format("{0}:gray", name), null);
    }

    @Override
    public final int getOrder()
    {
        return 8;
    }

    @Override
    public final Color2 transform(Color2 input)
    {
        // Pure red (255, 0, 0) gives 76.245, which is truncated to 76; alpha passes through
        // unchanged.
        double gray = ((double) input.getRed()) * 0.299D + ((double) input.getGreen()) * 0.587D + ((double) input.getBlue()) * 0.114D;
        int grayscale = (int) gray;
        return new Color2(input.getAlpha(), grayscale, grayscale, grayscale);
    }
}
