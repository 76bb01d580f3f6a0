package app.layout;

/**
 * Turns a style object of a chart document into a cell style of the workbook
 * (ChartDocument.decodeImage): a cell style (message type 6004), a paragraph style (2022) or a
 * character style (2021). Each starts with the common style message (field 1, whose field 1 is the
 * style's name) and keeps its properties in field 11 (the character properties of a character or
 * paragraph style: bold, italic, size and font name); fields the decoder does not know are skipped
 * by their wire type.
 */
class ImageDecoder {

    private static final int CELL_STYLE = 6004;
    private static final int PARAGRAPH_STYLE = 2022;
    private static final int CHARACTER_STYLE = 2021;

    private final ChartDocument document;

    ImageDecoder(ChartDocument document) {
        this.document = document;
    }

    /**
     * The cell style the segment's message (of message type type) describes, or null for a type
     * that is not a style.
     */
    CellStyle2 decode(TokenReader reader, int type) {
        if (type != CELL_STYLE && type != PARAGRAPH_STYLE && type != CHARACTER_STYLE) {
            return null;
        }
        CellStyle2 style = new CellStyle2(this.document.host.getWorkbook());
        // the segment holds the message itself, so its fields are read without a length prefix
        while (true) {
            RecordHeader2 header = reader.nextHeader();
            if (header.id == 0) {
                return style;
            }
            if (header.id == 1 && header.length == 2) {
                readStyleBase(reader, style);
            } else if (header.id == 11 && header.length == 2 && type != CELL_STYLE) {
                readCharacterProperties(reader, style);
            } else {
                reader.skip(header.length);
            }
        }
    }

    /** The common style message: field 1 is the name. */
    private static void readStyleBase(TokenReader reader, CellStyle2 style) {
        reader.begin();
        while (true) {
            RecordHeader2 header = reader.nextHeader();
            if (header.id == 0) {
                return;
            }
            if (header.id == 1 && header.length == 2) {
                style.setName(reader.readString());
            } else {
                reader.skip(header.length);
            }
        }
    }

    /**
     * The character properties: 1 bold and 2 italic (varints), 3 the size in points (a 32-bit
     * float), 5 the font name (a string).
     */
    private static void readCharacterProperties(TokenReader reader, CellStyle2 style) {
        StyleFont font = style.getFont();
        reader.begin();
        while (true) {
            RecordHeader2 header = reader.nextHeader();
            if (header.id == 0) {
                return;
            }
            if (header.id == 1 && header.length == 0) {
                font.setBold(reader.readBool());
                style.markDirty(4);
            } else if (header.id == 2 && header.length == 0) {
                font.setItalic(reader.readBool());
                style.markDirty(5);
            } else if (header.id == 3 && header.length == 5) {
                byte[] b = reader.readBytes(4);
                int bits = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
                font.setSize(Math.round(Float.intBitsToFloat(bits)));
                style.markDirty(1);
            } else if (header.id == 5 && header.length == 2) {
                font.setName(reader.readString());
                style.markDirty(2);
            } else {
                reader.skip(header.length);
            }
        }
    }
}
