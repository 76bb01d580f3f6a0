/*
 * Writes the RTF file table as a \*\filetbl destination holding one \file group per string in the
 * context's list, in list order. An empty list writes nothing at all.
 */
package app.layout2;

final class FileTableWriter {
    static void writeFileTable(ConversionContext context)
    {
        if (context.getStringList().size() == 0)
        {
            return;
        }

        RtfWriter2 writer = context.getFontMapper();
        writer.doubleNewLine();
        writer.openNamedGroup("\\*\\filetbl");

        for (int i = 0; i < context.getStringList().size(); i++)
        {
            writer.openNamedGroup("\\file");
            // Ids are one-based, so the string at index 0 gets \fid1.
            writer.writeControlWord("\\fid", i + 1);
            writer.writeEscaped((String) context.getStringList().get(i));
            writer.closeGroup();
            writer.flushGroup();
        }
        writer.closeGroup();
        writer.flushGroup();
    }
}
