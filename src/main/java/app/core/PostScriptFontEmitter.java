/*
 * Writes a font as a PostScript FontType 42 dictionary. Byte tables are collected by name through
 * setEntry. setParameters then emits the header, FontInfo, a CharStrings map built from the glyph
 * entries, and an sfnts array. That array holds a generated directory first and then each table's
 * bytes as a hex string, in the map's iteration order, which buildSfnt also uses for its offsets.
 * getBytes runs setParameters into a memory buffer. setUsage and setEntry must come before either
 * output method, since both read the version and tables at write time.
 */
package app.core;

import java.util.Iterator;
import java.util.Map;

final class PostScriptFontEmitter implements KeySetter
{
    /**
     * Version written into the directory header; it is 0x10000 unless setUsage changes it.
     */
    private int version = 0x10000;

    private FontProgram font;

    private CellTable metrics;

    private PriorityEntry[] glyphs;

    private StringKeyedMap<byte[]> tables;

    public PostScriptFontEmitter(FontProgram font, CellTable metrics, PriorityEntry[] glyphs)
    {
        this.font = font;
        this.metrics = metrics;
        this.glyphs = glyphs;

        this.tables = new StringKeyedMap<byte[]>(true);
    }

    // Two hex digits per byte, padded with zeros to a multiple of 4 bytes, 36 bytes per line
    private static String hexEncode(byte[] content)
    {
        StringBuilder builder = new StringBuilder();

        // Example: 5 bytes are padded to 8 and emitted as 16 hex digits, with the last three bytes
        // written as 00.
        for (int index = 0, count = MathUtil.alignUp(content.length, 4); index < count; index++)
        {
            if (index > 0 && index % 36 == 0)
            {
                builder.append("\r\n");
            }

            int currentValue = 0;
            if (index < content.length)
            {
                currentValue = content[index];
            }

            // Masking with 0xff turns a signed byte into 0 to 255, so a byte of -128 prints as 80.
            StringBuilders.appendFormatted(builder, "{0:x2}", currentValue & 0xff);
        }

        return builder.toString();
    }

    private static void writeHexBlock(PostScriptWriter writer, byte[] content)
    {
        // Angle brackets delimit a PostScript hex string.
        writer.writeLine("<");

        writer.write(hexEncode(content));
        writer.writeLine(">");
    }

    private byte[] buildSfnt()
    {
        Buffer2 builder = new Buffer2();
        try
        {
            ByteWriter writer = new ByteWriter(builder);

            HeaderRecord record = new HeaderRecord();
            record.setVersion(this.version);
            record.setFlags((short) this.tables.getCount());

            record.write(writer);

            // Data for the first table starts after the header and 16 bytes per directory entry.
            // Example: with a 12-byte header and 3 tables, it starts at 60.
            int nextOffset = (int) (builder.getLength() + this.tables.getCount() * 16);
            for (Object entry : this.tables)
            {
                Map.Entry<String, byte[]> keyValue = (Map.Entry<String, byte[]>) entry;
                byte[] content = keyValue.getValue();

                TableRecord table = new TableRecord();
                table.tag = keyValue.getKey();
                table.length = content.length;
                table.offset = nextOffset;
                // The checksum covers the table's own length, before padding.
                table.checksum = TableRecord.calcChecksum(content, content.length);

                table.write(writer);

                // Each offset advances by the table length rounded up to 4, matching the zero
                // padding hexEncode adds when the tables are written after the directory; a
                // 13-byte table moves the next offset by 16.
                nextOffset += MathUtil.alignUp(content.length, 4);
            }

            // Only the header and directory are returned; the table bodies are written separately
            // in setParameters.
            return builder.toArray();
        }
        finally
        {
            builder.close();
        }
    }

    @Override
	public final void setUsage(int version)
    {
        this.version = version;
    }

    @Override
	public final void setEntry(String key, byte[] value)
    {
        this.tables.put(key, value);
    }

    @Override
	public final byte[] getBytes()
    {
        Buffer2 rVal = new Buffer2();
        try
        {
            this.setParameters(rVal);
            return rVal.toArray();
        }
        finally
        {
            rVal.close();
        }
    }

    @Override
	public final void setParameters(ByteSink2 stream)
    {
        PostScriptWriter writer = new PostScriptWriter(stream);
        writer.writeLine("%!PS-TrueType font");

        writer.writeLine("<<");
        writer.writeLine("/FontType 42");
        writer.writeLine("/FontMatrix [ 1 0 0 1 0 0 ]");
        writer.writeFormatted("/FontName /{0}", this.font.getFullName());
        // Each bounds value is divided by unitsPerEm. Example: an ascender of 1900 with 2048 units
        // per em gives about 0.928.
        writer.writeFormattedLine("/FontBBox [{0} {1} {2} {3}]",
            IntFormat.formatFloatAlt((float) this.font.getAscender() / (float)this.font.getUnitsPerEm()),
            IntFormat.formatFloatAlt((float) this.font.getDescender() / (float)this.font.getUnitsPerEm()),
            IntFormat.formatFloatAlt((float)this.font.getLineGap() / (float)this.font.getUnitsPerEm()), IntFormat.formatFloatAlt((float)this.font.getCapHeight() / (float)this.font.getUnitsPerEm()));
        writer.writeLine("/PaintType 0");
        writer.writeLine("/FontInfo");
        writer.writeLine("<<");

        writer.writeFormatted("/FamilyName ({0})", this.font.getPsName());
        writer.writeFormatted("/FullName ({0})", this.font.getFamily());
        writer.writeFormatted("/UnderlinePosition {0}", IntFormat.formatFloatAlt((float)this.metrics.underlinePosition / (float)this.font.getUnitsPerEm()));
        writer.writeFormatted("/UnderlineThickness {0}", IntFormat.formatFloatAlt((float)this.metrics.underlineThickness / (float)this.font.getUnitsPerEm()));
        writer.writeFormatted("/ItalicAngle {0}", IntFormat.formatFloatAlt(this.metrics.italicAngle));
        // Any positive fixedPitch value is written as true.
        writer.writeFormatted("/isFixedPitch {0}", (this.metrics.fixedPitch > 0) ? "true" : "false");
        writer.writeLine(">>");

        writer.writeLine("/Encoding ISOLatin1Encoding");
        writer.writeLine("/CharStrings <<");
        for (int ll = 0; ll < this.glyphs.length; ll++)
        {
            PriorityEntry hMetrics = this.glyphs[ll];
            // Entries with priority 0 take the glyph name for index 0, and the others use their
            // own index; the priority is written as the value.
            writer.writeFormattedLine("/{0} {1}", CidEncoder.glyphName((hMetrics.getPriority() == 0) ? 0 : hMetrics.getIndex()), hMetrics.getPriority());
        }
        writer.writeLine(">>");

        writer.writeLine("/sfnts [");
        // The directory block has to come first in sfnts, because its offsets assume the tables
        // follow it in this same iteration order.
        writeHexBlock(writer, this.buildSfnt());
        for (Iterator<Map.Entry<String, byte[]>> iter = this.tables.iterator(); iter.hasNext();)
        {
            writeHexBlock(writer, iter.next().getValue());
        }
        writer.writeLine("]");

        writer.writeLine(">>");
        writer.writeLine("begin FontName currentdict end definefont pop");

        // Flushed before returning, so getBytes reads the complete output from its buffer.
        writer.flush();
    }
}
