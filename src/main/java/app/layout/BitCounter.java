package app.layout;

class BitCounter {
	String label;
	PivotField owner;
	int bits;

	BitCounter(PivotField pivotField) {
		this.owner = pivotField;
		this.bits = 1;
	}

	/**
	 * Values 1 and 0 return at once. Otherwise only the low 16 bits are counted, so 0x10003 gives
	 * 2.
	 */
	short bitCount() {
		int i = this.bits;
		if (i == 1) {
			return (short) 1;
		}
		if (i == 0) {
			return (short) 0;
		}
		// number of set bits in the low 16 bits
		int i2 = 0;
		for (int i3 = 0; i3 < 16; i3++) {
			i2 += ((this.bits & 0xffff) >> i3) & 1;
		}
		return (short) i2;
	}

	/**
	 * owner is not copied.
	 */
	void copyFrom(BitCounter bitCounter) {
		this.label = bitCounter.label;
		this.bits = bitCounter.bits;
	}
}
