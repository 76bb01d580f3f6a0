/*
 * Decodes bytes as gb2312 after undoing zero padding. Input of even length whose even-index bytes
 * are all zero keeps only its odd-index bytes, so {0, 0x41, 0, 0x42} becomes {0x41, 0x42}. Any
 * other input is decoded unchanged.
 */
package app.core;

/**
 * 将内容解码为gb2312并去除字节填充。
 */
final class Gb2312Decoder extends TextDecoder {

    /**
     * 获取字节中的奇数号。
     * 这适用于填零的内容。
     */
    private static byte[] extractOddBytes(byte[] content) {
        // Integer division pairs bytes (2k, 2k+1) and keeps byte 2k+1 of each pair.
        final int l = content.length / 2;
        byte[] i = new byte[l];
        for (int c = 0; c < l; c++) {
            i[c] = content[c * 2 + 1];
        }
        return i;
    }

    /**
     * 检查所提供的内容是否用零填充。返回假
     * 如果内容的长度为奇数，则不会有填充。
     */
    private static boolean isPaddedWide(byte[] cp) {
        //如果字节数组为单数时
        if (cp.length % 2 == 1) {
            return false;
        }
        // Odd-index bytes are never checked. An empty array passes and decodes as empty.
        for (int i = 0; i < cp.length; i++) {
            if (i % 2 == 0) {
                if (cp[i] != 0) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * 使用适当的转换流将所提供的内容解码为字符串。
     */
    @Override
    public final String decode(byte[] raw) {
        final byte[] r = isPaddedWide(raw) ? extractOddBytes(raw) : raw;
        return TextEncoding.forName("gb2312").decodeBytes(r);
    }
}
