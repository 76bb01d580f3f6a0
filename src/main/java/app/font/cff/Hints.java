package app.font.cff;

import java.util.BitSet;

/**
 * Tells which entries of a subroutine INDEX a subset keeps; the others are written as a bare
 * return.
 */
public class Hints {
	private final BitSet copied = new BitSet();

	public Hints(int[] copiedIndexes) {
		for (int index : copiedIndexes) {
			this.copied.set(index);
		}
	}

	public boolean isCopied(int index) {
		return this.copied.get(index);
	}
}
