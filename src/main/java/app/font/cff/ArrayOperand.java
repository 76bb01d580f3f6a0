/*
 * Holds one font object of a metafile: read fills the fields in the record's order, the getters
 * expose them, and getDecoder turns the stored character set number into a Java Charset for
 * decoding text drawn with this font. getKind and the offset accessors implement OffsetEntry, with
 * the offset kept apart from what read fills in.
 */
package app.font.cff;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A font of a metafile object table: height, weight, style bits, character set and face name.
 */
public class ArrayOperand implements OffsetEntry {
    private int height;
    private int width;
    private int escapement;
    private int weight;
    private boolean italic;
    private boolean underline;
    private boolean strikeOut;
    private int charSet;
    private String faceName = "";
    /**
     * Only set through setOffset; read leaves it alone.
     */
    private long offset;

    /**
     * Reads a LOGFONT; the face name ends at its first NUL or after 32 bytes.
     */
    public void read(StreamReader2 reader) {
        this.height = reader.readShort();
        this.width = reader.readShort();
        this.escapement = reader.readShort();
        // Skips one 16-bit field that is not kept.
        reader.readShort();
        this.weight = reader.readShort();
        this.italic = reader.readByte() != 0;
        this.underline = reader.readByte() != 0;
        this.strikeOut = reader.readByte() != 0;
        // Masked to 0..255 so a byte such as 128 matches the cases in getDecoder instead of
        // reading as negative.
        this.charSet = reader.readByte() & 0xFF;
        // Skips four bytes after the character set that are not kept.
        reader.readBytes(4);
        this.faceName = reader.readString(32, StandardCharsets.ISO_8859_1);
    }

    /**
     * The character set that text drawn with this font is encoded in.
     */
    public Charset getDecoder() {
        String name;
        // Any number without a case, 0 included, falls back to windows-1252.
        switch (this.charSet) {
        case 128:
            name = "Shift_JIS";
            break;
        case 129:
            name = "x-windows-949";
            break;
        case 134:
            name = "GBK";
            break;
        case 136:
            name = "Big5";
            break;
        case 161:
            name = "windows-1253";
            break;
        case 162:
            name = "windows-1254";
            break;
        case 177:
            name = "windows-1255";
            break;
        case 178:
            name = "windows-1256";
            break;
        case 186:
            name = "windows-1257";
            break;
        case 204:
            name = "windows-1251";
            break;
        case 222:
            name = "x-windows-874";
            break;
        case 238:
            name = "windows-1250";
            break;
        default:
            name = "windows-1252";
            break;
        }
        // If the running Java platform does not support the name, Charset.forName throws, and
        // ISO-8859-1 is returned instead.
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return StandardCharsets.ISO_8859_1;
        }
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Angle of the text line in tenths of a degree.
     */
    public int getEscapement() {
        return this.escapement;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public boolean isUnderline() {
        return this.underline;
    }

    public boolean isStrikeOut() {
        return this.strikeOut;
    }

    public int getCharSet() {
        return this.charSet;
    }

    public String getFaceName() {
        return this.faceName;
    }

    @Override
    public int getKind() {
        // A fixed kind code this type reports through OffsetEntry.
        return 3;
    }

    @Override
    public long getOffset() {
        return this.offset;
    }

    @Override
    public void setOffset(long offset) {
        this.offset = offset;
    }
}
