/*
 * Packs six on/off states and an 8-bit level into the single int flags: bits 1, 2, 4, 8, 16 and 32
 * hold enabled, selected, locked, hidden, dirty and read-only.
 */
package app.layout;

class FlagSet2 {
    String label;
    int sequence = -1;
    int flags = 0;
    int level;

    // the level is kept in bits 8..15 of flags
    void setLevel(int level) {
        // Clears the old level with ~0xFF00 before or-ing in the new one; level 3 adds 0x300, and
        // getLevel then returns 3.
        this.flags = this.flags & ~0xFF00 | level << 8;
    }

    int getLevel() {
        return this.flags >> 8 & 0xFF;
    }

    void setEnabled(boolean on) {
        // -2 is ~1, so the and clears only bit 0; the other setters use -3, -5, -9, -17 and -33
        // the same way.
        this.flags = on ? this.flags | 1 : this.flags & -2;
    }

    boolean isEnabled() {
        return (this.flags & 1) != 0;
    }

    void setSelected(boolean on) {
        this.flags = on ? this.flags | 2 : this.flags & -3;
    }

    boolean isSelected() {
        return (this.flags & 2) != 0;
    }

    void setLocked(boolean on) {
        this.flags = on ? this.flags | 4 : this.flags & -5;
    }

    boolean isLocked() {
        return (this.flags & 4) != 0;
    }

    void setHidden(boolean on) {
        this.flags = on ? this.flags | 8 : this.flags & -9;
    }

    boolean isHidden() {
        return (this.flags & 8) != 0;
    }

    void setReadOnly(boolean on) {
        this.flags = on ? this.flags | 32 : this.flags & -33;
    }

    boolean isReadOnly() {
        return (this.flags & 32) != 0;
    }

    void setDirty(boolean on) {
        this.flags = on ? this.flags | 16 : this.flags & -17;
    }

    boolean isDirty() {
        return (this.flags & 16) != 0;
    }
}
