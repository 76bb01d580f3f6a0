package app.font.cff;

/**
 * One metafile record: its function number and its parameter bytes.
 */
public class Operator {
    private final int type;
    private final byte[] data;

    public Operator(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Number of parameter bytes.
     */
    public int getSize() {
        return this.data.length;
    }
}
