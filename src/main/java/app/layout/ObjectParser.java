/*
 * Reads a tagged record stream describing table objects on a sheet into the sheet's tables. parse
 * loops over tags until 0x0158. A 0x0157 record starts a new page with its range, flags, anchors
 * and names, and the flag, title, autofilter and column-block records that follow fill that latest
 * page. readBlock reads column records until 0x015A, and each readRecord builds a Property column
 * and reads its nested value, default and link records. All readers share the stream, the current
 * tag and the last data buffer, and unknown tags are skipped by their length.
 */
package app.layout;

import app.text.codec.ByteEncoder;

class ObjectParser
{
    private Sheet     document;
    private int       tag;
    private int       length;
    private byte[]    data;
    private ByteReader2 stream;

    /**
     * page is the table object being built. It stays null until a 0x0157 record is read, and the
     * column, flag, title and autofilter readers all write to it.
     */
    private ByteUtils page = null;

    ObjectParser(ParseContext2 parseContext)
    {
        Context2 context = parseContext.context;
        WorkbookReader reader = parseContext.reader;
    }

    /**
     * The XML map link of a list column. Layout: the map id (int) at offset 0, a flag byte at 4
     * (bit 0x02: the path selects a single node), the XML data type code at byte 8 and the XPath
     * from offset 12 -- the fields BiffRecordReader reads for the same link.
     */
    static LinkNode parseHeader(byte[] data)
    {
        LinkNode link = new LinkNode();
        link.setMapId(ByteEncoder.readInt(data, 0));

        link.singleNode = (0xFF & data[4] & 2) != 0;

        link.setType(XmlDataTypes.fromCode(0xFF & data[8]));
        link.setPath(StringDecoder.readString(data, 12));

        return link;
    } // parseHeader

    private void readRecord(int index)
    {
        data = stream.readData();
        // Offset 24 lies past the six ints at offsets 0 to 20 read below; the same array is passed
        // to each later readPrefixedString call of this record.
        int[] numRef = { 24 };
        String name = StringDecoder.readPrefixedString(data, numRef);

        // The column is added to the page before its fields are filled, so readExtra finds it as
        // the last column.
        Property name3 = new Property(page.getColumns(), name, index);

        name3.setName(name);

        page.getColumns().add(name3);

        name3.id = ByteEncoder.readInt(data, 0);

        name3.dataType = ByteEncoder.readInt(data, 4);

        name3.position = ByteEncoder.readInt(data, 8);

        name3.options = ByteEncoder.readInt(data, 12);
        name3.style = ByteEncoder.readInt(data, 16);
        name3.setLength(ByteEncoder.readInt(data, 20));

        String columnName = StringDecoder.readPrefixedString(data, numRef);

        name3.setLabel(columnName);
        name3.setLabel(columnName);

        columnName = StringDecoder.readPrefixedString(data, numRef);
        name3.setSource(columnName);

        // Nested records follow until 0x015C, after which one byte is skipped; unknown tags are
        // skipped by their length.
        while (true)
        {
            tag = stream.readTag();

            switch (tag)
            {
                case 0x015C:

                    stream.skip(1);

                    return;
                case 0x015F:
                    data = stream.readData();

                    // Byte 0 holds flags, with bit 0x02 kept as valueEncoded, and the rest is
                    // copied, so 5 bytes of data give 4 value bytes. At least one byte is needed.
                    name3.valueEncoded = (0xFF & data[0] & 2) != 0;

                    name3.valueBytes = new byte[data.length - 1];

                    System.arraycopy(data, 1, name3.valueBytes, 0, data.length - 1);

                    break;
                case 0x0160:
                    data = stream.readData();

                    // Same layout as the 0x015F case, stored as the default.
                    name3.defaultEncoded = (0xFF & data[0] & 2) != 0;

                    name3.defaultBytes = new byte[data.length - 1];

                    System.arraycopy(data, 1, name3.defaultBytes, 0, data.length - 1);

                    break;
                case 0x015D:

                    readExtra();

                    break;
                default:

                    length = stream.readLength();
                    stream.skip(length);

            } // switch
        } // while
    } // readRecord

    private void readTitle()
    {
        data = stream.readData();

        String strVal = StringDecoder.readString(data, 4);

        page.setLabel(strVal);

        // The comment string follows the label: a 5-character label gives 2*5 + 4 + 4 = 18, and a
        // null label gives 8.
        int pos = ((strVal == null) ? 4 : 2 * strVal.length() + 4) + 4;

        page.setComment(StringDecoder.readString(data, pos));
    } // readTitle

    private void readStyle()
    {
        data = stream.readData();

        // The range is read from offset 0, and the ints that follow start at 16.
        CellRange cellRange = ByteWriter.readBounds(data, 0);
        page = new ByteUtils(document.getTables());
        page.setFirstRow(cellRange.firstRow);
        page.setLastRow(cellRange.lastRow);
        page.setFirstColumn(cellRange.firstColumn);
        page.setLastColumn(cellRange.lastColumn);

        // The page joins the document's tables before its fields are read.
        document.getTables().addTable(page);

        int intVal = ByteEncoder.readInt(data, 16);

        page.state = Bytes.toState(intVal);

        intVal = ByteEncoder.readInt(data, 20);

        page.setId(intVal);

        intVal = ByteEncoder.readInt(data, 24);

        page.setHeaderRowCount(intVal);

        intVal = 0xFF & data[32];

        page.setLinked((intVal & 0x01) != 0);
        page.setLocked((intVal & 0x02) != 0);
        page.setPrintable((intVal & 0x08) != 0);
        page.setHidden((intVal & 0x10) != 0);

        // This is read after the flag byte, so a zero link id clears the linked bit set just
        // above.
        intVal = ByteEncoder.readInt(data, 28);

        if (intVal != 0)
            page.setLinkId(intVal);
        else
            page.setLinked(false);

        page.anchorX1 = ByteEncoder.readInt(data, 36);
        page.anchorY1 = ByteEncoder.readInt(data, 40);
        page.anchorX2 = ByteEncoder.readInt(data, 44);
        page.anchorY2 = ByteEncoder.readInt(data, 48);
        page.anchorDx = ByteEncoder.readInt(data, 52);
        page.anchorDy = ByteEncoder.readInt(data, 56);

        page.setZOrder(ByteEncoder.readInt(data, 60));

        // Name, title and description are read one after another, starting at offset 64.
        int[] numRef = { 64 };
        String columnName = StringDecoder.readPrefixedString(data, numRef);
        boolean isEmpty = true;

        if (!StringUtil.isEmpty(columnName))
        {
            page.setName(columnName);

            isEmpty = false;
        }

        columnName = StringDecoder.readPrefixedString(data, numRef);

        if (!StringUtil.isEmpty(columnName))
        {
            page.setTitle(columnName);

            // the second name stands in when the first one is empty
            if (isEmpty)
            {
                page.setName(columnName);
            }
        }

        page.setDescription(StringDecoder.readPrefixedString(data, numRef));
    } // readStyle

    private void readBlock()
    {
        data = stream.readData();

        // leading value is read but not used
        ByteEncoder.readInt(data, 0);
        // Zero-based position passed to each column record; only 0x015B records increase it.
        int index = 0;

        while (true)
        {
            tag = stream.readTag();

            if (tag == 0x015A)
                break;

            switch (tag)
            {
                case 0x015B:
                    readRecord(index);

                    index++;

                    break;
                default:
                    length = stream.readLength();
                    stream.skip(length);
            } // switch
        } // while

        // One byte after the 0x015A tag is skipped before control returns to parse.
        stream.skip(1);
    } // readBlock

    private void readExtra()
    {
        data = stream.readData();

        // getCount() - 1 selects the column added last, which is the one readRecord is reading.
        page.getColumns().get(page.getColumns().getCount() - 1).setLink(parseHeader(data));
    } // readExtra

    private void readFlags()
    {
        data = stream.readData();

        // Byte 0 holds four flag bits, and the macro string starts at offset 2.
        int intVal = (0xFF & data[0]);

        page.setAutoFit((intVal & 0x01) != 0);
        page.setWordWrap((intVal & 0x02) != 0);
        page.setReadOnly((intVal & 0x04) != 0);
        page.setMultiline((intVal & 0x08) != 0);
        page.setMacro(StringDecoder.readString(data, 2));
    } // readFlags

    private void registerPage()
    {
        // The autofilter block is read from the same stream into the page's autofilter.
        SheetRecordReader.readAutoFilterBlock(page.getAutoFilter(), stream);
    } // registerPage

    public ByteUtils getPage()
    {
        return page;
    } // getPage

    void parse(SheetState source, ByteReader2 stream)
    {
        document = source.sheet;
        document.prepareObjects();

        this.stream = stream;

        while (true)
        {
            tag = this.stream.readTag();

            switch (tag)
            {
                case 0x0157:
                    readStyle();

                    break;
                case 0x0159:
                    readBlock();

                    break;
                // 0x0158 ends parsing: one byte is skipped and the method returns.
                case 0x0158:

                    this.stream.skip(1);

                    return;
                case 0x0201:
                    readFlags();

                    break;
                case 0x00A1:
                    registerPage();

                    break;
                case 0x0457:
                    readTitle();

                    break;
                default:
                    length = this.stream.readLength();
                    this.stream.skip(length);
            } // switch
        } // while
    } // parse
} // ObjectParser
