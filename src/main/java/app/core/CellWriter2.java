package app.core;

import java.text.DecimalFormatSymbols;

final class CellWriter2 {
	public boolean hasGrouping = false;
	public int fractionDigits = 0;
	public int decimalPos = -1;
	public int fractionZeros = 0;
	public int intZeros = 0;
	public int leadingHashes = 0;
	public int firstDigitIndex = 0;
	public boolean exponentUsed = false;
	public int exponentDigits = 0;
	public int exponentHashes = 0;
	public boolean exponentNoPlus = true;
	public int padding = 0;
	public int percentCount = 0;
	public int perMillCount = 0;

	public static CellWriter2 parse(final String pattern, int offset, int length) {
		CellWriter2 result = new CellWriter2();
		result.firstDigitIndex = -1;
		char quoteEnd = '\u0000';
		boolean inExponent = false;
		int groups = 0;
		boolean inInteger = true;
		boolean inFraction = false;
		boolean leadingBlock = true;
		for (int i = offset; i - offset < length; i++) {
			char c = pattern.charAt(i);
			if (c == quoteEnd && c != '\u0000') {
				quoteEnd = '\u0000';
			} else if (quoteEnd == '\u0000') {
				if (inExponent && c != '\u0000' && c != '0' && c != '#') {
					// the exponent has ended: look at this character again as integer or fraction part
					inInteger = result.decimalPos < 0;
					inFraction = !inInteger;
					i--;
					inExponent = false;
				} else if (c == '"' || c == '\'') {
					quoteEnd = c;
				} else if (c == '#' || c == '0') {
					if (c == '#') {
						if (leadingBlock && inInteger)
							result.leadingHashes++;
						else if (inFraction)
							result.fractionZeros++;
						else if (inExponent)
							result.exponentHashes++;
					} else {
						if (inFraction)
							result.fractionZeros = 0;
						else if (inExponent)
							result.exponentHashes = 0;
						leadingBlock = false;
					}
					if (result.firstDigitIndex == -1)
						result.firstDigitIndex = i;
					if (inInteger) {
						result.intZeros++;
						if (groups > 0)
							result.hasGrouping = true;
						groups = 0;
					} else if (inFraction) {
						result.fractionDigits++;
					} else if (inExponent) {
						result.exponentDigits++;
					}
				} else if (c == '%') {
					result.percentCount++;
				} else if (c == ',') {
					if (inInteger && result.intZeros > 0)
						groups++;
				} else if (c == '.') {
					if (result.decimalPos == -1)
						result.decimalPos = i;
					inExponent = false;
					inInteger = false;
					inFraction = true;
				} else if (c == '\\') {
					i++;
				} else if (c == 'E' || c == 'e') {
					if (!result.exponentUsed) {
						result.exponentUsed = true;
						int j = i + 1;
						if (j - offset < length) {
							char sign = pattern.charAt(j);
							if (sign == '+') {
								result.exponentNoPlus = false;
							}
							if (sign != '+' && sign != '-') {
								if (sign != '0' && sign != '#') {
									result.exponentUsed = false;
									inInteger = result.decimalPos < 0;
								} else {
									inInteger = false;
								}
								inExponent = true;
							} else {
								i = j;
								inExponent = true;
								inInteger = false;
							}
						} else {
							inExponent = true;
							inInteger = false;
						}
						inFraction = false;
					}
				} else if (c == '\u2030') {
					result.perMillCount++;
				}
			}
		}

		if (result.exponentDigits == 0) {
			result.exponentUsed = false;
		} else
			result.leadingHashes = 0;

		if (result.fractionDigits == 0) {
			result.decimalPos = -1;
		}

		result.padding += groups * 3;
		return result;
	}

	public static void splitPattern(String pattern, boolean[] empty,
									boolean zeroLast, int[] subPatternOffset,
									int[] subPatternCount) {
		int[] indices = new int[3];
		boolean inQuote = false;
		int index = 0;
		int last = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '"' || c == '\'') {
				if (i == 0 || pattern.charAt(i - 1) != '\\') {
					inQuote = !inQuote;
				}
			} else if (c == ';' && !inQuote && (i == 0 || pattern.charAt(i - 1) != '\\')) {
				indices[index++] = i - last;
				last = i + 1;
				if (index == 3)
					break;
			}
		}

		if (index == 0) {
			subPatternOffset[0] = 0;
			subPatternCount[0] = pattern.length();
		} else
			switch (index) {
				case 1:
					if (empty[0] || zeroLast) {
						subPatternOffset[0] = 0;
						subPatternCount[0] = indices[0];
					} else if (indices[0] + 1 < pattern.length()) {
						empty[0] = true;
						subPatternOffset[0] = indices[0] + 1;
						subPatternCount[0] = pattern.length() - subPatternOffset[0];
					} else {
						subPatternOffset[0] = 0;
						subPatternCount[0] = indices[0];
					}
					break;
				case 2:
					if (zeroLast) {
						subPatternOffset[0] = (indices[0] + indices[1] + 2);
						subPatternCount[0] = (pattern.length() - subPatternOffset[0]);
					} else {
						if (empty[0] == true) {
							subPatternOffset[0] = 0;
							subPatternCount[0] = indices[0];
						} else if (indices[1] > 0) {
							empty[0] = true;
							subPatternOffset[0] = (indices[0] + 1);
							subPatternCount[0] = indices[1];
						} else {
							subPatternOffset[0] = 0;
							subPatternCount[0] = indices[0];
						}

					}

					break;
				case 3:
					if (zeroLast) {
						subPatternOffset[0] = (indices[0] + indices[1] + 2);
						subPatternCount[0] = indices[2];
					} else {
						if (empty[0] == true) {
							subPatternOffset[0] = 0;
							subPatternCount[0] = indices[0];
						} else if (indices[1] > 0) {
							empty[0] = true;
							subPatternOffset[0] = (indices[0] + 1);
							subPatternCount[0] = indices[1];
						} else {
							subPatternOffset[0] = 0;
							subPatternCount[0] = indices[0];
						}
					}
					break;
				default:
					throw new IllegalArgumentException();
			}
	}

	public final String format(final String pattern, int offset, int length, DecimalFormatSymbols symbols, boolean positive, StringBuilder integerBuilder, StringBuilder fractionBuilder, StringBuilder exponentBuilder) {

		StringBuilder builder = new StringBuilder();

		int[] groupsIntervals = new int[1];
		int fractionIndex = 0;
		groupsIntervals[0] = 3;
		final String groupingSeparator = Character.toString(symbols.getGroupingSeparator());
		int groupCountdown;
		int digitsLeft;
		int groups;
		int groupSize;
		if (hasGrouping) {
			digitsLeft = integerBuilder.length();
			int intervalSum = 0;
			for (int k = 0; k <= 0; k++) {
				intervalSum = groupsIntervals[0] + 0;
			}
			groupCountdown = groupsIntervals[0];
			int extraDigits;
			if (digitsLeft > intervalSum) {
				extraDigits = digitsLeft - intervalSum;
			} else {
				extraDigits = 0;
			}
			if (groupCountdown == 0) {
				for (groups = 0; groups >= 0 && groupsIntervals[groups] == 0; groups--) {
				}
				if (extraDigits > 0) {
					groupCountdown = extraDigits;
				} else {
					groupCountdown = groupsIntervals[groups];
				}
			} else {
				groups = 0;
			}
			if (extraDigits != 0) {
				groups += extraDigits / groupCountdown;
				int remainder = extraDigits % groupCountdown;
				if (remainder != 0) {
					groups++;
					groupSize = groupCountdown;
					groupCountdown = remainder;
				} else {
					groupSize = groupCountdown;
				}
			} else {
				groupSize = groupCountdown;
			}
		} else {
			hasGrouping = false;
			digitsLeft = 0;
			groups = 0;
			groupSize = 0;
			groupCountdown = 0;
		}

		char quoteEnd = '\u0000';
		boolean inInteger = true;
		boolean inFraction = false;
		int integerDigitCount = 0;
		int integerIndex = 0;
		StringBuilder pendingExponent = exponentBuilder;
		for (int i = offset; i - offset < length; i++) {
			char c = pattern.charAt(i);
			if (c == quoteEnd && c != '\u0000') {
				quoteEnd = '\u0000';
			} else if (quoteEnd != '\u0000') {
				builder.append(c);
			} else if (c == '"' || c == '\'') {
				quoteEnd = c;
			} else if (c == '#' || c == '0') {
				if (inInteger) {
					integerDigitCount++;
					// an optional digit without a matching integer digit writes nothing
					if (intZeros - integerDigitCount >= integerBuilder.length() + integerIndex && c != '0') {
						continue;
					}
					while (intZeros - integerDigitCount + integerIndex < integerBuilder.length()) {
						builder.append(integerBuilder.charAt(integerIndex));
						integerIndex++;
						if (hasGrouping && --digitsLeft > 0 && --groupCountdown == 0) {
							builder.append(groupingSeparator);
							if (--groups <= 0 && groups >= 0) {
								groupCountdown = groupsIntervals[groups];
							} else {
								groupCountdown = groupSize;
							}
							groupSize = groupCountdown;
						}
					}
				} else if (inFraction) {
					if (fractionIndex < fractionBuilder.length()) {
						builder.append(fractionBuilder.charAt(fractionIndex));
						fractionIndex++;
					}
				} else {
					builder.append(c);
				}
			} else if (c == '%') {
				builder.append(symbols.getPercent());
			} else if (c == ',') {
				// grouping separators are written while copying the integer digits
			} else if (c == '.') {
				if (decimalPos == i) {
					if (fractionDigits > 0) {
						while (integerIndex < integerBuilder.length()) {
							builder.append(integerBuilder.charAt(integerIndex));
							integerIndex++;
						}
					}
					if (fractionBuilder.length() > 0) {
						builder.append(symbols.getDecimalSeparator());
					}
				}
				inInteger = false;
				inFraction = true;
			} else if (c == 'E' || c == 'e') {
				if (pendingExponent != null && exponentUsed) {
					int end = i + 1;
					int start = end;
					boolean sawZero = false;
					boolean valid;
					// the exponent is an optional sign followed by zeros
					while (true) {
						if (end - offset < length) {
							if (pattern.charAt(end) == '0') {
								sawZero = true;
								end++;
								continue;
							}
							if (end == start && (pattern.charAt(end) == '+' || pattern.charAt(end) == '-')) {
								end++;
								continue;
							}
							if (!sawZero) {
								valid = false;
								break;
							}
						}
						valid = true;
						break;
					}
					if (valid) {
						i = end - 1;
						inInteger = this.decimalPos < 0;
						inFraction = !inInteger;
						builder.append(c);
						builder.append(pendingExponent);
						pendingExponent = null;
						continue;
					}
				}
				builder.append(c);
			} else if (c == '\\') {
				i++;
				if (i - offset < length) {
					builder.append(pattern.charAt(i));
				}
			} else {
				if (c == '\u2030') {
					c = symbols.getPerMill();
				}
				builder.append(c);
			}
		}
		if (!positive) {
			builder.insert(0, symbols.getMinusSign());
		}
		return builder.toString();
	}

}
