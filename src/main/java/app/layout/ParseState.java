/*
 * Mutable parse state: a text buffer, a comparator, a parent context, three indexes that start at
 * -1, and a packed flag byte with setters for bits 4 and 5 and tests on bit combinations.
 */
package app.layout;

import app.text.codec.ExceptionFormatter;

class ParseState {

	boolean flagA = ExceptionFormatter.isDebug();

	StringBuilder text;
	ValueComparator encoding;
	Context2 parent = null;

	private byte flags = 0;

	int indexA = -1;
	int indexB = -1;
	int indexC = -1;

	ParseState() {
		text = new StringBuilder();
		encoding = AbstractComparator.DEFAULT;
	}

	void setFlagBit4(boolean value) {
		this.flags = value ? (byte) (flags | (1 << 4)) : (byte) (flags & 0xFF & ~(1 << 4));
	}

	// bits 1 and 4 set, bit 5 clear
	boolean isFlagTypeA() {
		// Bits 1, 4 and 5 are masked together, so flags 0x12 return true but 0x32, with bit 5 also
		// set, return false.
		return ((flags & 0xFF) & (1 << 1) | (flags & 0xFF) & (1 << 4) | (flags & 0xFF) & (1 << 5)) == ((1 << 1) | (1 << 4));
	}

	void setFlagBit5(boolean value) {
		this.flags = value ? (byte) (flags | (1 << 5)) : (byte) (flags & 0xFF & ~(1 << 5));
	}

	// bits 2 and 4 set, bit 5 clear
	boolean isFlagTypeB() {
		return ((flags & 0xFF) & (1 << 2) | (flags & 0xFF) & (1 << 4) | (flags & 0xFF) & (1 << 5)) == ((1 << 2) | (1 << 4));
	}

	boolean hasFlagBit5() {
		return ((flags & 0xFF) & (1 << 5)) != 0;
	}

}
