/*
 * Compresses the bytes of each write call into one self-contained LZW stream on the inner sink,
 * optionally after passing them through a ChainFilter. Codes are packed MSB-first, start at 9 bits
 * and grow to at most 12. An open-addressed hash over (prefix code, byte) finds existing strings.
 */
package app.core;

final class LzwEncoder extends DelegatingByteStream {
	private Buffer2 bitSource;
	/**
	 * Bits fill the buffer from bit 7 down; when bitMask shifts to 0 the byte is written and the
	 * mask restarts at 128.
	 */
	private int bitBuffer;
	private int bitMask;
	private int codeWidth;

	/**
	 * A slot is free when its codeTable entry is -1; at most 3838 entries are added before a
	 * reset, so free slots always remain and probing ends.
	 */
	private int[] codeTable = new int[5021];
	private int[] prefixTable = new int[5021];
	private byte[] suffixTable = new byte[5021];
	private ChainFilter filter;

	
	public LzwEncoder(ByteSink2 inner) {
		super(inner);
	}

	public LzwEncoder(ByteSink2 inner, int filterID, int imgW, int imgH, int imgBitsPerPixel) {
		this(inner);
		
		// A filterID of 1 means the bytes are encoded unfiltered.
		if (filterID != 1) {
			this.filter = new ChainFilter(filterID, imgW, imgH, imgBitsPerPixel);
		} else {
			this.filter = null;
		}
	}
	
	private void writeBit(boolean b) {
		if (b) {
			this.bitBuffer |= this.bitMask;
		}
		this.bitMask = this.bitMask >> 1;
		if (this.bitMask == 0) {
			super.getInner().writeByte((byte) bitBuffer);
			this.bitBuffer = 0;
			this.bitMask = 128;
		}
	}

	/**
	 * Writes the low codeWidth bits from the top down; for example, code 256 at width 9 gives a 1
	 * followed by eight 0s.
	 */
	private void writeCode(int code) {
		int m = 1 << (this.codeWidth - 1);
		while (m != 0) {
			writeBit((code & m) != 0);
			m = m >> 1;
		}
	}

	/**
	 * Pads a partial final byte with zero bits.
	 */
	private void flushBits() {
		if (this.bitMask != 128) {
			super.getInner().writeByte((byte) bitBuffer);
		}
	}

	private int findSlot(int parentCode, int byteVal) {
		int h = parentCode ^ (byteVal << (this.codeWidth - 8));
		int offset;
        if (h == 0) {
        	offset = 1;
        }else {
            offset = 5021 - h;
        }
        // Probing steps back by offset, wrapping below 0, until it finds a matching entry or a
        // free slot.
        while ((this.codeTable[h] != -1) && ((this.prefixTable[h] != parentCode) || (this.suffixTable[h] != (byte) byteVal))) {
            h -= offset;
            if (h < 0) {
                h += 5021;
            }
        }
        return h;
	}

	/**
	 * c is the code of the current prefix; a known (c, k) pair extends it, while an unknown pair
	 * emits c, records the new entry and restarts from k.
	 */
	private void encodeStream() {
        int nextCode = 258;
        int c = this.bitSource.read();
        if (c == -1) {
            c = 257;
        }
        writeCode(256);
        while (true) {
            int k = this.bitSource.read();
            if (k == -1) {
                break;
            }
            int slot = findSlot(c, k);
            // The width is checked before adding an entry; at 12 bits with code 4096 reached, the
            // table is cleared, code 256 is written and the width returns to 9.
            if (nextCode == (1 << this.codeWidth)) {
            	if (this.codeWidth < 12) {
            		this.codeWidth++;
            	}else {
                    clearTable();
                    writeCode(256);
                    this.codeWidth = 9;
                    nextCode = 258;
            	}
            }
            if (this.codeTable[slot] != -1) {
                c = this.codeTable[slot];
            }else {
                this.codeTable[slot] = nextCode;
            	this.prefixTable[slot] = c;
            	this.suffixTable[slot] = (byte) k;
            	writeCode(c);
            	c = k;
                nextCode++;
            }
        }
        if (nextCode == (1 << this.codeWidth) && this.codeWidth < 12) {
            this.codeWidth++;
        }
        writeCode(c);
        // The decoder adds an entry for the last code before it reads the end code.
        if (nextCode + 1 == (1 << this.codeWidth) && this.codeWidth < 12) {
            this.codeWidth++;
        }
        writeCode(257);
        flushBits();
	}
	
	private void clearTable() {
        for (int i = 0; i < this.codeTable.length; i++) {
            this.codeTable[i] = -1;
        }
	}

	private void resetState() {
        this.bitBuffer = 0;
        this.bitMask = 128;
        this.codeWidth = 9;
	}
	
	/**
	 * Each call encodes only its own slice as a complete stream; filtered output is read from
	 * position 0.
	 */
	@Override
	public final void write(byte[] bytes1, int index, int length) {
		if (this.filter != null) {
			Buffer2 buf = new Buffer2(bytes1, index, length);
			this.bitSource = this.filter.apply(buf);
			this.bitSource.seek(0L);
		} else {
			this.bitSource = new Buffer2(bytes1, index, length);
		}
        // State must be reset and the table cleared before encoding, because both are left over
        // from the previous call.
        resetState();
        clearTable();
        encodeStream();
    }

}
