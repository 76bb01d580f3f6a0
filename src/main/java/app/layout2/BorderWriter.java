package app.layout2;

import app.core.CoordinateCodec;

/**
 * Writes one border as RTF control words in this order: style, width, colour, spacing, frame and
 * shadow.
 */
final class BorderWriter
{
    static void write(final ConversionContext context, final LineFormat border) {
        final RtfWriter2 writer = context.getFontMapper();
        int width;
        // Art borders (styles 64 and up) take their index and width from the art tables. Other
        // borders write a style word and convert the line width to twips. LineFormat keeps w:frame
        // in its shadow field and w:shadow in its visible field, as ElementReader reads them.
        if (border.isLarge()) {
            writer.writeInt("\\brdrart", RtfControlWords.getArtIndex(border.getStyle()));
            width = RtfControlWords.getArtWidth(border.getWeight());
        }
        else {
            writer.write(BorderStyleWords.getControlWord(border.getStyle()));
            width = CoordinateCodec.toTwips(border.getWeight());
        }
        writer.writeInt("\\brdrw", width);
        writer.writeInt("\\brdrcf", context.getColorIndex(border.getColor()));
        writer.writeInt("\\brsp", CoordinateCodec.toTwips(border.getDistance()));
        writer.writeFlag("\\brdrframe", border.isShadow());
        writer.writeFlag("\\brdrsh", border.isVisible());
    }
    
    /**
     * A border without a line style writes nothing at all.
     */
    static void writeIfPresent(final ConversionContext context, final LineFormat border) {
        if (border.isStyled()) {
            write(context, border);
        }
    }
}
