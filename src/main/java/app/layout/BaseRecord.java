package app.layout;

/**
 * One BIFF record of a workbook stream: its record type (sid) and its data, which the record
 * classes fill in their constructors. write puts the 4-byte header (sid and length, both 16-bit
 * little-endian) before the data; data longer than the 8224 bytes one record may hold goes on in
 * CONTINUE records (0x003C).
 */
class BaseRecord {
    private static final int MAX_DATA_SIZE = 8224;
    private static final int CONTINUE_RECORD = 0x003C;

    /** The record type. */
    int sid;
    /** The record data, without the header. */
    byte[] data;

    BaseRecord() {
    }

    /**
     * A record of the given type with no data, such as an EOF or a group end.
     */
    BaseRecord(int sid) {
        this.sid = sid;
        this.data = new byte[0];
    }

    /**
     * A record of the given type whose data is one 32-bit little-endian value, such as the count
     * a begin record carries.
     */
    BaseRecord(int sid, int value) {
        this.sid = sid;
        this.data = app.text.codec.ByteEncoder.toBytes(value);
    }

    /** Makes this record a copy of source: its type and a copy of its data (null stays null). */
    void copyData(BaseRecord source) {
        this.sid = source.sid;
        this.data = source.data == null ? null : source.data.clone();
    }

    /**
     * Puts date into data at offset as an 8-byte little-endian double: the days since
     * CalendarDate.ORIGIN with the time of day as the fraction (null puts 0).
     */
    void writeValue(CalendarDate date, int offset) {
        double serial = date == null ? 0.0
                : (date.getState() - CalendarDate.ORIGIN.getState()) / 864000000000.0;
        System.arraycopy(app.text.codec.ByteEncoder.toBytes(serial), 0, this.data, offset, 8);
    }

    /**
     * Puts text into data at offset as a 4-byte character count and its UTF-16LE characters
     * (null puts the count -1 and no characters).
     */
    void writeString(String text, int offset) {
        StringDecoder.writeString(this.data, offset, text);
    }

    /** Writes a record of the given type with no data (a begin or end marker). */
    static void writeEmpty(int sid, ByteBuffer2 stream) {
        new BaseRecord(sid).write(stream);
    }

    /** Writes a record of the given type whose data is value in size little-endian bytes. */
    static void writeValue(int sid, int value, int size, ByteBuffer2 stream) {
        BaseRecord record = new BaseRecord(sid);
        record.data = new byte[size];
        for (int i = 0; i < size && i < 4; i++) {
            record.data[i] = (byte) (value >> (8 * i));
        }
        record.write(stream);
    }

    /**
     * Writes color as a binary workbook (XLSB) Color structure, 8 bytes at offset: byte 0 holds
     * fValidRGB (bit 0) and the colour type in bits 1-7 (0 automatic, 1 indexed, 2 RGB, 3 theme),
     * byte 1 the palette index (indexed), the theme colour index (theme) or autoIndex (automatic:
     * the palette colour it stands for, 64 the system foreground), bytes 2-3 the tint (0: none),
     * bytes 4-7 red, green, blue and alpha. The RGB bytes are filled (fValidRGB set) whenever the
     * colour resolves in ctx. A null colour is automatic.
     */
    static void writeColor(byte[] data, int offset, ColorSpec color, int autoIndex, Context2 ctx) {
        int type = color == null ? 0 : color.getType();
        int colorType;
        int index;
        switch (type) {
            case 2:
                colorType = 2;
                index = 0;
                break;
            case 3:
                colorType = 1;
                index = color.getColorRef();
                break;
            case 4:
                colorType = 3;
                index = color.getColorRef();
                break;
            default:
                colorType = 0;
                index = autoIndex;
                break;
        }
        app.core.Color2 rgb = null;
        if (colorType == 2 || (colorType != 0 && ctx != null)) {
            rgb = color.resolveDefault(ctx);
        }
        data[offset] = (byte) ((colorType << 1) | (rgb != null ? 1 : 0));
        data[offset + 1] = (byte) index;
        data[offset + 2] = 0;
        data[offset + 3] = 0;
        if (rgb != null) {
            data[offset + 4] = (byte) rgb.getRed();
            data[offset + 5] = (byte) rgb.getGreen();
            data[offset + 6] = (byte) rgb.getBlue();
            data[offset + 7] = (byte) rgb.getAlpha();
        }
    }

    /** Writes a record of the given type with data as its data. */
    static void writeBytes(int sid, byte[] data, ByteBuffer2 stream) {
        BaseRecord record = new BaseRecord(sid);
        record.data = data;
        record.write(stream);
    }

    /** The writers' other spelling of {@link #write(ByteBuffer2)}. */
    void writeTo(ByteBuffer2 stream) {
        write(stream);
    }

    void write(ByteBuffer2 stream) {
        byte[] bytes = this.data != null ? this.data : new byte[0];
        int offset = 0;
        int type = this.sid;
        do {
            int count = Math.min(MAX_DATA_SIZE, bytes.length - offset);
            writeHeader(stream, type, count);
            stream.write(bytes, offset, count);
            offset += count;
            type = CONTINUE_RECORD;
        } while (offset < bytes.length);
    }

    private static void writeHeader(ByteBuffer2 stream, int type, int length) {
        stream.writeByte((byte) type);
        stream.writeByte((byte) (type >> 8));
        stream.writeByte((byte) length);
        stream.writeByte((byte) (length >> 8));
    }
}
