/*
 * A dashed-stroke style, ordered 9, that writes its parameter under the green attribute and sets a
 * color's green channel from the stroke width.
 */
package app.layout2;

import app.core.Color2;
import app.core.MathUtil;

final class GreenStyle extends DashedStrokeStyle {
    @Override
    public final void apply(String param, AttributeWriter writer) {
        DashedStrokeStyle.writeAttribute("green", param, this.getStrokeWidth(), writer);
    }

    @Override
    public final int getOrder() {
        return 9;
    }

    @Override
    public final Color2 transform(Color2 color) {
        // Alpha, red and blue pass through; a width of 0.5 gives green round(127.5).
        return new Color2(color.getAlpha(), color.getRed(), MathUtil.round(this.getStrokeWidth() * 255.0), color.getBlue());
    }

    @Override
    protected final DashedStrokeStyle createCopy() {
        return new GreenStyle();
    }
}
