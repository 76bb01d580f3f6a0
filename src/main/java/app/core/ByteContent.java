/*
 * Measurable wrapper over a byte array: size is its length, getData returns the stored array
 * itself, and getSource wraps it in a new Buffer2 on each call.
 */
package app.core;

public class ByteContent implements Measurable {
    private byte[] data;
    public ByteContent(byte[] data) {
        this(data, null);
    }

    public ByteContent(byte[] data, final String filter) {
        this.data = data;
    }

    @Override
    public int size() {
        return data.length;
    }

    public final byte[] getData() {
        return data;
    }

    @Override
    public ByteSink2 getSource() {
        return new Buffer2(data);
    }
}
