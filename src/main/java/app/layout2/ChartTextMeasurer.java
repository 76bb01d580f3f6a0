package app.layout2;

import app.core.CoordinateCodec;
import app.core.FontLayout;
import app.core.Pattern2;

/**
 * Measures chart text (titles, axis and data labels) before it is laid out: the font comes from
 * the default run properties of the text body (a:defRPr of its first paragraph, over the chart
 * text defaults), resolved by the render context's font converter (theme fonts, size, bold and
 * italic). Results are in EMU, the unit of the chart layout.
 */
final class ChartTextMeasurer {
    private ChartTextMeasurer() {
    }

    /**
     * The run properties that format the whole text body. Unlike SectionState2.getStyleProperties
     * this does not mark them for writing.
     */
    static StyleProperties runPropertiesOf(SectionState2 text) {
        return text.getCursor().getProperties().getExtraProps();
    }

    /** The font of the text body at its size. */
    static FontLayout fontOf(SectionState2 text, RenderContext context) {
        return context.getRawSource().convert(runPropertiesOf(text));
    }

    /** The width of one line of text in the font of the text body. */
    static float measureWidth(String text, SectionState2 body, RenderContext context) {
        return CoordinateCodec.scaleValue(fontOf(body, context).measureWidth(text));
    }

    /** The width of the widest of the lines that lineBreak splits text into. */
    static float measureWidestLine(String text, SectionState2 body, RenderContext context, Pattern2 lineBreak) {
        FontLayout font = fontOf(body, context);
        float widest = 0.0F;
        for (String line : lineBreak.split(text)) {
            widest = Math.max(widest, font.measureWidth(line));
        }
        return CoordinateCodec.scaleValue(widest);
    }

    /** The height of one line (ascent plus descent) in the font of the text body. */
    static float lineHeight(SectionState2 body, RenderContext context) {
        return CoordinateCodec.scaleValue(fontOf(body, context).getFullHeight());
    }
}
