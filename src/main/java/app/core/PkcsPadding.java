/*
 * Fills the rest of a block with one repeated byte, either 0x00 or 0xFF, and on removal counts the
 * trailing run of that byte. init ignores its random source because the pad byte depends only on
 * the data.
 */
package app.core;

import java.security.SecureRandom;

public final class PkcsPadding implements Padding {

    @Override
    public final void init(SecureRandom random) {}

    @Override
    public final int addPadding(byte[] in, int inOff) {
        // Returns the number of pad bytes written; for example, a 16-byte block with inOff 10 gets
        // 6.
        int newpos = in.length - inOff;
        final byte code;
        // The pad byte is the inverse of the lowest bit of the last data byte.
        if (inOff > 0) {
            code = (byte) (((in[inOff - 1] & 1) != 0) ? 0 : 0xff);
        } else {
            code = (byte) (((in[in.length - 1] & 1) != 0) ? 0 : 0xff);
        }
        while (inOff < in.length) {
            in[inOff] = code;
            inOff++;
        }
        return newpos;
    }

    @Override
    public final int padCount(byte[] in) {
        // addPadding chose the pad byte so its low bit differs from the last data byte's, so the
        // run stops at the data. Example: data ending in 0x01 followed by three 0x00 bytes gives
        // 3.
        byte code = in[in.length - 1];
        int index = in.length - 1;
        while (index > 0 && in[index - 1] == code) {
            index--;
        }
        return in.length - index;
    }

}
