/*
 * Maps between 64 ASCII characters and their positions 0 to 63 in both directions: the constructor
 * builds a 128-entry reverse table, charAt goes from a position to a byte, and indexOf and
 * isValidChar look characters up in that table.
 */
package app.core;

import java.util.Arrays;

final class Base64Alphabet {
	private final char[] alphabet;
	private final int[] reverseIndex;

	Base64Alphabet(String chars) {
		this.alphabet = chars.toCharArray();
		if(chars.length() != 64) {
			throw new IllegalArgumentException("alphabet has incorrect length (should be 64, not " + chars.length() + ")");
		} else {
			this.reverseIndex = new int[128];
			// Codes that are not in the alphabet stay -1, which indexOf and isValidChar treat as
			// absent; a repeated character keeps its last position.
			Arrays.fill(this.reverseIndex, -1);

			for(int index = 0; index < this.alphabet.length; ++index) {
				char c = this.alphabet[index];
				if(c >= 128) {
					throw new IllegalArgumentException("invalid character in alphabet: " + c);
				}

				this.reverseIndex[c] = index;
			}

		}
	}

	final int indexOf(byte value) {
		int index;
		if(value < 128 && value >= 0) {
			index = this.reverseIndex[value];
		} else {
			index = -1;
		}

		return index;
	}

	final byte charAt(int index) {
		return (byte)(this.alphabet[index]);
	}

	final boolean isValidChar(char c) {
		if(c < 128 && c >= 0 && this.reverseIndex[c] >= 0) {
			return true;
		} else {
			return false;
		}
	}
}
