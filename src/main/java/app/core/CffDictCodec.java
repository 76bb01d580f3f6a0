/*
 * Converts between a byte buffer of tokens in the CFF DICT number and operator encoding and a
 * CharString that maps operator codes to operand arrays. parse hands every token to a
 * CffDictParser: numbers become operands, and operator bytes go to storeOperator, escaped ones as
 * 1200 plus their second byte. write sorts the operators by operatorTable rank and emits each
 * one's operands before its operator bytes, as the shortest integer form or as packed real
 * nibbles.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class CffDictCodec {

    /**
     * Operators whose Integer operands are always written in the five-byte form of writeInt32,
     * whatever their size; any other operand type on them is rejected.
     */
    private static int[] specialOperators;
    /**
     * Rank of each known operator in the output order: sortedKeys writes lower ranks first and
     * operators absent from the table last. Escaped operators appear as 1200 plus their second
     * byte, matching readOperator.
     */
    private static IntIntHashMap operatorTable;

    static {
        specialOperators = new int[]{15, 16, 17, 18, 19, 1236, 1237};

        operatorTable = new IntIntHashMap();
        operatorTable.add(1220, 0);
        operatorTable.add(1230, 1);
        operatorTable.add(0, 2);
        operatorTable.add(1, 3);
        operatorTable.add(1200, 4);
        operatorTable.add(2, 5);
        operatorTable.add(3, 6);
        operatorTable.add(4, 7);
        operatorTable.add(1201, 8);
        operatorTable.add(1202, 9);
        operatorTable.add(1203, 10);
        operatorTable.add(1204, 11);
        operatorTable.add(1205, 12);
        operatorTable.add(1206, 13);
        operatorTable.add(1207, 14);
        operatorTable.add(13, 15);
        operatorTable.add(5, 16);
        operatorTable.add(1208, 17);
        operatorTable.add(14, 18);
        operatorTable.add(15, 19);
        operatorTable.add(16, 20);
        operatorTable.add(17, 21);
        operatorTable.add(1221, 22);
        operatorTable.add(1222, 23);
        operatorTable.add(1223, 24);
        operatorTable.add(1231, 25);
        operatorTable.add(1232, 26);
        operatorTable.add(1233, 27);
        operatorTable.add(1234, 28);
        operatorTable.add(1235, 29);
        operatorTable.add(1237, 30);
        operatorTable.add(1236, 31);
        operatorTable.add(1238, 32);
        operatorTable.add(18, 33);
        operatorTable.add(6, 34);
        operatorTable.add(7, 35);
        operatorTable.add(8, 36);
        operatorTable.add(9, 37);
        operatorTable.add(1209, 38);
        operatorTable.add(1210, 39);
        operatorTable.add(1211, 40);
        operatorTable.add(10, 41);
        operatorTable.add(11, 42);
        operatorTable.add(1212, 43);
        operatorTable.add(1213, 44);
        operatorTable.add(1214, 45);
        operatorTable.add(1217, 46);
        operatorTable.add(1218, 47);
        operatorTable.add(1219, 48);
        operatorTable.add(20, 49);
        operatorTable.add(21, 50);
        operatorTable.add(19, 51);
    }

    /**
     * Accepts one-byte codes 0 to 21 except 12, which is the escape byte, and escaped codes 1200
     * to 1455, that is 1200 plus any second byte from 0 to 255.
     */
    private static boolean isValidOperator(int operator) {
        if (operator >= 0 && operator <= 21 && operator != 12)
            return true;
        return operator >= 1200 && operator <= 1455;
    }

    private static boolean isSpecialOperator(int operator) {
        for (int x : specialOperators) if (operator == x) return true;
        return false;
    }

    private static int decodeNegativeTwoByte(int b0, int b1) {
        return -((b0 - 251) * 256) - b1 - 108;
    }

    private static int decodePositiveTwoByte(int b0, int b1) {
        return (b0 - 247) * 256 + b1 + 108;
    }

    /**
     * True keeps left before right. Unknown operators rank after every known one and keep their
     * order among themselves, and equal ranks also return true. Example: left 0 (rank 2) and right
     * 1220 (rank 0) give false, so 1220 moves first.
     */
    private static boolean isOrderedBefore(int left, int right) {
        int lo = operatorTable.get(left);
        int ro = operatorTable.get(right);
        if (IntIntHashMap.isMissing(lo) && IntIntHashMap.isMissing(ro))
            return true;
        if (IntIntHashMap.isMissing(lo)) return false;
        if (IntIntHashMap.isMissing(ro)) return true;
        return lo <= ro;
    }

    /**
     * Consumes the whole buffer token by token, then wraps the dictionary collected by the
     * CffDictParser in the result.
     */
    public static CharString parse(byte[] buffer) {
        CffDictParser cs = new CffDictParser(buffer);
        while (!cs.isAtEnd())
            readToken(cs);
        return new CharString(cs.getDictionary());
    }

    /**
     * Tag byte 29 followed by the value big-endian; for example, 70000 (0x00011170) gives 29,
     * 0x00, 0x01, 0x11, 0x70.
     */
    private static void writeInt32(ByteWriter writer, int val) {
        writer.writeByte((byte) 29);
        writer.writeByte((byte) (val >> 24));
        writer.writeByte((byte) (val >> 16));
        writer.writeByte((byte) (val >> 8));
        writer.writeByte((byte) val);
    }

    /**
     * Tag byte 28 and two big-endian bytes; writeNumber calls it only for values that fit in a
     * short, so readInt16 restores the sign.
     */
    private static void writeInt16(ByteWriter writer, int val) {
        writer.writeByte((byte) 28);
        writer.writeByte((byte) (val >> 8));
        writer.writeByte((byte) val);
    }

    /**
     * Reads bytes high nibble first until a nibble of 0xF, which may sit in either half; a low
     * nibble after a high terminator is dropped. Example: bytes 0xE1, 0xFF give nibbles 14, 1.
     */
    private static ArrayList<Integer> readNibbles(CffDictParser cs) {
        ArrayList<Integer> nibbles = new ArrayList<Integer>();

        while (true) {
            int b = (cs.readByte() & 0xFF);
            int high = (b & 0xF0) >> 4;
            int low = b & 0xF;

            if (high == 0xF) return nibbles;
            Lists.addAndGetIndex(nibbles, high);

            if (low == 0xF) break;
            Lists.addAndGetIndex(nibbles, low);
        }
        return nibbles;
    }

    /**
     * Inverse of decodeNegativeTwoByte for -1131 to -108: -300 becomes 192, giving b0 251 and b1
     * 192, and decoding gives -0 - 192 - 108 = -300.
     */
    private static void writeNegativeTwoByte(ByteWriter writer, int val) {
        val = -val;
        val -= 108;
        short b0 = (short) (val / 256 + 251);
        short b1 = (short) (val % 256);
        writer.writeByte((byte) b0);
        writer.writeByte((byte) b1);
    }

    private static void readNegativeTwoByte(byte b0, CffDictParser cs) {
        int b0AsInt = (int) b0 & 0xFF;
        int b1 = (int) cs.readByte() & 0xFF;
        int value = decodeNegativeTwoByte(b0AsInt, b1);
        cs.addOperand(value);
    }

    private static void readReal(CffDictParser cs) {
        ArrayList<Integer> nibbles = readNibbles(cs);
        cs.addOperand(nibblesToDouble(nibbles));
    }

    /**
     * Inverse of decodePositiveTwoByte for 108 to 1131: 1000 becomes 892, giving b0 250 (247 + 3)
     * and b1 124, since 3 * 256 + 124 + 108 = 1000.
     */
    private static void writePositiveTwoByte(ByteWriter writer, int val) {
        val -= 108;
        short b0 = (short) (val / 256 + 247);
        short b1 = (short) (val % 256);
        writer.writeByte((byte) b0);
        writer.writeByte((byte) b1);
    }

    /**
     * Digits map to themselves, 10 to '.', 11 to 'E', 12 to 'E-' and 14 to '-'; any other nibble,
     * including 13, throws. Example: 1, 10, 5, 12, 3 gives "1.5E-3".
     */
    private static double nibblesToDouble(ArrayList<Integer> nibbles) {
        String str;
        StringBuilder builder = new StringBuilder();
        for (int b : nibbles) {
            switch (b) {
                case 10 -> {
                    builder.append('.');
                    continue;
                }
                case 11 -> {
                    builder.append('E');
                    continue;
                }
                case 14 -> {
                    builder.append('-');
                    continue;
                }
                case 12 -> str = "E-";
                case 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 ->
                        str = IntFormat.intToString(b);
                default -> throw new IllegalArgumentException("Invalid nibble value.");
            }
            StringBuilders.appendIfNotNull(builder, str);
        }
        return IntFormat.parseDoubleOrZero(builder.toString());
    }

    private static void readPositiveTwoByte(byte b0, CffDictParser cs) {
        int b0AsInt = (int) b0 & 0xFF;
        int b1 = (int) cs.readByte() & 0xFF;
        int value = decodePositiveTwoByte(b0AsInt, b1);
        cs.addOperand(value);
    }

    private static void readInt32(CffDictParser cs) {
        int value = ((cs.readByte() & 0xFF) << 24) |
                ((cs.readByte() & 0xFF) << 16) |
                ((cs.readByte() & 0xFF) << 8) |
                (cs.readByte() & 0xFF);
        cs.addOperand(value);
    }

    private static void writeSingleByte(ByteWriter writer, int value) {
        short b = (short) (value + 139);
        writer.writeByte((byte) b);
    }

    private static void readSingleByte(byte b, CffDictParser cs) {
        int value = ((int) b & 0xFF) - 139;
        cs.addOperand(value);
    }

    /**
     * The short cast sign-extends, so bytes 0xFF, 0xFE read as -2, not 65534.
     */
    private static void readInt16(CffDictParser cs) {
        int value = (short) (((cs.readByte() & 0xFF) << 8) | (cs.readByte() & 0xFF));
        cs.addOperand(value);
    }

    /**
     * Picks the shortest form that holds the value: one byte up to 107 in magnitude, two bytes up
     * to 1131, three bytes in the short range, otherwise five. Example: 2000 is written as 28,
     * 0x07, 0xD0.
     */
    private static void writeNumber(ByteWriter writer, int value) {
        if (value >= -107 && value <= 107)
            writeSingleByte(writer, value);
        else if (value >= 108 && value <= 1131)
            writePositiveTwoByte(writer, value);
        else if (value >= -1131 && value <= -108)
            writeNegativeTwoByte(writer, value);
        else if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
            writeInt16(writer, value);
        else
            writeInt32(writer, value);
    }

    /**
     * Byte 12 never becomes an operator by itself; it always consumes the following byte, which is
     * why isValidOperator excludes 12.
     */
    private static void readOperator(byte b, CffDictParser cs) {
        int op = ((int) b & 0xFF);
        if (op == 12) {
            // escaped two-byte operator, stored offset by 1200
            int real = (int) cs.readByte() & 0xFF;
            cs.storeOperator(real + 1200);
        } else {
            cs.storeOperator(op);
        }
    }

    /**
     * Bytes 0 to 21 are operators, with 12 starting an escape; 28, 29 and 30 read their payload
     * after the tag. Any byte outside the listed ranges is consumed and ignored.
     */
    private static void readToken(CffDictParser cs) {
        byte b = cs.readByte();
        int bAsInt = (int) b & 0xFF;
        if (bAsInt >= 0 && bAsInt <= 21)
            readOperator(b, cs);
        else if (bAsInt >= 32 && bAsInt <= 246)
            readSingleByte(b, cs);
        else if (bAsInt >= 247 && bAsInt <= 250)
            readPositiveTwoByte(b, cs);
        else if (bAsInt >= 251 && bAsInt <= 254)
            readNegativeTwoByte(b, cs);
        else if (bAsInt == 28)
            readInt16(cs);
        else if (bAsInt == 29)
            readInt32(cs);
        else if (bAsInt == 30)
            readReal(cs);
    }

    /**
     * Encodes the text from IntFormat.formatDoubleR one character per nibble, the reverse of
     * nibblesToDouble; any character other than a digit, '-', '.' or 'E' throws.
     */
    private static void writeReal(ByteWriter writer, double value) {
        String str = IntFormat.formatDoubleR(value);
        ArrayList<Integer> array = new ArrayList<Integer>();

        for (int i = 0; i < str.length(); i++) {
            int b;
            switch (str.charAt(i)) {
                case 45:
                    b = 14;
                    break;
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                    b = str.charAt(i) - 48;
                    break;
                case 69:
                    // E followed by '-' becomes the single nibble 12 and the sign is skipped; E
                    // followed by '+' and a bare E both become 11, and a '+' is skipped.
                    if (str.charAt(i + 1) == '-') {
                        i++;
                        b = 12;
                    } else if (str.charAt(i + 1) == '+') {
                        i++;
                        b = 11;
                    } else {
                        b = 11;
                    }
                    break;
                case 46:
                    b = 10;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid nibble value.");
            }
            Lists.addAndGetIndex(array, b);
        }

        // END OF NUMBER: 4 bit = F
        Lists.addAndGetIndex(array, 15);
        // A terminator nibble is always added; if that leaves an odd count, a second 15 pads the
        // last byte. Example: "-1.5" gives 14, 1, 10, 5, 15, 15.
        if ((array.size() % 2) == 1)
            Lists.addAndGetIndex(array, 15);

        writer.writeByte((byte) 30);

        // Pairs nibbles high then low after tag byte 30; the example above becomes 0xE1, 0xA5,
        // 0xFF.
        for (int i = 0; i < (array.size() / 2); i++) {
            short b0 = (short) ((array.get(2 * i) << 4) | array.get(2 * i + 1));
            writer.writeByte((byte) b0);
        }
    }

    private static void writeOperator(ByteWriter writer, int operator) {
        if (operator >= 1200) {
            writer.writeByte((byte) 12);
            operator -= 1200;
        }
        writer.writeByte((byte) operator);
    }

    /**
     * Special operators take each Integer as a fixed five-byte value; other operators go through
     * writeOperand.
     */
    private static void writeCommand(ByteWriter writer, int operator, Object[] operands) {
        if (!isValidOperator(operator))
            throw new IllegalStateException("Invalid operator.");

        boolean isSpecial = isSpecialOperator(operator);

        for (Object operand : operands) {
            if (!isSpecial) {
                writeOperand(writer, operand);
            } else if (operand instanceof Integer) {
                writeInt32(writer, (Integer) operand);
            } else {
                throw new IllegalStateException("Unsupported operand type.");
            }
        }

        writeOperator(writer, operator);
    }

    public static void write(ByteWriter writer, CharString charString) {
        int[] sortedKeys = sortedKeys(charString);

        for (int operator : sortedKeys) {
            writeCommand(writer, operator, (Object[]) charString.getOperands().get(operator));
        }
    }

    private static void writeOperand(ByteWriter writer, Object operand) {
        if (operand instanceof Integer) {
            writeNumber(writer, (Integer) operand);
        } else if (operand instanceof Double) {
            writeReal(writer, (Double) operand);
        } else {
            throw new IllegalStateException("Unsupported operand type.");
        }
    }

    /**
     * Copies the map keys into an array, then bubble sorts them with isOrderedBefore until a pass
     * makes no swap. This ends because a swap happens only when the left key ranks strictly after
     * the right one.
     */
    private static int[] sortedKeys(CharString charString) {
        int n = charString.getOperands().size();
        int[] keys = new int[n];

        Iterator<?> iterator = charString.getOperands().entrySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            keys[i] = (Integer) ((Map.Entry<?, ?>) iterator.next()).getKey();
            i++;
        }

        // bubble sort by the operator table order
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (i = 0; i < (n - 1); i++) {
                if (!isOrderedBefore(keys[i], keys[i + 1])) {
                    int temp = keys[i];
                    keys[i] = keys[i + 1];
                    keys[i + 1] = temp;
                    swapped = true;
                }
            }
        }

        return keys;
    }
}
