package app.layout;

import app.text.LocaleHolder;
import app.text.codec.DateTimeFormatter;
import app.text.codec.DoubleFormatter;
import app.text.codec.StringUtils;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * Formats doubles through a DecimalFormat built from the rewritten pattern and the locale's
 * separators.
 */
class DecimalFormatter extends AbstractFormatter {

	private NumberFormat numberFormat;

	private final NumberFormat integerFormat = new DecimalFormat("0");
	private final String pattern;
	private final boolean showDecimal;

	private char decimalSeparator = '.';

	/** The number of scaling commas of the pattern (after its last digit placeholder): each divides the value by 1000. */
	private int scaleCommas;

	/** The section of config for pattern (PatternParser's and the digit-slot formatters' form). */
	DecimalFormatter(PatternConfig config, String pattern) {
		this(new ColorValueParser(config, pattern), pattern);
	}

	public DecimalFormatter(ColorValueParser builder, String pattern) {
		super(builder);
		if (pattern == null) {
			pattern = builder.getName();
		}
		char[] inChars = pattern.toCharArray();
		StringBuilder pt = new StringBuilder(inChars.length);
		// Only a non-empty rewrite replaces inChars. pt is then cleared so the token pass can
		// reuse it.
		boolean newPatt = convertPattern(inChars, 0, inChars.length, pt);
		if (newPatt) {
			if (pt.length() > 0) {
				inChars = StringUtils.toCharArray(pt);
				pt.setLength(0);
			}
		}
		showDecimal = this.builder.getDecimalIndex() > -1;
		int start = 0;
		int newStart = 0;
		// A negative return of -(n + 1) marks position n, so -6 resumes at 5. newStart keeps that
		// position so the text after it can be copied unchanged.
		while (start < inChars.length) {
			start = super.parseToken(inChars, start, inChars.length, newStart, pt);
			if (start < 0) {
				start = -start - 1;
				newStart = start;
			}
		}
		// The final pattern is pt plus any tail after the last rewritten position.
		if (newStart > 0) {
			if (newStart < inChars.length) {
				pt.append(inChars, newStart, inChars.length - newStart);
			}
			this.pattern = pt.toString();
		} else if (newPatt) {
			this.pattern = new String(inChars);
		} else {
			this.pattern = pattern;
		}
		// This must run after the pattern is final, because the DecimalFormat is built from it.
		applyLocale(new LocaleSettings(settings.getSpace()));
	}

	private void applyLocale(LocaleSettings settings) {
		final DecimalFormatSymbols dfs = new DecimalFormatSymbols(settings.getCulture().getLocale());
		LocaleDatePattern lnp = settings.getNumberPattern();
		if (lnp.usesThousands()) {
			if (lnp.decimalSeparator != dfs.getDecimalSeparator()) {
				dfs.setDecimalSeparator(lnp.decimalSeparator);
			}
		}
		if (lnp.usesNegative()) {
			if (lnp.groupSeparator != dfs.getGroupingSeparator()) {
				dfs.setGroupingSeparator(lnp.groupSeparator);
			}
		}
		numberFormat = new DecimalFormat(withoutScaling(pattern), dfs);
		// HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.5 with pattern "0" gives "3",
		// not "2".
		numberFormat.setRoundingMode(RoundingMode.HALF_UP);
		if (showDecimal) {
			decimalSeparator = lnp.getDecimalSeparator();
		}
	}

	/**
	 * The pattern without its scaling commas, which DecimalFormat does not know: a ',' outside
	 * quotes that no digit placeholder follows ("#,##0,," shows thousands of thousands) is taken
	 * out and counted in scaleCommas; a grouping ',' (a '#' or '0' follows) stays.
	 */
	private String withoutScaling(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				int next = i + 1;
				while (next < text.length() && text.charAt(next) == ',') {
					next++;
				}
				char after = next < text.length() ? text.charAt(next) : ' ';
				if (after != '#' && after != '0') {
					this.scaleCommas += next - i;
					i = next - 1;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The digit placeholders and the literal text of an integer pattern whose literals stand
	 * between its digits ("000-00-0000", "(###) ###-####"), which DecimalFormat cannot lay out
	 * (it keeps literals before or after the number only): parts holds each literal as a String
	 * and each placeholder as a Character ('0', '#' or '?'). Null for any other pattern: one with a
	 * decimal point, grouping or scaling commas, a percent or an exponent, or no literal between
	 * two placeholders.
	 */
	private static java.util.List<Object> digitSlots(String text) {
		java.util.List<Object> parts = new java.util.ArrayList<Object>();
		StringBuilder literal = new StringBuilder();
		boolean inner = false;
		int slots = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '0':
				case '#':
				case '?':
					if (literal.length() > 0) {
						inner |= slots > 0;
						parts.add(literal.toString());
						literal.setLength(0);
					}
					parts.add(Character.valueOf(c));
					slots++;
					break;
				case '.':
				case ',':
				case '%':
				case 'E':
				case 'e':
				case '/':
					return null;
				case '"':
					while (++i < text.length() && text.charAt(i) != '"') {
						literal.append(text.charAt(i));
					}
					break;
				case '\\':
					if (++i < text.length()) {
						literal.append(text.charAt(i));
					}
					break;
				case '_':
					if (++i < text.length()) {
						literal.append(' ');
					}
					break;
				case '*':
					++i;
					break;
				case '[':
					while (++i < text.length() && text.charAt(i) != ']') {
					}
					break;
				default:
					literal.append(c);
			}
		}
		if (literal.length() > 0) {
			parts.add(literal.toString());
		}
		return inner ? parts : null;
	}

	/**
	 * value laid out in slots (see digitSlots): the rounded digits fill the placeholders from the
	 * right, a placeholder left without a digit shows '0' for '0', a space for '?' and nothing for
	 * '#', digits beyond the placeholders go before the first one, and a minus sign leads.
	 */
	private static String fillSlots(java.util.List<Object> slots, double value) {
		String digits = new java.math.BigDecimal(Math.abs(value)).setScale(0, RoundingMode.HALF_UP).toPlainString();
		if (digits.equals("0")) {
			digits = "";
		}
		int next = digits.length();
		StringBuilder out = new StringBuilder();
		int firstSlot = -1;
		for (int i = 0; i < slots.size(); i++) {
			if (slots.get(i) instanceof Character) {
				firstSlot = i;
				break;
			}
		}
		for (int i = slots.size() - 1; i >= 0; i--) {
			Object part = slots.get(i);
			if (part instanceof String) {
				out.insert(0, (String) part);
				continue;
			}
			char slot = ((Character) part).charValue();
			if (next > 0) {
				next--;
				out.insert(0, digits.charAt(next));
			} else if (slot == '0') {
				out.insert(0, '0');
			} else if (slot == '?') {
				out.insert(0, ' ');
			}
			if (i == firstSlot && next > 0) {
				out.insert(0, digits, 0, next);
				next = 0;
			}
		}
		if (value < 0 && digits.length() > 0) {
			out.insert(0, '-');
		}
		return out.toString();
	}

	@Override
	public void writeFormatted(FormatContext2 context, double value, FormattedValue formattedValue) {
		String retString;
		if (this.scaleCommas > 0) {
			value = value / Math.pow(1000.0, this.scaleCommas);
		}
		java.util.List<Object> slots = digitSlots(this.builder.getName());
		if (slots != null) {
			PaletteCache slotCache = settings.getPalette();
			String slotText = fillSlots(slots, value);
			formattedValue.setText(2, slotCache != null ? slotCache.mapText(slotText) : slotText);
			return;
		}
		// The tiny check runs again after rounding, because rounding can move a value into that
		// range.
		if (DoubleFormatter.isTiny(value)) {
			retString = numberFormat.format(0.0);
		} else {
			value = LocaleHolder.level > 7 ? DoubleFormatter.round(value, builder.getPrecision())
					: Double.parseDouble(DateTimeFormatter.format(value));
			if (DoubleFormatter.isTiny(value)) {
				retString = numberFormat.format(0.0);
			} else {
				retString = numberFormat.format(value);
			}
			if (value < 0) {
				// Drop the minus sign when no non-zero digit is shown.
				if (!retString.equals("") && retString.charAt(0) == '-') {
					// For example, -0.001 with "0.00" gives "-0.00", which becomes "0.00".
					char[] chars = retString.toCharArray();
					boolean flag = true;
					for (char c : chars) {
						if (c >= '1' && c <= '9') {
							flag = false;
							break;
						}
					}
					if (flag) {
						retString = retString.substring(1);
					}
				}
			}
		}
		// A separator is always shown, so "5" becomes "5.". With trimming, only a single trailing
		// zero is removed: "5.0" becomes "5.", but "5.00" is kept.
		if (showDecimal) {
			int decIndex = retString.indexOf(decimalSeparator);
			if (decIndex < 0) {
				retString += decimalSeparator;
			} else {
				if (builder.trimsTrailingZero()) {
					if (decIndex == retString.length() - 2) {
						if (retString.charAt(decIndex + 1) == '0') {
							retString = retString.substring(0, decIndex + 1);
						}
					}
				}
			}
		}
		// "0.5" becomes ".5". If only the separator would remain after the minus sign, the minus
		// is dropped too, so "-0." becomes ".". Without a decimal part, "0" becomes empty.
		if (builder.omitsLeadingZero() && value < 1 && value > -1) {
			if (showDecimal) {
				int index = retString.indexOf(decimalSeparator);
				if (index > 0 && retString.charAt(index - 1) == '0') {
					StringBuilder builder = new StringBuilder(retString);
					builder.deleteCharAt(index - 1);
					if (index == retString.length() - 1 && retString.charAt(0) == '-') {
						builder.deleteCharAt(0);
					}
					retString = builder.toString();
				}
			} else {
				if (retString.equals("0")) {
					retString = "";
				}
			}
		} else {
			if (value >= 1.0E16 || value <= -1.0E16) {
				// Digits past the fifteenth are set to zero, rounding half up
				// into the leading fifteen digits.
				int bitsIndex = 15;
				String maxBits = integerFormat.format(Math.abs(value));
				int dot = -1;
				// dot is where the integer digits of |value| start within retString.
				if ((dot = retString.indexOf(maxBits)) > -1) {
					if (maxBits.length() > bitsIndex) {
						// Only round when the digits occur once in the string.
						if (retString.indexOf(maxBits, dot + 1) < 0) {
							char[] retChars = retString.toCharArray();
							int retMaxBits = dot + maxBits.length();
							int startSetIndex = dot + bitsIndex;
							char startSetChar = retChars[startSetIndex];
							// Below '4', the tail is zeroed. A '0' digit rewrites the tail only
							// when some later digit is non-zero.
							if (startSetChar < '4') {
								if (startSetChar != '0') {
									Arrays.fill(retChars, startSetIndex, retMaxBits, '0');
									retString = new String(retChars);
								} else {
									boolean skipCheck = false;
									for (int i = startSetIndex; i < retMaxBits; i++) {
										if (retChars[i] != '0') {
											skipCheck = true;
											Arrays.fill(retChars, startSetIndex, retMaxBits, '0');
											break;
										}
									}
									if (skipCheck) {
										retString = new String(retChars);
									}
								}
							} else {
								boolean roundUp = false;
								if (startSetChar > '4') {
									roundUp = true;
								} else {
									// Runs of '4' are skipped, and the first other digit decides
									// the rounding: 45 rounds up, 43 does not.
									for (int index = startSetIndex + 1; index < retMaxBits; index++) {
										char ch = retChars[index];
										if (ch != '4') {
											if (ch > '4') {
												roundUp = true;
											}
											break;
										}
									}
								}
								Arrays.fill(retChars, startSetIndex, retMaxBits, '0');
								if (roundUp) {
									// The carry moves left from the fifteenth digit. If all
									// fifteen are 9, a '1' is inserted at dot. For example,
									// sixteen digits of fifteen 9s and a 5 become 1 followed by
									// sixteen 0s.
									for (int index = dot - 1 + bitsIndex; index >= dot; index--) {
										if (retChars[index] < '9') {
											retChars[index] += 1;
											break;
										} else {
											retChars[index] = '0';
											if (index - 1 < dot) {
												char[] newRetChars = new char[retChars.length + 1];
												System.arraycopy(retChars, 0, newRetChars, 0, dot);
												char[] firstDotChar = new char[1];
												firstDotChar[0] = '1';
												System.arraycopy(firstDotChar, 0, newRetChars, dot, firstDotChar.length);
												System.arraycopy(retChars, dot, newRetChars, dot + firstDotChar.length,
														retChars.length - dot);
												retChars = newRetChars;
											}
										}
									}
								}
								retString = new String(retChars);
							}
						}
					}
				}
			}
		}
		// A pattern of optional integer digits shows no digit for a value that rounds to 0, also when
		// literal text stands beside the digit ("$#" -> "$", the accounting zero "-"?? -> "-").
		if (builder.omitsLeadingZero() && !showDecimal && value < 1 && value > -1 && soleZeroDigit(retString) >= 0) {
			int zero = soleZeroDigit(retString);
			retString = retString.substring(0, zero) + retString.substring(zero + 1);
		}
		// The label style cache is applied last, to the fully formatted text.
		PaletteCache cache = settings.getPalette();
		retString = cache != null ? cache.mapText(retString) : retString;
		formattedValue.setText(2, retString);
	}

	/** The index of the only digit of text when that digit is a '0'; -1 otherwise. */
	private static int soleZeroDigit(String text) {
		int found = -1;
		for (int i = 0; i < text.length(); i++) {
			if (Character.isDigit(text.charAt(i))) {
				if (found >= 0 || text.charAt(i) != '0') {
					return -1;
				}
				found = i;
			}
		}
		return found;
	}

	@Override
	public double roundValue(double value) {
		// -0.0 compares equal to 0.0, so both zeros return positive 0.0.
		if (value != 0.0 && value != -0.0) {
			return PowerMath.round(value, builder.getPrecision());
		}
		return 0.0;
	}
}
