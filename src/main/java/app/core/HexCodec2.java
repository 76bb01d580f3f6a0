package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Hex string processing utility.
 */
public final class HexCodec2
{
    private static final BaseCodec codec = new HexCodec();

    /**
     * Converts string in hex format into array of bytes.
     * @param hexString String containing hex codec.
     * @return The decoded bytes.
     */
    public static byte[] decodeHex(String hexString)
    {
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        try
        {
            // Any codec failure is rethrown as WrappedStateException with the original as its
            // cause. The encode methods use CauseWrapperException instead, so callers handling
            // both directions must catch both.
            codec.decode(hexString, resultStream);
        }
        catch (Exception ex)
        {
            throw new WrappedStateException("exception decoding Hex string: " + ex.getMessage(), ex);
        }

        return resultStream.toByteArray();
    }

    /**
     * Converts array of bytes in into a hex codec.
     * @param sourceArray Array of bytes.
     * @return The hex-encoded bytes.
     */
    public static byte[] encodeHex(byte[] sourceArray)
    {
        // A null array throws NullPointerException here, before the codec is reached.
        return encodeHexBytes(sourceArray, 0, sourceArray.length);
    }

    /**
     * Converts array of bytes into a hex string.
     * @param sourceArray Array of bytes.
     * @return The hex string.
     */
    public static String encodeHexString(byte[] sourceArray)
    {
        return encodeHexStringLength(sourceArray, sourceArray.length);
    }

    /**
     * Converts array of bytes into a hex string with specified length.
     * 'Specified length' means how many values of array will be processed.
     * @param sourceArray Array of bytes.
     * @param length The number of bytes of 'sourceArray' to be processed.
     * @return The hex string.
     */
    private static String encodeHexStringLength(byte[] sourceArray, int length)
    {
        // Hex output has two ASCII digits per input byte, so the Latin-1 string has one char per
        // digit: 3 bytes give 6 chars.
        byte[] bytes = encodeHexBytes(sourceArray, 0, length);
        return PdfStrings.bytesToLatin1String(bytes);
    }

    /**
     * Converts array of bytes into hex-encoded bytes with specified length.
     * 'Specified length' means how many values of array will be processed.
     * @param sourceArray Array of bytes.
     * @param offset The index of the first byte to be processed.
     * @param length The number of bytes of 'sourceArray' to be processed.
     * @return The hex-encoded bytes.
     */
    public static byte[] encodeHexBytes(byte[] sourceArray, int offset, int length)
    {
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();

        try
        {
            codec.encode(sourceArray, offset, length, resultStream);
        }
        catch (Exception ex)
        {
            throw new CauseWrapperException("exception encoding Hex string: " + ex.getMessage(), ex);
        }

        return resultStream.toByteArray();
    }
}
