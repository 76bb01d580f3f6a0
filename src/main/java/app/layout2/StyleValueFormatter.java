package app.layout2;

import app.core.Color2;
import app.core.StringUtils2;

final class StyleValueFormatter extends ComparableOrder
{
    public StyleValueFormatter()
    {
    }

    @Override
    public final ColorTransform copy()
    {
        return new StyleValueFormatter();
    }

    @Override
    public final void apply(String value, AttributeWriter writer)
    {
        writer.write(StringUtils2.format("{0}:comp", value), null);
    }

    @Override
    public final int getOrder()
    {
        return 6;
    }

    @Override
    public final Color2 transform(Color2 color)
    {
        // shift by half a turn and wrap back into range
        MatrixFiller filler = new MatrixFiller(color);
        double lightness = filler.getLightness() + 0.5D;
        filler.setLightness(lightness <= 1.0D ? lightness : lightness - 1.0D);
        return filler.toColor();
    }
}
