package app.layout2;

import app.core.PrimitiveWriter;
import app.core.StringUtils3;

/**
 * Writes the hyperlink field data (the StdHlink object: class id, stream version, flags, then
 * the frame name, the URL moniker and the location) that Word keeps beside a HYPERLINK field:
 * in the data stream of a binary document, as w:fldData in WordML and as \*\datafield in RTF.
 */
final class FontNameWriter {
    private FontNameWriter() {
    }

    /** StdHlink {79EAC9D0-BAF9-11CE-8C82-00AA004BA90B} as its stored bytes. */
    private static final byte[] STD_LINK_CLSID = {
        (byte) 0xD0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9, (byte) 0xBA, (byte) 0xCE, 0x11,
        (byte) 0x8C, (byte) 0x82, 0x00, (byte) 0xAA, 0x00, 0x4B, (byte) 0xA9, 0x0B };

    /** URLMoniker {79EAC9E0-BAF9-11CE-8C82-00AA004BA90B} as its stored bytes. */
    private static final byte[] URL_MONIKER_CLSID = {
        (byte) 0xE0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9, (byte) 0xBA, (byte) 0xCE, 0x11,
        (byte) 0x8C, (byte) 0x82, 0x00, (byte) 0xAA, 0x00, 0x4B, (byte) 0xA9, 0x0B };

    private static final int HAS_MONIKER = 0x1;

    private static final int IS_ABSOLUTE = 0x2;

    private static final int HAS_LOCATION = 0x8;

    private static final int HAS_FRAME_NAME = 0x80;

    /** Only HYPERLINK fields (88) carry this data. */
    static boolean isTextBlockType(int kind) {
        return kind == 88;
    }

    /**
     * A hyperlink made with the \h switch (added to the history list, as Insert Hyperlink makes
     * them) gets its data written.
     */
    static boolean hasStyleFlag(FieldBase field) {
        return field instanceof HyperlinkField2 && ((HyperlinkField2) field).hasHistoryFlag();
    }

    static void writeFontEntry(PrimitiveWriter writer, FieldBase field) {
        HyperlinkField2 link = (HyperlinkField2) field;
        String url = link.getUrl();
        String location = link.getSubAddress();
        String frame = link.getTarget();
        int flags = 0;
        if (StringUtils3.isNotEmpty(url)) {
            flags |= HAS_MONIKER;
            if (url.indexOf(':') > 0) {
                flags |= IS_ABSOLUTE;
            }
        }
        if (StringUtils3.isNotEmpty(location)) {
            flags |= HAS_LOCATION;
        }
        if (StringUtils3.isNotEmpty(frame)) {
            flags |= HAS_FRAME_NAME;
        }
        writer.writeBytes(STD_LINK_CLSID);
        writer.writeLittleEndianInt(2);
        writer.writeLittleEndianInt(flags);
        if ((flags & HAS_FRAME_NAME) != 0) {
            writeString(writer, frame);
        }
        if ((flags & HAS_MONIKER) != 0) {
            writer.writeBytes(URL_MONIKER_CLSID);
            // The URL moniker: its byte length, then the URL with a terminating null.
            writer.writeLittleEndianInt((url.length() + 1) * 2);
            writeChars(writer, url);
        }
        if ((flags & HAS_LOCATION) != 0) {
            writeString(writer, location);
        }
    }

    /** A hyperlink string: the character count with the terminating null, then the characters. */
    private static void writeString(PrimitiveWriter writer, String text) {
        writer.writeLittleEndianInt(text.length() + 1);
        writeChars(writer, text);
    }

    private static void writeChars(PrimitiveWriter writer, String text) {
        for (int i = 0; i < text.length(); i++) {
            writer.writeLittleEndianShort((short) text.charAt(i));
        }
        writer.writeLittleEndianShort((short) 0);
    }
}
