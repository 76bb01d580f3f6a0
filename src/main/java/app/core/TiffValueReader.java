/*
 * Converts TIFF field values between raw bytes and typed Java arrays. readValues reads a given
 * count of values for a data type code into a matching array: String[], byte[], char[], short[],
 * long[], int[], float[], double[], or long[][] and int[][] pairs for rationals. getIntValue reads
 * the first element of such an array back as an int, and toIntArray widens 16-bit sample arrays to
 * int[]. The array type getIntValue casts to must match the one readValues builds for the same
 * code.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public class TiffValueReader {

    /**
     * An int[] comes back as the same array. A char[] is widened as unsigned (0xFFFF becomes
     * 65535), a short[] with its sign (-1 stays -1), and any other type throws ClassCastException.
     */
    public static int[] toIntArray(Object pixels) {
        if (pixels instanceof int[]) {
            return (int[])pixels;
        }
        if (pixels instanceof char[]) {
            char[] cp = (char[])pixels;
            int[] data = new int[cp.length];

            for (int i = 0; i < cp.length; i++) {
                data[i] = (cp[i] & 65535);
            }
            return data;
        }
        if (!(pixels instanceof short[])) {
            throw new ClassCastException("Data not char[], short[], or int[]!");
        }
        short[] sp = (short[])pixels;
        int[] data = new int[sp.length];

        for (int i = 0; i < sp.length; i++) {
            data[i] = sp[i];
        }
        return data;
    }

    /**
     * Only the first element is used, so an empty array throws ArrayIndexOutOfBoundsException. An
     * unlisted type code, or a value whose array type does not match the code, throws
     * ClassCastException.
     */
    public static int getIntValue(int tiffDataType, Object value) {
        switch (tiffDataType) {
            // Codes 1 and 7 read the byte as unsigned (0 to 255); code 6 below reads it as signed.
            case 1: // '\001'
            case 7: // '\007'
                return ((byte[])value)[0] & 255;
            case 3: // '\003'
                return ((char[])value)[0] & 65535;
            case 8: // '\b'
                return ((short[])value)[0];
            case 9: // '\t'
                return ((int[])value)[0];
            case 6: // '\006'
                return ((byte[])value)[0];
            case 2: // '\002'
                // The first string is parsed as a double and truncated, so "12.7" gives 12.
                return (int)Double.parseDouble(((String[]) value)[0]);
            case 4: // '\004'
            case 13: // '\r'
                // The int cast keeps the low 32 bits, so unsigned values above Integer.MAX_VALUE
                // come out negative.
                return (int)((long[])value)[0];
            case 11: // '\013'
                return (int)((float[])value)[0];
            case 12: // '\f'
                return (int)((double[])value)[0];
            case 5: // '\005'
                {
                    // Divides numerator by denominator as doubles and then truncates, so 7/2 gives
                    // 3. A zero denominator yields infinity or NaN, which the cast turns into
                    // Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
                    long[] data = getLongRational(0, value);
                    return (int)((double)data[0]/data[1]);
                }
            case 10: // '\n'
                {
                    int[] data = getIntRational(0, value);
                    return (int)((double)data[0]/data[1]);
                }
        }
        throw new ClassCastException();
    }

    /**
     * Returns the pair at position 0 of the long[][] that readValues builds for code 5.
     */
    private static long[] getLongRational(int i, Object value) {
        return ((long[][])value)[0];
    }

    private static int[] getIntRational(int i, Object value) {
        return ((int[][])value)[0];
    }

    /**
     * For an unknown type code it prints the code and returns null, so callers can receive null.
     */
    public static Object readValues(ByteOrderReader reader, int tiffDataType, int noOfValues) {
        Object values = null;
        switch (tiffDataType) {
            case 2: // '\002'
                {
                    byte[] ba = new byte[noOfValues];
                    reader.readFullyRange(ba, 0, noOfValues);
                    int count = 0;
                    int last = 0;
                    boolean inString = false;
                    List res = new ArrayList();
                    // The loop runs one step past the end, so a string with no zero byte after it
                    // is still closed and added.
                    for (int i = 0; i <= noOfValues; i++) {
                        // Zero bytes separate strings and runs of zeros add no empty strings, so
                        // "ab\0\0c" gives "ab" and "c".
                        if (i < noOfValues && ba[i] != 0) {
                            if (!inString) {
                                inString = true;
                                last = i;
                            }
                        }
                        else if (inString) {
                            inString = false;
                            // This String constructor decodes with the platform default charset.
                            res.add(new String(ba, last, i-last));
                        }
                    }

                    count = res.size();
                    // With no non-zero bytes the result is a single empty string, never an empty
                    // array.
                    if (count != 0) {
                        String[] strings = new String[count];
                        for (int i = 0; i < count; i++) {
                            strings[i] = (String)res.get(i);
                        }
                        values = strings;
                    }
                    else {
                        values = new String[]{""};
                    }
                }
                break;
        case 1: // '\001'
        case 6: // '\006'
        case 7: // '\007'
            {
                byte[] byteValues = new byte[noOfValues];
                values = byteValues;
                reader.readFullyRange(byteValues, 0, noOfValues);
                break;
            }
        case 3: // '\003'
            {
                // Code 3 values are read as unsigned 16-bit and kept in char[], which getIntValue
                // and toIntArray then treat as unsigned.
                char[] charValues = new char[noOfValues];
                values = charValues;
                for (int j = 0; j < noOfValues; j++) {
                    charValues[j] = (char)reader.readUnsignedShort();
                }
                break;
            }
        case 8: // '\b'
            {
                short[] shortValues = new short[noOfValues];
                values = shortValues;
                for (int j = 0; j < noOfValues; j++) {
                    shortValues[j] = reader.readShort();
                }
                break;
            }
        case 4: // '\004'
        case 13: // '\r'
            {
                // Codes 4 and 13 are unsigned 32-bit values and need long[] to hold values above
                // Integer.MAX_VALUE.
                long[] longValues = new long[noOfValues];
                values = longValues;
                for (int j = 0; j < noOfValues; j++) {
                    longValues[j] = reader.readUnsignedInt();
                }
                break;
            }
        case 9: // '\t'
            {
                int[] intValues = new int[noOfValues];
                values = intValues;
                for (int j = 0; j < noOfValues; j++) {
                    intValues[j] = reader.readInt();
                }
                break;
            }
        case 11: // '\013'
            {
                float[] floatValues = new float[noOfValues];
                values = floatValues;
                for (int j = 0; j < noOfValues; j++) {
                    floatValues[j] = reader.readFloat();
                }
                break;
            }
        case 12: // '\f'
            {
                double[] doubleValues = new double[noOfValues];
                values = doubleValues;
                for (int j = 0; j < noOfValues; j++) {
                    doubleValues[j] = reader.readDouble();
                }
                break;
            }
        case 5: // '\005'
            {
                // Each rational is a [numerator, denominator] pair: code 5 reads both as unsigned
                // into longs, code 10 below reads them as signed into ints.
                long[][] longRationalValues = new long[noOfValues][2];
                values = longRationalValues;
                for (int j = 0; j < noOfValues; j++) {
                    longRationalValues[j][0] = reader.readUnsignedInt();
                    longRationalValues[j][1] = reader.readUnsignedInt();
                }
                break;
            }
        case 10: // '\n'
            {
                int[][] intRationalValues = new int[noOfValues][2];
                values = intRationalValues;
                for (int j = 0; j < noOfValues; j++) {
                    intRationalValues[j][0] = reader.readInt();
                    intRationalValues[j][1] = reader.readInt();
                }
                break;
            }
        default:
            System.out.println("BAD TAG VALUE: " + tiffDataType);
        }
        return values;
    }
}
