package app.core;

import java.util.HashMap;

/**
 * A parsed CFF DICT (Top, Font or Private dictionary): operands by operator, where operators of
 * two bytes are 1200 plus their second byte. The typed accessors read and write the offset
 * entries a subsetter has to rewrite; a missing entry reads as 0.
 */
final class CharString {
    private static final int CHARSET = 15;
    private static final int ENCODING = 16;
    private static final int CHAR_STRINGS = 17;
    private static final int PRIVATE = 18;
    private static final int SUBRS = 19;
    private static final int UNIQUE_ID = 13;
    private static final int XUID = 14;
    private static final int ROS = 1230;
    private static final int UID_BASE = 1235;
    private static final int FD_ARRAY = 1236;
    private static final int FD_SELECT = 1237;

    private HashMap<Integer, Object[]> operands;

    public CharString(HashMap<Integer, Object[]> operands) {
        this.operands = operands;
    }

    public final HashMap<Integer, Object[]> getOperands() {
        return this.operands;
    }

    /**
     * The dictionary in its DICT encoding; offset entries use the fixed 5-byte form, so changing
     * an offset never changes the length.
     */
    public final byte[] getBytes() {
        Buffer2 buffer = new Buffer2();
        try {
            CffDictCodec.write(new ByteWriter(buffer), this);
            return buffer.toByteArray();
        } finally {
            buffer.close();
        }
    }

    /**
     * Same as {@link #getBytes()}.
     */
    public final byte[] encode() {
        return getBytes();
    }

    private int getInt(int operator, int index) {
        Object[] values = this.operands.get(operator);
        if (values == null || values.length <= index) {
            return 0;
        }
        return ((Number)values[index]).intValue();
    }

    private void setInt(int operator, int index, int value, int count) {
        Object[] values = this.operands.get(operator);
        if (values == null || values.length < count) {
            Object[] grown = new Object[count];
            for (int i = 0; i < count; i++) {
                grown[i] = values != null && i < values.length ? values[i] : Integer.valueOf(0);
            }
            values = grown;
            this.operands.put(operator, values);
        }
        values[index] = Integer.valueOf(value);
    }

    public final boolean isCid() {
        return this.operands.containsKey(ROS);
    }

    public final int getCharsetOffset() {
        return getInt(CHARSET, 0);
    }

    public final void setCharsetOffset(int offset) {
        setInt(CHARSET, 0, offset, 1);
    }

    public final int getEncodingOffset() {
        return getInt(ENCODING, 0);
    }

    public final void setEncodingOffset(int offset) {
        setInt(ENCODING, 0, offset, 1);
    }

    /**
     * Encoding 0 is the predefined Standard Encoding.
     */
    public final void setStandardEncoding() {
        setEncodingOffset(0);
    }

    public final void clearEncoding() {
        this.operands.remove(ENCODING);
    }

    public final void clearCharset() {
        this.operands.remove(CHARSET);
    }

    public final int getCharStringsOffset() {
        return getInt(CHAR_STRINGS, 0);
    }

    public final void setCharStringsOffset(int offset) {
        setInt(CHAR_STRINGS, 0, offset, 1);
    }

    /**
     * The Private entry holds the size first, then the offset.
     */
    public final int getPrivateSize() {
        return getInt(PRIVATE, 0);
    }

    public final void setPrivateSize(int size) {
        setInt(PRIVATE, 0, size, 2);
    }

    public final int getPrivateOffset() {
        return getInt(PRIVATE, 1);
    }

    public final void setPrivateOffset(int offset) {
        setInt(PRIVATE, 1, offset, 2);
    }

    /**
     * Subrs (in a Private dictionary): relative to the start of the Private dictionary.
     */
    public final int getLocalSubrsOffset() {
        return getInt(SUBRS, 0);
    }

    public final void setLocalSubrsOffset(int offset) {
        setInt(SUBRS, 0, offset, 1);
    }

    public final void clearLocalSubrs() {
        this.operands.remove(SUBRS);
    }

    public final int getFdArrayOffset() {
        return getInt(FD_ARRAY, 0);
    }

    public final void setFdArrayOffset(int offset) {
        setInt(FD_ARRAY, 0, offset, 1);
    }

    public final int getFdSelectOffset() {
        return getInt(FD_SELECT, 0);
    }

    public final void setFdSelectOffset(int offset) {
        setInt(FD_SELECT, 0, offset, 1);
    }

    /**
     * Drops UniqueID and XUID: a subset is a different font program than the one they name.
     */
    public final void trim() {
        this.operands.remove(UNIQUE_ID);
        this.operands.remove(XUID);
    }

    /**
     * Drops UIDBase, the CID-keyed counterpart of UniqueID.
     */
    public final void shrinkHeader() {
        this.operands.remove(UID_BASE);
    }
}
