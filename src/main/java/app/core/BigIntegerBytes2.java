/*
 * Fits a BigInteger's two's-complement bytes into an array of an exact length, and converts a
 * field's bit size into whole bytes.
 */
package app.core;

import java.math.BigInteger;

public final class BigIntegerBytes2
{
    public static byte[] toFixedBytes(BigInteger value, int length) {
        // 1. BigInteger.toByteArray() 返回二进制补码表示。
        byte[] src = value.toByteArray();

        // 2. 检查需要补齐还是截断。
        if (length < src.length) {
            // 如果BigInteger的字节数超过提供的“长度”，就保留低位字节进行截断。
            byte[] truncated = new byte[length];
            // For example 255 encodes as {0x00, 0xFF}; with length 1 the copy starts at index 1
            // and yields {0xFF}, losing the sign byte.
            System.arraycopy(src, src.length - length, truncated, 0, length);
            return truncated;
        } else if (length > src.length) {
            // 如果提供的长度更长，就在高位补零。
            byte[] dst = new byte[length];
            System.arraycopy(src, 0, dst, length - src.length, src.length);
            return dst;
        } else {
            // 如果长度相等的话，就无需对它补齐或者截断了。
            return src;
        }
    }

    public static int byteLength(FieldElement field) {
        // 位数向上取整为字节数
        return (field.getFieldSize() + 7) / 8;
    }
}
