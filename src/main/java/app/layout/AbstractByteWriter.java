/*
 * Abstract contract for writers that take text as bytes and report size, length, type, indexed
 * reads, header, data, buffer and dirty state.
 */
package app.layout;

abstract class AbstractByteWriter {
    int flags;
    int sizeHint;
    int countHint;

    abstract void setMode(int mode);

    abstract void writeText(byte[] bytes, int offset, int length, String text);

    abstract int getSize();

    abstract int getLength();

    abstract byte getType();

    abstract int readAt(int index);

    abstract byte[] getHeader();

    abstract byte[] getData();

    abstract byte[] getBuffer();

    abstract boolean isDirty();
}
