/*
 * Formats numbers into characters that fit a width, choosing plain decimals, rounded leading-zero
 * fractions or E notation. evaluate lets the base parser run first and dispatches by type code on
 * status 7. formatNumber strips the sign, evaluates the optional operands on the magnitude and
 * takes the width from the context's formatter or the default settings. It gets digits from the
 * custom Logger2 format or formatGeneral, then places the operand text around them with any minus
 * sign first.
 */
package app.layout;

import app.core.MathUtil;

import app.text.codec.StringUtils;

class NumberFormatField extends BasePatternParser {

	/**
	 * Created only when the unit has flag bits set; when present it replaces the width-driven
	 * formatGeneral path entirely.
	 */
	private Logger2 customFormat;

	private TokenPart leftOperand;
	private TokenPart rightOperand;
	/**
	 * Set when any operand is given. The flagged fields mark a type 3 operand that reports a sign,
	 * which turns any negative input into an error.
	 */
	private boolean hasOperands;
	private boolean leftFlagged;
	private boolean rightFlagged;

	// Per precision: values at or above the limit no longer fit in plain notation.
	private static final double[] ROUND_LIMITS =
		new double[] {
			0.95, 9.5, 99.5, 999.5, 9999.5, 99999.5, 999999.5, 9999999.5, 99999999.5,
			999999999.5, 9999999999.5, 99999999999.5, 999999999999.5, 9999999999999.5,
			99999999999999.5, 999999999999999.5, 1e16};

	private char decimalSeparator;

	NumberFormatField(
		PatternConfig unit,
		BasePatternParser left,
		BasePatternParser right) {
		super(unit);

		initDecimalSeparator(PaletteSource.getDefault());

		leftOperand = left;
		rightOperand = right;
		hasOperands = false;
		leftFlagged = false;
		rightFlagged = false;
		if (left != null) {
			hasOperands = true;
			if (left.getType() == 3
				&& ((DatePatternParser) left).hasSign())
				leftFlagged = true;
		}
		if (right != null) {
			hasOperands = true;
			if (right.getType() == 3
				&& ((DatePatternParser) right).hasSign())
				rightFlagged = true;
		}

		if (unit.getFlagBits() > 0) {
			customFormat = new Logger2(unit);
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public FormattedValue evaluate(FormatContext2 ctx, int type, Object value) {
		FormattedValue r = super.evaluate(ctx, type, value);
		// Any status other than 7 from the base evaluation is returned unchanged; only status 7
		// gets type-specific formatting.
		if (r.getStatus() != 7)
			return r;
		switch (type) {
			case 3 : // boolean
				writeBool(ctx, (Boolean) value, r);
				break;
			case 14 : // double
				formatNumber(ctx, (Double) value, r);
				break;
			case 9 : // integer
				formatNumber(ctx, (Integer) value, r);
				break;
			case 16 : // cell reference
				formatNumber(ctx, toDouble((CalendarDate) value), r);
				break;
			default :
				writeValue(value, type, r);
		}
		return r;
	}

	private void formatNumber(FormatContext2 ctx, double value, FormattedValue r) {
		boolean negative = false;
		// From here on value is the magnitude; the sign comes back as a leading '-' once the
		// digits are assembled.
		if (value < 0) {
			negative = true;
			value = -value;
		}
		FormattedValue left = null;
		FormattedValue right = null;
		if (hasOperands) {
			if (negative && (leftFlagged || rightFlagged)) {
				r.setError(ctx.getErrorValue());
				return;
			}
			if (leftOperand != null) {
				// Operands are evaluated as type 14 on the magnitude, never on the negative value;
				// an operand error makes the whole result the context's error value.
				left = leftOperand.evaluate(ctx, 14, value);
				if (left.isError()) {
					r.setError(ctx.getErrorValue());
					return;
				}
			}
			if (rightOperand != null) {
				right = rightOperand.evaluate(ctx, 14, value);
				if (right.isError()) {
					r.setError(ctx.getErrorValue());
					return;
				}
			}
		}
		char[] digits = null;

		if (customFormat != null) {
			digits = StringUtils.toCharArray(customFormat.format(value,null));
		} else {
			int precision;
			// Without a formatter the default precision applies and the operand text plays no
			// part.
			if (ctx.getFormatter() == null) {
				precision = PaletteSource.getDefault().getPrecision();
			} else {
				StringBuilder flj = null;
				if (hasOperands) {
					flj = new StringBuilder();
					if (left != null)
						flj.append(left.toText(0,false));
					if (right != null)
						flj.append(right.toText(0,false));
				}
				// The width depends on the combined operand text and the sign, so both operands
				// must be evaluated before this call.
				precision =
					ctx.getFormatter().countDigits(
						(flj == null ? null : BuilderResults.asString(flj)),
						negative);
			}

			if (precision < 1) {
				r.setError(ctx.getErrorValue());
				return;
			}
			String func;
			if (MathUtil.isNearZero(value))
				func = "0";
			else {
				func = formatGeneral(ctx, value, precision);
				if (func == null) {
					r.setError(ctx.getErrorValue());
					return;
				}
			}
			digits = func.toCharArray();
		}
		if (hasOperands) {
			char[] result;
			int counted = 0;
			// Sized for exactly what is copied below (left text, digits, right text and one slot
			// for the sign), so counted ends at the array length.
			result =
				new char
					[(left == null || left.isEmpty() ? 0 : left.getChars().length)
						+ (right == null || right.isEmpty() ? 0 : right.getChars().length)
						+ digits.length
						+ (negative ? 1 : 0)];
			if (negative) {
				result[counted++] = '-';
			}
			if (left != null) {
				appendAll(r, left, counted);
				if (!left.isEmpty()) {
					char[] op = left.getChars();
					System.arraycopy(op, 0, result, counted, op.length);
					counted += op.length;
				}
			}
			System.arraycopy(digits, 0, result, counted, digits.length);
			counted += digits.length;

			if (right != null) {
				appendAll(r, right, counted);
				if (!right.isEmpty()) {
					char[] op = right.getChars();
					System.arraycopy(op, 0, result, counted, op.length);
					counted += op.length;
				}
			}
			digits = result;
		} else if (negative) {
			char[] result;
			result = new char[digits.length + 1];
			result[0] = '-';
			System.arraycopy(digits, 0, result, 1, digits.length);
			digits = result;
		}
		r.setChars(2, digits);
	}

	/**
	 * Returns digits for a positive value in at most precision characters, or null when it cannot
	 * fit, which the caller turns into an error.
	 */
	private String formatGeneral(FormatContext2 ctx, double value, int precision) {
		if (MathUtil.isNearZero(value))
			return "0";
		StringBuilder result;
		// Covers values from 9999.5 up. Widths under five give null, e.g. 12345 at width 4.
		if (value >= ROUND_LIMITS[4]) {
			// large values.
			// E-format required?
			if (precision < 5) {
				return null;
			}
			result = new StringBuilder(precision);
			double magnitude = Math.log10(value);
			int emag = (int) magnitude;
			if (value >= ROUND_LIMITS[precision]) {
				// large enough to require e-format.
				double factor;
				// c is the number of mantissa digits after the separator; six characters go to the
				// lead digit, separator and exponent (seven for three-digit exponents). For
				// example, 123456789 at width 8 gives emag 8, c 2, factor 10^6 and rounded 123, so
				// the result is 1.23E+08.
				int c = precision - (emag > 99 ? 7 : 6);
				if (c > 0)
					factor = Math.pow(10, emag - c);
				else
					factor = Math.pow(10, emag);
				long rounded = (long) ((value / factor) + 0.5);
				result.append(rounded);
				// A rounding carry adds a digit, so the exponent rises: 999999999 at width 8
				// rounds to 1000 and becomes 1E+09.
				if (result.length() > (c > 0 ? c + 1 : 1))
					emag++;
				trimTrailingZeros(result, 0);
				appendExponent(result, emag);
			} else {
				double factor;
				// Scales so the rounded integer holds precision − 1 digits, leaving one slot for
				// the separator. For example, 12345.678 at width 8 gives factor 100 and rounded
				// 1234568, and the separator goes after five digits to give 12345.68.
				if (precision > emag + 2)
					factor = Math.pow(10, precision - 2 - emag);
				else
					factor = 1;
				long rounded = (long) ((value * factor) + 0.5);
				result.append(rounded);
				// When rounding carries into a new digit, the integer part grows by one. For
				// example, 99999.999 at width 8 becomes 10000000, which trims to 100000.
				if (result.length()
					> (precision >= emag + 2 ? precision - 1 : precision))
					emag++;
				trimTrailingZeros(result, emag);
				if (result.length() > emag + 1)
					result.insert(emag + 1, decimalSeparator);
			}
			return BuilderResults.asString(result);
		}
		if (value < 1) {
			// small values.
			// E-format required?
			int magnitude = -(int) (Math.floor(Math.log10(value)));
			// magnitude is the decimal place of the first significant digit, e.g. 3 for 0.0012345.
			// Places at or past width − 1 need E notation or coarse rounding.
			if (magnitude >= precision - 1) {
				if (precision < 5) {
					// too few digits: round to 0, 1, 0.1 or 0.01.
					if (magnitude == 1)
						return value >= 0.5 ? "1" : "0";
					if (magnitude >= precision)
						return "0";
					if (magnitude == 2)
						return value >= 0.05 ? "0.1" : "0";
					return value >= 0.005 ? "0.01" : "0";
				}
				// small values with e-format.
				result = new StringBuilder(precision);
				double factor;
				// Uses the same mantissa sizing as the large branch. For example, 1.5e-10 at width
				// 8 gives magnitude 10, c 2, factor 10^12 and rounded 150, which trims to 15 and
				// gives 1.5E-10.
				int c = precision - (magnitude > 99 ? 7 : 6);
				if (c > 0)
					factor = Math.pow(10, c + magnitude);
				else
					factor = Math.pow(10, magnitude);
				long rounded = (long) ((value * factor) + 0.5);
				result.append(rounded);
				if (result.length() > (c > 0 ? c + 1 : 1))
					magnitude--;
				trimTrailingZeros(result, 0);
				appendExponent(result, -magnitude);
				return BuilderResults.asString(result);
			}
			// small values with 0. or .x notation.
			if (precision >= 5 && magnitude >= 4 && precision != 6) {
				// only force e-format for large magnitudes.
				if (magnitude == 4) {
					// At magnitude 4, a value that rounds up to a new digit collapses to that
					// single digit: 0.00099999 at width 8 rounds to 1000 and yields 0.001.
					double factor = Math.pow(10, precision - 2);
					long rounded = (long) ((value * factor) + 0.5);
					String forTesting = Long.toString(rounded);
					if (forTesting.length() > precision - 5) {
						// keep only the leading digit after the leading zeros.
						result = new StringBuilder(precision);
						appendLeadingZeros(result, magnitude - 1);
						result.append(forTesting.charAt(0));
						return BuilderResults.asString(result);
					}
				}
				result = new StringBuilder(precision);
				double factor;
				if (precision > 6)
					factor = Math.pow(10, precision + magnitude - 6);
				else
					factor = Math.pow(10, magnitude);
				long rounded = (long) ((value * factor) + 0.5);
				result.append(rounded);
				boolean roundedUp = false;
				// More than precision − 5 digits means rounding added a digit, so the exponent
				// drops and E notation is forced.
				if (result.length() > precision - 5) {
					// rounding has pushed the value into e-format.
					magnitude--;
					roundedUp = true;
				}
				trimTrailingZeros(result, 0);
				// Leading zeros are used when the digits fit after them. For example, 0.00012345
				// at width 8 gives 123 with 3 < 4, so the result is 0.000123, while 0.000012345
				// fails the test and gives 1.23E-05.
				if (!roundedUp && result.length() < precision - magnitude) {
					String x = BuilderResults.asString(result);
					result.setLength(0);
					appendLeadingZeros(result, magnitude);
					result.append(x);
				} else {
					appendExponent(result, -magnitude);
				}
				return BuilderResults.asString(result);
			} else {
				// small values, without e-format.
				int begin = magnitude;
				result = new StringBuilder(precision);
				appendLeadingZeros(result, begin);
				begin = result.length();
				// The rounded digits fill precision − 2 places. For example, 0.0012345 at width 8
				// appends 1235 after 0.00, giving 0.001235.
				result.append(
					(long)(
						(Math.pow(10, (precision - 2))*value)
							+0.5
						)
					);
				// More digits than precision − 1 − magnitude means the carry reached a new decimal
				// place, so one leading zero is removed to keep the width.
				if (result.length()-begin>precision-1-magnitude) {
					// value has been rounded up to a new digit.
					if (magnitude <= 1) {
						// drop the leading "0" and the separator.
						result.delete(0, 2);
						trimTrailingZeros(result, 0);
					}
					else {
						result.delete(begin-1,begin);	// one leading zero.
						trimTrailingZeros(result, begin - 2);
					}
				}
				else {
					trimTrailingZeros(result, begin);
				}
				return BuilderResults.asString(result);
			} 
		} else {
			// Covers values from 1 up to 9999.5; values past this width's limit give null, e.g.
			// 1000 at width 3.
			if (value >= ROUND_LIMITS[precision])
				return null;
			// values from 1 up to the large-value limit.
			// count the integer digits beyond the first.
			int intDigits = 0;
			if (value >= 1000)
				intDigits = 3;
			else if (value >= 100)
				intDigits = 2;
			else if (value >= 10)
				intDigits = 1;
			double factor;
			// For example, 3.14159 at width 6 gives factor 10^4 and rounded 31416, and the
			// separator after one digit gives 3.1416.
			if (precision > intDigits + 2)
				factor = Math.pow(10, precision - intDigits - 2);
			else
				factor = 1;
			result = new StringBuilder(precision);
			result.append((long) ((value * factor) + 0.5));
			if (result.length() > (precision >= intDigits + 2 ? precision - 1 : precision))
				intDigits++;
			trimTrailingZeros(result, intDigits);
			if (result.length() > intDigits + 1)
				result.insert(intDigits + 1, decimalSeparator);
			return BuilderResults.asString(result);
		}
	}

	private void initDecimalSeparator(PaletteSource settings) {
		decimalSeparator = settings.getSymbols().getDecimalSeparator();
	}

	/**
	 * Drops trailing '0' characters, but never at or before index i, so at least i + 1 characters
	 * remain.
	 */
	private void trimTrailingZeros(StringBuilder result, int i) {
		int j = result.length() - 1;
		for (; j > i; j--)
			if (result.charAt(j) != '0')
				break;
		result.setLength(j + 1);
	}

	private void appendLeadingZeros(StringBuilder result, int len) {
		result.append('0');
		result.append(decimalSeparator);
		for (int index = 1; index < len; index++) {
			result.append('0');
		}
	}

	/**
	 * Puts the separator after the first digit when there are more digits, then E, the sign and at
	 * least two exponent digits: 123 with 8 becomes 1.23E+08.
	 */
	private void appendExponent(StringBuilder result, int factor) {
		if (result.length() > 1) {
			result.insert(1, decimalSeparator);
		}
		result.append("E");
		if (factor >= 0) {
			result.append('+');
		} else {
			result.append('-');
			factor = -factor;
		}
		if (factor < 10)
			result.append('0');
		result.append(factor);
	}

	// (no supertype declares getFlags: a number field has no format flags)
	public int getFlags() {
		return 0;
	}

	TokenPart getLeftOperand() {
		return leftOperand;
	}

	TokenPart getRightOperand() {
		return rightOperand;
	}

}
