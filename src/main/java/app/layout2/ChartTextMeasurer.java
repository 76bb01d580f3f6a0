package app.layout2;

import app.core.CoordinateCodec;
import app.core.FloatPacker;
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

    /**
     * The widest a label of the text body may be before it is wrapped: half the chart width
     * (the context's width), or half the chart height for vertical text (a:bodyPr vert set).
     */
    static float availableWidth(SectionState2 body, RenderContext context) {
        if (body != null && body.getActive().getVerticalType() != 0) {
            return FloatPacker.highFloat(context.getDimensions()) / 2.0F;
        }
        return context.getWidth();
    }

    /**
     * How many slots of the given size one horizontal line of the text body needs: 0 when the
     * line height fits, else the line height over the slot rounded up (as for unrotated labels).
     */
    static int slotsForLine(float slot, SectionState2 body, RenderContext context) {
        return IntervalFit.slotsNeeded(slot, lineHeight(body, context));
    }

    /**
     * Label text as one line: line breaks become spaces and the ends are trimmed, so the words
     * of a wrapped label can be measured and split again.
     */
    static String singleLine(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ').trim();
    }

    /** The height of one line (ascent plus descent) in the font of the text body. */
    static float lineHeight(SectionState2 body, RenderContext context) {
        return CoordinateCodec.scaleValue(fontOf(body, context).getFullHeight());
    }
}
