/*
 * Declares two byte-array writes: one plain and one taking a long argument.
 */
package app.core;

public interface ByteWriter2
{

    void writeAt(long l, byte[] abyte0);

    void write(byte[] abyte0);
}
