/*
 * Holds a label and bit mask for a PivotField; copyFrom copies the label and mask but keeps the
 * owner.
 */
package app.layout;

class BitCounter {
	String label;
	PivotField owner;
	int bits;

	BitCounter(PivotField pivotField) {
		this.owner = pivotField;
		this.bits = 1;
	}

	short bitCount() {
		int value = this.bits;
		if (value == 1) {
			return (short) 1;
		}
		if (value == 0) {
			return (short) 0;
		}
		// number of set bits in the low 16 bits
		int count = 0;
		// Example: bits 11 (binary 1011) adds 1, 1, 0, 1 over the loop, giving 3.
		for (int bit = 0; bit < 16; bit++) {
			count += ((this.bits & 0xffff) >> bit) & 1;
		}
		return (short) count;
	}

	void copyFrom(BitCounter bitCounter) {
		this.label = bitCounter.label;
		this.bits = bitCounter.bits;
	}
}
