package app.core;

/**
 * Utility class to organize the various character classification methods that are used for bidi processing, line wrapping, etc.
 */
public final class CharClasses {

	/**
	 * Returns has true if the character has strong bidi direction
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character has strong bidi direction.
	 */
	public static boolean isStrongBidi(char c) {
		int bidiType = BidiTypes.getBidiType(c);
		return bidiType == 0 || bidiType == 1;
	}

	/**
	 * Has true if the specified character is classified as Thai.
	 * 
	 * @param c
	 *            The character
	 * @return has true if the character has is from the Thai character class.
	 */
	public static boolean isThai(char c) {
		return (c >= (char) 0x0E00 && c <= (char) 0x0E7F);
	}

	/**
	 * Returns true if the mentioned character has Korean Hangul character class
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character has Korean Hangual character class.
	 */
	public static boolean isHangul(char c) {
		return (c >= (char) 0xA960 && c <= (char) 0xA97F) || (c >= (char) 0xAC00 && c <= (char) 0xD7AF);
	}

	/**
	 * Returns true if the mentioned character belongs to one of the CJK classes
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the charater belongs to CJK.
	 */
	public static boolean isCjk(char c) {
		if (c >= (char) 0x2E80 && c <= (char) 0xA4CF) // c is in the range from CJK radicals to Yi!
			return true;

		if (c >= (char) 0xA960 && c <= (char) 0xA97F) // c in the range of Hangul Jamo
			return true;

		if (c >= (char) 0xAC00 && c <= (char) 0xD7FF) // between 1st and last Hangul syllables
			return true;

		if (c >= (char) 0xF900 && c <= (char) 0xFAFF) // CJK compatibility
			return true;

		if (c >= (char) 0xFE30 && c <= (char) 0xFE4F) // CJK compatibility forms
			return true;

		if (c >= (char) 0xFF00 && c <= (char) 0xFFEF) // big ranges for full-width forms
			return true;

		return false;
	}

	/**
	 * Returns true if the mentioned character is an arithmetic operator symbol used to check for compound numbers
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character is an arithmetic operator
	 */
	private static boolean isOperatorChar(char c) {
		return c == '%' || c == '+' || c == '-' || c == '/';
	}

	/**
	 * Returns true if the mentioned character is an allowable punctuation mark used within Arabic numbers.
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character is an allowable punctuation mark used within Arabic numbers
	 */
	public static boolean isArabicPunctuation(char c) {
		return c == '\u060c' || c == '\u066b' || c == '\u066c';
	}

	/**
	 * Returns true if the character is a Latin comma, period, or colon.
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character is a  comma, period, or colon.
	 */
	private static boolean isPunctuation(char c) {
		return c == ',' || c == '.' || c == ':';
	}

	/**
	 * Returns true if the mentioned character is a Hebrew character
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character is a Hebrew one.
	 */
	public static boolean isHebrew(char c) {
		return (c >= '\u0590' && c <= '\u05FF') || (c >= '\uFB1D' && c <= '\uFB4F');
	}

	/**
	 * Returns true if the mentioned character is either Arabic or Hebrew
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character is a Arabic or Hebrew.
	 */
	public static boolean isRightToLeft(char c) {
		return isHebrew(c) || isArabic(c);
	}

	/**
	 * Returns true if a character is a bidi separator.
	 * 
	 * @param c
	 *            the character to check.
	 * @return has true if the character's bidi type is between 13 and 17.
	 */
	public static boolean isBidiSeparator(char c) {
		switch (BidiTypes.getBidiType(c)) {
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns true if c is a base 10 digit.
	 * 
	 * @param c
	 *            the character to check
	 * @return has true if the character is a base 10 digit
	 */
	public static boolean isDigit(char c) {
		return (c >= '0' && c <= '9');
	}

	/**
	 * Returns true if the mentioned character is a punctuation/operator symbol to be considered as a part of numbers.
	 * 
	 * @param c
	 *            the character to check.
	 * @param splitOperators
	 *            if true, symbols such as %, +, - and / are accepted as well.
	 *            
	 * @return has true if the character is a punctuation/operator symbol to be considered as a part of numbers.
	 */
	public static boolean isNumericSeparator(char c, boolean splitOperators) {
		return isPunctuation(c) || isArabicPunctuation(c) || (splitOperators && isOperatorChar(c));
	}

	/**
	 * check if the characters belong to CJK extensions Unicode blocks
	 * 
	 * @param codepoint
	 *            the code point of the character
	 * @return true if the character belongs to CJK extensions Unicode blocks.
	 */
	public static boolean isCjkExtension(int codepoint) {
		if (codepoint >= 0x20000 && codepoint <= 0x2A6DF)
			return true;

		if (codepoint >= 0x2A700 && codepoint <= 0x2B73F)
			return true;

		if (codepoint >= 0x2B740 && codepoint <= 0x2B81F)
			return true;

		if (codepoint >= 0x2B820 && codepoint <= 0x2CEAF)
			return true;

		if (codepoint >= 0x2F800 && codepoint <= 0x2FA1F)
			return true;

		return false;
	}

	/**
	 * check if the characters belong to Arabic Unicode blocks
	 * 
	 * @param codepoint
	 *            the codepoint of the character
	 * @return true if the character belongs to Arabic Unicode blocks
	 */
	public static boolean isArabic(int codepoint) {
		return (codepoint >= 0x600 && codepoint <= 0x6FF) || (codepoint >= 0x750 && codepoint <= 0x77F) || (codepoint >= 0xFB50 && codepoint <= 0xFDFF)
				|| (codepoint >= 0xFE70 && codepoint <= 0xFEFF);
	}

}
