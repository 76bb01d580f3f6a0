package app.font.cff;

import java.nio.charset.StandardCharsets;

/**
 * A font of an enhanced metafile, from its LOGFONTW: height (negative for the character height,
 * positive for the cell height, in logical units), width, escapement (tenths of a degree),
 * weight, italic, underline and strike-out, character set and face name.
 */
public class FontObject extends EmfObject {
    private int height = -12;
    private int width;
    private int escapement;
    private int weight = 400;
    private boolean italic;
    private boolean underline;
    private boolean strikeOut;
    private int charSet;
    private String faceName = "Arial";
    private Grid fontData;

    public FontObject() {
    }

    /**
     * A stock font of the given face.
     */
    FontObject(String faceName, int height) {
        this.faceName = faceName;
        this.height = height;
    }

    /**
     * Reads EMR_EXTCREATEFONTINDIRECTW: the index, then the LOGFONTW (five 32-bit values, eight
     * bytes, 32 UTF-16 characters of face name).
     */
    public void read(MapDataReader reader) {
        this.readIndex(reader);
        this.height = reader.readInt();
        this.width = reader.readInt();
        this.escapement = reader.readInt();
        reader.readInt();
        this.weight = reader.readInt();
        this.italic = reader.readByte() != 0;
        this.underline = reader.readByte() != 0;
        this.strikeOut = reader.readByte() != 0;
        this.charSet = reader.readByte() & 0xFF;
        reader.readBytes(4);
        byte[] name = reader.readBytes(64);
        String face = new String(name, StandardCharsets.UTF_16LE);
        int end = face.indexOf('\u0000');
        this.faceName = end >= 0 ? face.substring(0, end) : face;
        this.fontData = null;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * The angle of the text base line in tenths of a degree, counterclockwise.
     */
    public int getEscapement() {
        return this.escapement;
    }

    public int getWeight() {
        return this.weight;
    }

    public boolean isBold() {
        return this.weight >= 600;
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

    /**
     * The style bits of the font: 1 bold, 2 italic, 4 underline, 8 strike-out.
     */
    public int getStyle() {
        return (this.isBold() ? 1 : 0) | (this.italic ? 2 : 0) | (this.underline ? 4 : 0) | (this.strikeOut ? 8 : 0);
    }

    /**
     * The installed font closest to the face name and style (loaded once).
     */
    public Grid getFontData() {
        if (this.fontData == null) {
            this.fontData = FontRegistry.getInstance().loadGrid(this.faceName, this.getStyle() & 3, false);
        }
        return this.fontData;
    }
}
