package app.layout2;

import app.core.CoordinateCodec;

/**
 * Writes one border as RTF control words in this order: style, width, colour, spacing, frame and
 * shadow.
 */
final class BorderWriter
{
    static void write(final RtfExportContext context, final LineFormat border) {
        final RtfWriter2 writer = context.getWriter();
        int width;
        // Art borders take their index and width from the art tables. Other borders write a style
        // word and convert the line width to twips.
        if (border.isArtBorder()) {
            writer.writeInt("\\brdrart", RtfControlWords.getArtIndex(border.getLineStyle()));
            width = RtfControlWords.getArtWidth(border.getLineWidth());
        }
        else {
            writer.write(BorderStyleWords.getControlWord(border.getLineStyle()));
            width = CoordinateCodec.toTwips(border.getLineWidth());
        }
        writer.writeInt("\\brdrw", width);
        writer.writeInt("\\brdrcf", context.getColorIndex(border.getColor()));
        writer.writeInt("\\brsp", CoordinateCodec.toTwips(border.getDistanceFromText()));
        writer.writeFlag("\\brdrframe", border.hasFrame());
        writer.writeFlag("\\brdrsh", border.hasShadow());
    }
    
    /**
     * An invisible border writes nothing at all.
     */
    static void writeIfPresent(final RtfExportContext context, final LineFormat border) {
        if (border.isVisible()) {
            write(context, border);
        }
    }
}
