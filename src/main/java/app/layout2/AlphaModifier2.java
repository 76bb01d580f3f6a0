/*
 * Makes a stroke-style modifier that scales a color's alpha by getStrokeWidth(), rounds it to an
 * int, and writes itself as an alphaMod attribute; its order is 1.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class AlphaModifier2 extends DashedStrokeStyle {
    @Override
    public final void apply(String str, AttributeWriter writer) {
        DashedStrokeStyle.writeAttribute("alphaMod", str, getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 1;
    }

    @Override
    public final Color2 transform(Color2 color2) {
        // Example: alpha 200 with a factor of 0.5 gives 100, and the new color takes its other
        // parts from color2.
        return new Color2(MathUtil.roundToInt(color2.getAlpha() * getStrokeWidth()), color2);
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new AlphaModifier2();
    }
}
