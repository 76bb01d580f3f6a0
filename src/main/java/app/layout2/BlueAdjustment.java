/*
 * Replaces a color's blue channel with a fraction of 255 taken from the stroke width. It writes
 * that width as the "blue" attribute and runs at order 3.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class BlueAdjustment extends DashedStrokeStyle {

    @Override
    public final void apply(String sName, AttributeWriter attrWriter) {
        writeAttribute("blue", sName, getStrokeWidth(), attrWriter);
    }

    @Override
    public final int getOrder() {
        return 3;
    }

    @Override
    public final Color2 transform(Color2 color) {
        // Alpha, red and green are kept, and blue is replaced rather than added to: a width of 0.4
        // gives blue 102.
        return new Color2(color.getAlpha(), color.getRed(), color.getGreen(), MathUtil.roundToInt(getStrokeWidth() * 255.0));
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new BlueAdjustment();
    }
}
