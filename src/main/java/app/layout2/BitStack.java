/*
 * Packs a stack of small values into one int at two bits per entry. Each value is stored plus one,
 * so an int of 0 means the stack is empty; push puts the new entry in the lowest bits and pop
 * shifts it back out.
 */
package app.layout2;

final class BitStack {
	private int bits;

	private int decodeTop() {
		return ((this.bits & 3) >> 0) - 1;
	}

	final int pop() {
		if(this.bits == 0)
			throw new IllegalStateException("The stack is empty.");

		int top  = this.decodeTop();
		this.bits >>= 2;
		return top;
	}

	final void push(int value) {
		if((this.bits >> 31) != 0)
			throw new IllegalStateException("The stack is full.");
		value = ((value & 3) + 1); // Keep the low two bits and store the value plus one.
		// Only values whose low two bits are 0, 1 or 2 fit: push(2) stores 3, while push(3) or
		// push(-1) gives 4 and throws.
		if(value > 3)
			throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: reflowState");
		this.bits <<= 2;
		this.bits = (this.bits | value);
	}

	final boolean isAllFull() {
		int bits = this.bits;
		while(bits != 0) {
			if(2 != (bits & 3))
				return false;
			bits >>= 2;
		}
		// True only for a non-empty stack in which every entry was pushed with low bits 1.
		return this.bits != 0;
	}
}
