/*
 * Holds the formatting of one cell or row: a height, a font index, four boolean flags packed in
 * one byte, and two 4-bit values (level and indent) packed in another. A new instance starts with
 * height 1, font index -1, and the hidden and locked flags set.
 */
package app.layout;

class CellStyle {
    private double height = 1.0D;
    private short fontIndex = -1;
    /**
     * Bit 1 is hidden, bit 2 locked, bit 4 bold, bit 8 italic; the initial 3 sets hidden and
     * locked.
     */
    private byte flags = 3;
    /**
     * Low nibble holds the level and high nibble the indent, each 0 to 15.
     */
    private byte packedLevels = 0;

    private void setFlag(int mask, boolean enabled) {
        if (enabled) {
            this.flags = (byte) (this.flags | (byte) mask);
        } else {
            // Clears only the masked bit; the & 255 keeps the complement within one byte before
            // the cast.
            this.flags = (byte) (this.flags & (byte) (~mask & 255));
        }

    }

    private boolean hasFlag(int mask) {
        return (this.flags & 255 & mask) != 0;
    }

    double getHeight() {
        return this.height;
    }

    void setHeight(double height) {
        this.height = height;
    }

    void setLevel(int level) {
        // Values of 15 or more are stored as 15; clearing with -16 keeps the indent nibble intact.
        level = level >= 15 ? 15 : level;
        this.packedLevels = (byte) (this.packedLevels & -16);
        this.packedLevels = (byte) (this.packedLevels | (byte) level);
    }

    void setHidden(boolean hidden) {
        this.setFlag(1, hidden);
    }

    int getLevel() {
        int level = this.packedLevels & 255 & 15;
        return level;
    }

    void setIndent(int indent) {
        // Indent 3 becomes 48 (3 shifted into the high nibble); 15 or more is stored as 240, that
        // is 15 in the high nibble. Masking with 15 first keeps the level.
        indent = indent >= 15 ? 240 : indent << 4;
        this.packedLevels = (byte) (this.packedLevels & 15);
        this.packedLevels = (byte) (this.packedLevels | (byte) indent);
    }

    void setLocked(boolean locked) {
        this.setFlag(2, locked);
    }

    int getIndent() {
        // The & 255 turns the signed byte into 0..255 before shifting, so indents of 8 and above
        // do not read back negative.
        int indent = (this.packedLevels & 255) >> 4 & 15;
        return indent;
    }

    void setFontIndex(int fontIndex) {
        this.fontIndex = (short) fontIndex;
    }

    void setBold(boolean bold) {
        this.setFlag(4, bold);
    }

    int getFontIndex() {
        return this.fontIndex;
    }

    void setItalic(boolean italic) {
        this.setFlag(8, italic);
    }

    boolean isHidden() {
        return this.hasFlag(1);
    }

    boolean isLocked() {
        return this.hasFlag(2);
    }

    boolean isBold() {
        return this.hasFlag(4);
    }

    boolean isItalic() {
        return this.hasFlag(8);
    }
}
