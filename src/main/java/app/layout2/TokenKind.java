/*
 * Classifies integer codes by bit fields. A code is tagged when its bits under mask 57344 equal
 * 16384; only tagged codes get a class, taken from bits 0xE0, or a level other than 0. The level
 * tests mask codes with 248 and compare them with fixed reference codes.
 */
package app.layout2;

final class TokenKind {
	static boolean isClassOne(int code) {
		if (!isTagged(code)) {
			return false;
		}
		return (code & 0xE0) == 32;
	}

	static boolean isClassTwo(int code) {
		if (!isTagged(code)) {
			return false;
		}
		return (code & 0xE0) == 64;
	}

	static boolean isClassThree(int code) {
		if (!isTagged(code)) {
			return false;
		}
		return (code & 0xE0) == 96;
	}

	static boolean isClassFour(int code) {
		if (!isTagged(code)) {
			return false;
		}
		return (code & 0xE0) == 128;
	}

	/**
	 * Unlike isTagged, this needs those bits to equal 8192.
	 */
	static boolean isLeadingBitSet(int code) {
		return 8192 == (code & 57344);
	}

	static boolean isHighOffset(int code) {
		if (!isLeadingBitSet(code)) {
			return false;
		}
		return (code & 255) >= 16;
	}

	static boolean isClassZero(int code) {
		if (!isTagged(code)) {
			return false;
		}
		return (code & 0xE0) == 0;
	}

	static boolean isTagged(int code) {
		return 16384 == (code & 57344);
	}

	// Masks the low three bits of a group-two code; other codes rank as 0.
	private static int levelOf(int code) {
		if (isTagged(code)) {
			return code & 248;
		}
		return 0;
	}

	/**
	 * levelOf(16417) is 32 (16417 & 248), so this is true for tagged codes that mask below 32 and
	 * for every untagged code.
	 */
	static boolean isLevelBelowD(int code) {
		return levelOf(code) < levelOf(16417);
	}

	static boolean isLevelAtLeastD(int code) {
		return levelOf(code) >= levelOf(16417);
	}

	/**
	 * The reference codes mask to 72 here, 80 for B, 88 for C and 96 for E.
	 */
	static boolean isLevelAtLeastA(int code) {
		return levelOf(code) >= levelOf(16457);
	}

	static boolean isLevelAtLeastB(int code) {
		return levelOf(code) >= levelOf(16466);
	}

	static boolean isLevelAtLeastC(int code) {
		return levelOf(code) >= levelOf(16475);
	}

	static boolean isLevelAtLeastE(int code) {
		return levelOf(code) >= levelOf(16481);
	}
}
