/*
 * Writes the RTF \colortbl group from the context's color table, emitting one red, green and blue
 * control-word triple per entry, each closed with a statement end.
 */
package app.layout2;

import app.core.Color2;

final class ColorTableWriter {

    static void writeColorTable(ConversionContext context) {
        RtfWriter2 writer = context.getFontMapper();
        writer.toggleBlock();
        writer.openNamedGroup("\\colortbl");
        writer.endStatement();

        // Entry 0 gets no triple; output starts at index 1, so a table of size 1 or less writes an
        // empty group.
        for (int index = 1; index < context.getColorTable().size(); index++) {
            Color2 color = context.getColorTable().getItem(index);
            writer.writeControlWord("\\red", color.getRed());
            writer.writeControlWord("\\green", color.getGreen());
            writer.writeControlWord("\\blue", color.getBlue());
            writer.endStatement();
        }

        writer.closeGroup();
        writer.toggleBlock();
    }
}
