package app.layout2;

import app.core.StrokeStyle;
import app.core.Template;

/**
 * Turns the shape properties of a chart element (c:spPr: its fill and line) into the paint and
 * the stroke of a drawn path. Properties the element does not set come from the chart style entry
 * (the layout base) for the element's index; the colours resolve through the style's list context,
 * whose bounds the caller sets to the path's box.
 */
final class FormatPainter {
    private FormatPainter() {
    }

    /**
     * The paint of the element's own fill, or null when it sets none (chart text boxes and
     * labels are then left unfilled).
     */
    static Template buildFill(FormatState2 format, LayoutBase style) {
        LayoutBox3 fill = format.getFirstPropsOrNull();
        return fill == null ? null : fill.defaultStyle(style.getListContext());
    }

    /**
     * The stroke of the element's line: its own line properties with what they lack (colour,
     * width) taken from the style entry for index, or the style entry's line when the element
     * sets none. Null when nothing is to be drawn.
     */
    static StrokeStyle buildStroke(FormatState2 format, LayoutBase style, int index) {
        ChartProperties line = format.getSecondPropsOrNull();
        if (line == null) {
            return style.createStrokeStyle(index);
        }
        // A copy, so the resolved values do not pile up in the document's own properties.
        ChartProperties own = line.copy();
        style.applyFormat(own, index);
        return own.createLayout(style.getListContext(), false);
    }
}
