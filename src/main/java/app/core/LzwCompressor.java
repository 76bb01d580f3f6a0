/*
 * LZW-compresses bytes into variable-width codes through LzwBlockWriter, starting with a clear
 * code at 9 bits. write greedily extends the current prefix while the dictionary knows
 * prefix-plus-byte, and otherwise emits the prefix and adds a new entry. finish emits the last
 * prefix and the end code, then flushes.
 */
package app.core;

public final class LzwCompressor {
    LzwBlockWriter bitWriter;
    LzwDictionary dictionary;
    int initCodeSize;
    int clearCode;
    int codeBits;
    int maxCode;
    int endCode;

    short prefixCode;
    boolean earlyChange;

    public LzwCompressor(ByteSink2 s) {
        this.bitWriter = new LzwBlockWriter(s, false);
        this.initCodeSize = 8;
        this.earlyChange = true;
        this.clearCode = 1 << 8;
        this.codeBits = 8 + 1;
        this.maxCode = (1 << this.codeBits) - 1;
        // Early change: widths switch one code sooner, so at 9 bits the limit is 510, not 511.
        this.maxCode -= 1;
        this.endCode = this.clearCode + 1;
        this.prefixCode = (short) -1;
        this.dictionary = new LzwDictionary();
        this.dictionary.reset(8);
        this.bitWriter.writeBits(this.clearCode, this.codeBits);
    }

    public final void finish() {
        if (this.prefixCode != -1) {
            this.bitWriter.writeBits(this.prefixCode, this.codeBits);
            // The decoder adds an entry for this code before it reads the end code.
            if (this.dictionary.nextCode > this.maxCode && this.codeBits < 12) {
                this.codeBits += 1;
            }
        }
        // The end code 257 is written at the width the decoder expects after its last addition.
        this.bitWriter.writeBits(this.endCode, this.codeBits);
        this.bitWriter.flush();
    }

    public final void write(byte[] pixs, int startpos, int length) {
        int end = startpos + length;
        for (int i = startpos; i < end; i++) {
            byte b = pixs[i];
            short code = this.dictionary.find(this.prefixCode, b);
            if (code != -1) {
                this.prefixCode = code;
            } else {
                this.bitWriter.writeBits(this.prefixCode, this.codeBits);
                int curcode = this.dictionary.add(this.prefixCode, (byte) b);
                // Adding code 511 at 9 bits widens to 10 bits with limit 1022. At 12 bits a clear
                // code is sent instead, and the dictionary and width start over.
                if (curcode > this.maxCode) {
                    if (this.codeBits == 12) {
                        this.bitWriter.writeBits(this.clearCode, this.codeBits);
                        this.dictionary.reset(this.initCodeSize);
                        this.codeBits = this.initCodeSize + 1;
                    } else {
                        this.codeBits += 1;
                    }
                    this.maxCode = (1 << this.codeBits) - 1;
                    if (this.earlyChange) {
                        this.maxCode -= 1;
                    }

                }
                // The byte that failed to match begins the next prefix.
                this.prefixCode = (short) (b & 0xff);
            }
        }
    }
}
