/*
 * Compresses 8-bit indexed pixels into GIF image data. encode writes the minimum code size byte,
 * resets the read position and lets encodePixels run LZW over width*height pixels. Codes start one
 * bit wider than the color depth and grow to 12 bits. emitCode packs each code LSB-first into
 * bytes, and appendByte collects those bytes into length-prefixed sub-blocks. When the 4096-entry
 * table fills, a clear code restarts the dictionary.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

final class GifLzwEncoder {
    int maxBits;
    int maxTableSize;
    int clearCode;
    int nextCode;
    int codeSize;
    int maxCode;
    int initCodeSize;
    int endCode;

    private int remaining;
    private int readPos;
    int[] hashKeys;
    int[] hashCodes;
    int hashSize;

    boolean clearFlag;

    int bitBuf;
    int bitCount;
    int[] masks;

    int pendingLen;
    byte[] pendingBuf;

    private int width;

    private int height;
    private byte[] pixels;
    private int colorDepth;

    GifLzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
        this.maxBits = 12;
        this.maxTableSize = 1 << this.maxBits;
        // Open-addressed table: hashKeys holds the packed pixel-and-prefix key of a slot (-1 when
        // empty) and hashCodes the code assigned to it.
        this.hashKeys = new int[5003];
        this.hashCodes = new int[5003];
        this.hashSize = this.hashKeys.length;
        this.nextCode = 0;
        this.clearFlag = false;
        this.bitBuf = 0;
        this.bitCount = 0;
        this.masks = new int[]
                {0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
                        0x001F, 0x003F, 0x007F, 0x00FF,
                        0x01FF, 0x03FF, 0x07FF, 0x0FFF,
                        0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};
        this.pendingBuf = new byte[256];
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // GIF allows no minimum code size below 2, so depths 0 and 1 are raised to 2.
        this.colorDepth = Math.max(2, colorDepth);
    }

    private void clearHash(int nhsize) {
        for (int i = 0; i < nhsize; ++i) {
            this.hashKeys[i] = -1;
        }
    }

    private void flushPending(OutputStream outs) throws IOException {
        if (this.pendingLen > 0) {
            outs.write(this.pendingLen);
            outs.write(this.pendingBuf, 0, this.pendingLen);
            this.pendingLen = 0;
        }
    }

    private void clearTable(OutputStream outs) throws IOException {
        clearHash(this.hashSize);
        this.nextCode = this.clearCode + 2;
        this.clearFlag = true;
        emitCode(this.clearCode, outs);
    }

    private void emitCode(int code, OutputStream outs) throws IOException {
        // Keeps only the bitCount bits still waiting and appends the new code above them.
        this.bitBuf &= this.masks[this.bitCount];
        if (this.bitCount > 0) {
            this.bitBuf |= code << this.bitCount;
        } else {
            this.bitBuf = code;
        }
        this.bitCount += this.codeSize;
        while (this.bitCount >= 8) {
            appendByte((byte) (this.bitBuf & 0xFF), outs);
            this.bitBuf >>= 8;
            this.bitCount -= 8;
        }

        // Checked after the code is written, so a clear code still goes out at the old width
        // before the width resets.
        if (this.nextCode > this.maxCode || this.clearFlag) {
            if (this.clearFlag) {
                this.codeSize = this.initCodeSize;
                this.maxCode = (1 << this.codeSize) - 1;
                this.clearFlag = false;
            } else {
                this.codeSize += 1;
                // At 12 bits maxCode becomes 4096, which nextCode never exceeds, so the width
                // stops growing.
                this.maxCode = this.codeSize == this.maxBits ? this.maxTableSize : (1 << this.codeSize) - 1;
            }
        }
        // After the end code, the partly filled last byte and the open sub-block are flushed.
        if (code == this.endCode) {
            while (this.bitCount > 0) {
                appendByte((byte) (this.bitBuf & 0xFF), outs);
                this.bitBuf >>= 8;
                this.bitCount -= 8;
            }
            flushPending(outs);
        }
    }

    private void appendByte(byte value, OutputStream outs) throws IOException {
        this.pendingBuf[this.pendingLen++] = value;
        // Sub-blocks are flushed at 254 bytes, each written with its length byte first.
        if (this.pendingLen >= 254) {
            flushPending(outs);
        }
    }

    private void encodePixels(int initCodeSize2, OutputStream outs) throws IOException {
        int ent;
        int fcode;
        int i;
        int hshift;
        int disp;
        int hsizeReg;
        this.initCodeSize = initCodeSize2;
        this.clearFlag = false;
        this.codeSize = this.initCodeSize;
        this.maxCode = (1 << this.codeSize) - 1;
        // For color depth 8 this gives codeSize 9, clear code 256, end code 257 and first free
        // code 258.
        this.clearCode = 1 << (this.initCodeSize - 1);
        this.endCode = this.clearCode + 1;
        this.nextCode = this.clearCode + 2;
        this.pendingLen = 0;
        ent = nextPixel();
        hshift = 0;
        for (fcode = this.hashSize; fcode < 65536; fcode *= 2) {
            hshift += 1;
        }
        // With hashSize 5003 the loop runs four times (5003 to 40024), so hshift is 4. The slot (c
        // << 4) ^ ent then stays within 0 to 4095, below 5003.
        hshift = 8 - hshift;
        hsizeReg = this.hashSize;
        clearHash(hsizeReg);
        emitCode(this.clearCode, outs);
        label1: while (true) {
            int c = nextPixel();
            if (c == -1) {
                break;
            }
            // Packs the next pixel above the 12-bit current prefix code so that every
            // string-plus-pixel pair gets its own key.
            fcode = (c << this.maxBits) + ent;
            i = (c << hshift) ^ ent;
            if (this.hashKeys[i] == fcode) {
                ent = this.hashCodes[i];
                continue;
            } else if (this.hashKeys[i] >= 0) {
                // secondary probe
                disp = hsizeReg - i;
                if (i == 0) {
                    disp = 1;
                }
                do {
                    if ((i -= disp) < 0) {
                        i += hsizeReg;
                    }

                    if (this.hashKeys[i] == fcode) {
                        ent = this.hashCodes[i];
                        continue label1;
                    }
                } while (this.hashKeys[i] >= 0);
            }
            emitCode(ent, outs);
            ent = c;
            // The unmatched pair is entered at the empty slot found by the probe. Once 4096 codes
            // exist, the table is cleared instead.
            if (this.nextCode < this.maxTableSize) {
                this.hashCodes[i] = this.nextCode++;
                this.hashKeys[i] = fcode;
            } else {
                clearTable(outs);
            }
        }
// Output the final code.

        emitCode(ent, outs);
        emitCode(this.endCode, outs);
    }

    private int nextPixel() {
        if (this.remaining == 0) {
            return -1;
        }
        --this.remaining;
        // Masks to 0-255 so palette indices above 127 are not negative.
        int pix = this.pixels[this.readPos++];
        return pix & 0xff;
    }

    final void encode(OutputStream os) throws IOException {
        os.write(this.colorDepth);
        this.remaining = this.width * this.height; // reset navigation variables
        this.readPos = 0;
        encodePixels(this.colorDepth + 1, os); // encode the pixels
        os.write(0); // write block terminator
    }
}
