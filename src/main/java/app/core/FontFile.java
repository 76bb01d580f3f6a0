/*
 * Reads an sfnt header and its table directory from a byte source, then seeks to a table or reads
 * it by its tag. readDirectory, called directly or through validate, must run first, because it
 * fills the tag map that seekTable and readTable look up; until then that map is null. Seeks and
 * reads move the one shared stream position, so a table read should directly follow its seek.
 */
package app.core;

/**
 * Reader for the sfnt font table directory.
 * Parses the file header, reads the table directory, and provides
 * access to individual tables by their tag.
 */
final class FontFile
{
    private HeaderRecord head;
    private StringKeyedMap<TableRecord> tables;
    private DataReader2 stream;

    public FontFile(final ByteSink2 input)
    {
        this.stream = new DataReader2(input);
    }

    public final void validate()
    {
        if (!this.readDirectory()) {
            throw new IllegalStateException("The sfnt file is not valid.");
        }
    }

    public final byte[] readTable(final String tag)
    {
        seekTable(tag);
        final TableRecord record = MapUtil.getOrNullByName(this.tables, tag);

        // The mask reads the stored length as an unsigned 32-bit value. seekTable has already
        // thrown for a missing tag, so record is not null here.
        return this.stream.readByteArray((int) (record.length & 4294967295L));
    }

    public final void seekTable(final String tag)
    {
        final TableRecord table = MapUtil.getOrNullByName(this.tables, tag);

        if (table == null) {
            throw new IllegalStateException(StringUtils2.format("Cannot find table '{0}' in the font file.", tag));
        }

        this.stream.getInput().seek(table.offset & 4294967295L);
    }

    public final ByteSink2 getStream()
    {
        return this.stream.getInput();
    }

    public final StringKeyedMap<TableRecord> getTables()
    {
        return this.tables;
    }

    public final HeaderRecord getHead()
    {
        return this.head;
    }

    public final DataReader2 getStreamFile()
    {
        return this.stream;
    }

    public final boolean readDirectory()
    {
        this.head = HeaderRecord.read(this.stream);
        if (!this.head.isValid()) {
            return false;
        }
        this.tables = new StringKeyedMap<>();
        // The low 16 bits of getFlags give the table count. If a tag appears twice, the map keeps
        // the record read last.
        for (int i = 0; i < (this.head.getFlags() & 65535); i++) {
            final TableRecord record = TableRecord.read(this.stream);
            this.tables.put(record.tag, record);
        }

        return true;
    }
}
