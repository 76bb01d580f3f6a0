package app.layout;

/**
 * Packed state of a record: a flag byte whose low nibble and bits 4 to 7 are read and set separately,
 * a second flag byte, a status, a code and an index.
 */
class RecordState {
    static int getLowNibble(byte flags) {
        // Masking with 0xFF first drops sign extension, so the result is always 0..15.
        return flags & 0xFF & 0xF;
    }

    static byte clearBits(byte flags) {
        // Only bits 4 and 5 are cleared and the other bits stay, so 0x3A becomes 0x0A.
        return (byte) (flags & 0xFF & ~(1 << 5) & ~(1 << 4));
    }

    static boolean isBit5Set(byte flags) {
        return (flags & 0xFF & (1 << 5)) != 0;
    }

    static byte withLowNibble(byte flags, int value) {
        // value is not masked to four bits, so values over 15 also set high bits: flags 0x50 with
        // value 0x13 gives 0x53.
        return (byte) (((flags & 0xF0) | 0 | (byte) value));
    }

    static byte withBit4(byte flags, boolean set) {
        return (byte) (set ? flags | 1 << 4 : flags & ~(1 << 4));
    }

    static boolean isTypeFive(int type) {
        return type == 5 || type == 6;
    }

    static byte withBit5(byte flags, boolean set) {
        return (byte) (set ? flags | (1 << 5) : flags & ~(1 << 5));
    }

    static boolean isSpecialType(int type) {
        return type == 2 || type == 8 || type == 10 || type == 5 || type == 6 || type == 12 || type == 13;
    }

    // Bit 6 is stored inverted: setting clears it.
    static byte withBit6(byte flags, boolean set) {
        return (byte) (set ? flags & ~(1 << 6) : flags | (1 << 6));
    }

    static boolean isBit5(byte flags) {
        return (flags & 0xFF & (1 << 5)) != 0;
    }

    static byte withBit7(byte flags, boolean set) {
        return (byte) (set ? flags | (1 << 7) : flags & ~(1 << 7));
    }

    /**
     * This is true when bit 6 is clear, which means "set" because bit 6 is stored inverted.
     */
    static boolean isBit6Clear(byte flags) {
        return (flags & 0xFF & (1 << 6)) == 0;
    }

    static byte withBit4Alt(byte flags, boolean set) {
        return (byte) (set ? flags | 1 << 4 : flags & ~(1 << 4));
    }

    static boolean isBit7(byte flags) {
        return (flags & 0xFF & (1 << 7)) != 0;
    }

    /*
     * The same flag tests on a row's 16-bit option word (ChunkReader.getWord), whose low byte is
     * the flags byte; the high byte is kept as it is.
     */

    static boolean isBit7(int word) {
        return (word & (1 << 7)) != 0;
    }

    static int withBit7(int word, boolean set) {
        return set ? word | (1 << 7) : word & ~(1 << 7);
    }

    static int withBit4(int word, boolean set) {
        return set ? word | (1 << 4) : word & ~(1 << 4);
    }

    static boolean isBit4(int word) {
        return (word & (1 << 4)) != 0;
    }

    static boolean isBit5(int word) {
        return (word & (1 << 5)) != 0;
    }

    static int withBit5(int word, boolean set) {
        return set ? word | (1 << 5) : word & ~(1 << 5);
    }

    /** Bit 6 set means hidden, so setting the visible flag clears it (as withBit6(byte, ..)). */
    static int withBit6(int word, boolean set) {
        return set ? word & ~(1 << 6) : word | (1 << 6);
    }

    static int getLowNibble(int word) {
        return word & 0xF;
    }

    static int withLowNibble(int word, int value) {
        return (word & ~0xF) | (value & 0xF);
    }

    static byte withBit5Alt(byte flags, boolean set) {
        return (byte) (set ? flags | (1 << 5) : flags & ~(1 << 5));
    }

    boolean isBit4() {
        // This reads extFlags, not flags as isBit4Set does.
        return (this.extFlags & 0xFF & (1 << 4)) != 0;
    }

    boolean isBit5Flag() {
        return (this.extFlags & 0xFF & (1 << 5)) != 0;
    }

    byte flags;
    byte extFlags;
    int status;
    short code;
    int index;

    RecordState() {
        // Status starts at 0xF, the largest value that matches accepts.
        this.status = 0xF;
    }

    RecordState(RecordState other) {
        this.copyFrom(other);
    }

    void setLowNibble(byte n) {
        this.flags &= 0xF0;
        // n is not masked, so (byte) -1 sets every bit of flags.
        this.flags |= n;
    }

    void init(int i, CellFactory run) {
        this.index = i;
        this.flags = 0;
        this.extFlags = 0;
        this.status = 0xF;
        // The code is narrowed to a short, keeping only its low 16 bits.
        this.code = (short) run.getCode();
        this.setBit6(run.isVisible());
    }

    void copyFrom(RecordState other) {
        this.index = other.index;
        this.flags = other.flags;
        this.extFlags = other.extFlags;
        this.status = other.status;
        this.code = other.code;
    }

    // Copies the parts selected by mask: 1 flags, 2 index, 4 code, 8 status.
    void copyFields(RecordState other, int mask) {
        // Mask 13 is 1|4|8, which copies everything but index, and 15 copies all fields. Other
        // masks fall through to the bit tests, so 0 copies nothing and bits above 8 are ignored.
        switch (mask) {
            case 1:
                this.flags = other.flags;
                this.extFlags = other.extFlags;
                break;
            case 2:
                this.index = other.index;
                break;
            case 4:
                this.code = other.code;
                break;
            case 8:
                this.status = other.status;
                break;
            case 13:
                this.flags = other.flags;
                this.extFlags = other.extFlags;
                this.status = other.status;
                this.code = other.code;
                break;
            case 15:
                this.copyFrom(other);
                break;
            default:
                if ((mask & 2) != 0) {
                    this.index = other.index;
                }

                if ((mask & 1) != 0) {
                    this.flags = other.flags;
                    this.extFlags = other.extFlags;
                }

                if ((mask & 8) != 0) {
                    this.status = other.status;
                }

                if ((mask & 4) != 0) {
                    this.code = other.code;
                }
        }
    }

    void setBit4(boolean set) {
        this.flags = set ? (byte) (this.flags | (1 << 4)) : (byte) (this.flags & ~(1 << 4));
    }

    boolean isBit4Set() {
        return (this.flags & 0xFF & (1 << 4)) != 0;
    }

    boolean isBit5Set() {
        return (this.flags & 0xFF & (1 << 5)) != 0;
    }

    /**
     * After init(i, run), matches(run) holds as long as run is not highlighted and its code fits
     * in a short, because init clears bit 5.
     */
    boolean matches(CellFactory run) {
        if (this.status > 0xF) {
            return false;
        } else if (this.isBit6Clear() != run.isVisible()) {
            return false;
        } else if (this.code != run.getCode()) {
            return false;
        } else return this.isBit5Set() == run.isHighlighted();
    }

    void setBit5(boolean set) {
        this.flags = set ? (byte) (this.flags | (1 << 5)) : (byte) (this.flags & ~(1 << 5));
    }

    void setBit6(boolean set) {
        this.flags = set ? (byte) (this.flags & ~(1 << 6)) : (byte) (this.flags | (1 << 6));
    }

    boolean isBit6Clear() {
        return (this.flags & 0xFF & (1 << 6)) == 0;
    }

    void setBit7(boolean set) {
        this.flags = set ? (byte) (this.flags | (1 << 7)) : (byte) (this.flags & ~(1 << 7));
    }

    boolean isBit7Set() {
        return (this.flags & 0xFF & (1 << 7)) != 0;
    }

    byte getLowNibbleValue() {
        return (byte) (this.flags & 0xFF & 0xF);
    }

    /*
     * The row meaning of the flag bits, as the row header record writes them (RecordHeaderWriter):
     * bit 5 a zero-height (hidden) row, bit 6 (inverted) a row whose height follows its content
     * rather than a height of its own.
     */

    /** Whether the row has no height of its own: a zero-height row. */
    boolean isUnset() {
        return this.isBit5Set();
    }

    void setUnset(boolean unset) {
        this.setBit5(unset);
    }

    /** Marks the row height as automatic (true) or as set for the row (false). */
    void setAuto(boolean auto) {
        this.setBit6(auto);
    }
}
