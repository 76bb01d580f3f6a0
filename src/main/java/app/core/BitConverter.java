package app.core;

/**
 * Converts numbers to and from bytes in little-endian order, least significant byte first.
 */
public final class BitConverter
{
    private BitConverter()
    {
    }

    public static byte[] toBytes(int value)
    {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    public static byte[] toBytes(long value)
    {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] toBytes(short value)
    {
        return new byte[] { (byte) value, (byte) (value >> 8) };
    }

    /** Same as {@link #toBytes(int)}. */
    public static byte[] intToBytes(int value)
    {
        return toBytes(value);
    }

    /** Same as {@link #toBytes(long)}. */
    public static byte[] longToBytes(long value)
    {
        return toBytes(value);
    }

    /** Same as {@link #toBytes(short)}. */
    public static byte[] shortToBytes(short value)
    {
        return toBytes(value);
    }

    /** Same as {@link #toBytes(int)}. */
    public static byte[] getBytes(int value)
    {
        return toBytes(value);
    }

    /** Same as {@link #toBytes(long)}. */
    public static byte[] getBytes(long value)
    {
        return toBytes(value);
    }

    /** The int in the four bytes from index. */
    public static int toInt32(byte[] bytes, int index)
    {
        return (bytes[index] & 0xFF) | (bytes[index + 1] & 0xFF) << 8 | (bytes[index + 2] & 0xFF) << 16
                | (bytes[index + 3] & 0xFF) << 24;
    }

    /** Same as {@link #toInt32(byte[], int)}. */
    public static int toInt(byte[] bytes, int index)
    {
        return toInt32(bytes, index);
    }

    /** Same as {@link #toInt32(byte[], int)}. */
    public static int getInt(byte[] bytes, int index)
    {
        return toInt32(bytes, index);
    }

    /** Same as {@link #toInt32(byte[], int)}. */
    public static int readInt(byte[] bytes, int index)
    {
        return toInt32(bytes, index);
    }

    /** The short in the two bytes from index. */
    public static short toInt16(byte[] bytes, int index)
    {
        return (short) ((bytes[index] & 0xFF) | (bytes[index + 1] & 0xFF) << 8);
    }

    /** Same as {@link #toInt16(byte[], int)}. */
    public static short toShort(byte[] bytes, int index)
    {
        return toInt16(bytes, index);
    }

    /** Same as {@link #toInt16(byte[], int)}. */
    public static short readShort(byte[] bytes, int index)
    {
        return toInt16(bytes, index);
    }
}
