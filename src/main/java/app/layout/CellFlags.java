/*
 * Holds a cell's size, font, fill, level and margin settings next to one int of packed formatting
 * flags. Each boolean setter ORs in or masks out one power-of-two bit, and each getter tests one
 * bit. Alignment and border are two-bit fields: their setters clear the field before ORing in the
 * chosen bit, and their getters map the field back to a mode. The constructor seeds all defaults,
 * including the starting flag word.
 */
package app.layout;


class CellFlags {
    int width;
    int height;
    int fontSize;
    String name;
    Guid font;
    int index;
    int fillColor;
    int level;
    int margin;
    // packed formatting flags
    int bits;

    /**
     * The else branch ANDs with the complement of the bit (-131073 here), which clears only that
     * bit and keeps every other flag; the other boolean setters follow the same pattern.
     */
    void setShrinkToFit(boolean argShrink) {
        if (argShrink) {
            this.bits |= 131072;
        } else {
            this.bits &= -131073;
        }

    }

    boolean isShrinkToFit() {
        return (this.bits & 16384) != 0;
    }

    void setWrapText(boolean enabled) {
        if (enabled) {
            this.bits |= 65536;
        } else {
            this.bits &= -65537;
        }

    }

    boolean isWrapText() {
        return (this.bits & 32768) != 0;
    }

    boolean isLocked() {
        return (this.bits & 131072) != 0;
    }

    boolean isHidden() {
        return (this.bits & 65536) != 0;
    }

    /**
     * Mode 0 stores bit 8 and mode 1 stores bit 4; any other mode stores neither. The -13 mask
     * clears bits 4 and 8 first, so a new alignment replaces the old one instead of combining with
     * it.
     */
    void setAlignment(int mode) {
        int flag = 0;
        switch (mode) {
            case 0:
                flag = 8;
                break;
            case 1:
                flag = 4;
        }

        this.bits &= -13;
        this.bits |= flag;
    }

    void setBold(boolean enabled) {
        if (enabled) {
            this.bits |= 1;
        } else {
            this.bits &= -2;
        }

    }

    boolean isBold() {
        return (this.bits & 1) != 0;
    }

    /**
     * Mode 1 stores 128 and mode 2 stores 64. The -193 mask clears only bits 64 and 128.
     */
    void setBorder(int mode) {
        int flag = 0;
        switch (mode) {
            case 1:
                flag = 128;
                break;
            case 2:
                flag = 64;
        }

        this.bits &= -193;
        this.bits |= flag;
    }

    void setItalic(boolean enabled) {
        if (enabled) {
            this.bits |= 2;
        } else {
            this.bits &= -3;
        }

    }

    boolean isItalic() {
        return (this.bits & 2) != 0;
    }

    /**
     * Maps the field back to a mode: 8 gives 0 and 4 gives 1, matching setAlignment. An empty
     * field gives 2, so setAlignment with any other mode reads back as 2. Both bits set (12) also
     * falls to 0.
     */
    int getAlignment() {
        switch (this.bits & 12) {
            case 0:
                return 2;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    void setUnderline(boolean enabled) {
        if (enabled) {
            this.bits |= 16;
        } else {
            this.bits &= -17;
        }

    }

    void setStrikethrough(boolean enabled) {
        if (enabled) {
            this.bits |= 32;
        } else {
            this.bits &= -33;
        }

    }

    boolean isUnderline() {
        return (this.bits & 16) != 0;
    }

    void setIndent(boolean enabled) {
        if (enabled) {
            this.bits |= 256;
        } else {
            this.bits &= -257;
        }

    }

    boolean isStrikethrough() {
        return (this.bits & 32) != 0;
    }

    /**
     * 128 reads as 1 and 64 reads as 2, matching setBorder, and an empty field reads as 0. Both
     * bits together (192) fall to the default and read as 1.
     */
    int getBorder() {
        switch (this.bits & 192) {
            case 0:
                return 0;
            case 64:
                return 2;
            default:
                return 1;
        }
    }

    void setShadow(boolean enabled) {
        if (enabled) {
            this.bits |= 512;
        } else {
            this.bits &= -513;
        }

    }

    void setRotated(boolean enabled) {
        if (enabled) {
            this.bits |= 1024;
        } else {
            this.bits &= -1025;
        }

    }

    boolean isIndent() {
        return (this.bits & 256) != 0;
    }

    void setVertical(boolean enabled) {
        if (enabled) {
            this.bits |= 2048;
        } else {
            this.bits &= -2049;
        }

    }

    boolean isShadow() {
        return (this.bits & 512) != 0;
    }

    void setMerged(boolean enabled) {
        if (enabled) {
            this.bits |= 4096;
        } else {
            this.bits &= -4097;
        }

    }

    boolean isRotated() {
        return (this.bits & 1024) != 0;
    }

    void setQuotePrefix(boolean enabled) {
        if (enabled) {
            this.bits |= 8192;
        } else {
            this.bits &= -8193;
        }

    }

    boolean isVertical() {
        return (this.bits & 2048) != 0;
    }

    void setHidden(boolean enabled) {
        if (enabled) {
            this.bits |= 16384;
        } else {
            this.bits &= -16385;
        }

    }

    boolean isMerged() {
        return (this.bits & 4096) != 0;
    }

    void setLocked(boolean enabled) {
        if (enabled) {
            this.bits |= 32768;
        } else {
            this.bits &= -32769;
        }

    }

    boolean isQuotePrefix() {
        return (this.bits & 8192) != 0;
    }

    /**
     * Example: 66359 is 65536 + 512 + 256 + 32 + 16 + 4 + 2 + 1. A new instance therefore reports
     * isBold, isItalic, isUnderline, isStrikethrough, isIndent, isShadow and isHidden as true, and
     * getAlignment as 1.
     */
    CellFlags() {
        this.width = 240;
        this.height = 120;
        this.fontSize = 14940;
        this.fillColor = 9225;
        this.bits = 66359;
        this.margin = 600;
    }
}
