/*
 * Adds a fraction of full opacity to a color's alpha, taking the fraction from the stroke width.
 * It writes that width as the "alphaOff" attribute and runs at order 2.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class AlphaOffAdjustment extends DashedStrokeStyle {

    @Override
    public final void apply(String sName, AttributeWriter attrWriter) {
        writeAttribute("alphaOff", sName, getStrokeWidth(), attrWriter);
    }

    @Override
    public final int getOrder() {
        return 2;
    }

    @Override
    public final Color2 transform(Color2 color) {
        // The fraction maps onto 0–255, so a width of 0.2 adds 51 to the alpha. The source color
        // goes to the constructor as its second argument.
        return new Color2(color.getAlpha() + MathUtil.roundToInt(getStrokeWidth() * 255.0), color);
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new AlphaOffAdjustment();
    }
}
