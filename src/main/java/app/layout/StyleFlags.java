/*
 * Packs style settings into one int. Bits 0–3 hold a level, bit 4 marks filled, bit 5 italic and
 * bit 6 strikethrough. Bits 8–10 hold a border style code and bits 11–13 a fill style code. A null
 * style is stored as all three bits of its field set.
 */
package app.layout;

class StyleFlags {
    /**
     * The default 1856 sets strikethrough and a border code of 7, with level 0 and fill off.
     */
    private int flags = 1856;

    public int getLevel() {
        return this.flags & 15;
    }

    /**
     * Only the low four bits are cleared first, so the level is expected to be 0 to 15.
     */
    public void setLevel(int level) {
        this.flags &= -16;
        this.flags |= (byte)level;
    }

    public void setBorderStyle(ErrorValue style) {
        if(style == null) {
            this.flags |= 1792;
        } else {
            this.flags &= -1793;
            this.flags |= style.getCode() << 8;
        }

    }

    public void setItalic(boolean b) {
        if(b) {
            this.flags |= 32;
        } else {
            this.flags &= -33;
        }

    }

    public void setFilled(boolean b, ErrorValue style) {
        if(b) {
            this.flags |= 16;
            if(style == null) {
                this.flags |= 14336;
            } else {
                this.flags &= -14337;
                this.flags |= style.getCode() << 11;
            }
        } else {
            this.flags &= -17;
        }

    }

    public boolean isItalic() {
        return (this.flags & 32) != 0;
    }

    public boolean isStrikethrough() {
        return (this.flags & 64) != 0;
    }

    public ErrorValue getBorderStyle() {
        return ErrorValue.fromIndex(this.flags >> 8 & 7);
    }

    public boolean isFilled() {
        return (this.flags & 16) != 0;
    }

    public ErrorValue getFillStyle() {
        return ErrorValue.fromIndex(this.flags >> 11 & 7);
    }
}
