/*
 * Formats numbers as fractions from a pattern such as "# ?/?". The constructor splits the pattern
 * into whole, numerator and denominator formatters and records either a fixed denominator or the
 * denominator digit count. formatValue separates the whole part, picks a denominator (fixed, or
 * the best fit found by findBestDenominator), reduces it by the gcd and joins the formatted pieces
 * around '/'. Values whose fraction rounds away use displayFormat. roundToPrecision rounds with
 * the same denominator choice.
 */
package app.layout;

import app.core.MathUtil;

import app.text.codec.StringUtils;

class FractionFormat extends AbstractFormatter {
	/**
	 * Exclusive upper bound of the denominator search, 10^digits; e.g. 100 for "?/??".
	 */
	private int decimalScale;
	/**
	 * 10^-digits; a fraction at or below it is shown as zero instead of searched.
	 */
	private double scaleFactor;
	private int fixedDenominator;
	private AbstractFormatter wholePartFormat;
	private AbstractFormatter numeratorFormat;
	private BasePatternParser denominatorFormat;
	/**
	 * Shows the integer alone when the fraction rounds to 0 or to a whole one. It is null when the
	 * pattern has no whole part and nothing forced a separate display.
	 */
	private AbstractFormatter displayFormat;

	/**
	 * Tries every denominator from 2 up to decimalScale-1 and keeps the one whose multiple of frac
	 * lies nearest an integer; ties go to the larger denominator. E.g. frac 0.75 with decimalScale
	 * 10 returns 8 (6/8), which formatValue then reduces to 3/4. When decimalScale is 2 or less
	 * the loop never runs and 2 is returned.
	 */
	private int findBestDenominator(double frac) {
		double bestError = 1.0;
		int bestDenom = 2;

		for (int denom = 2; denom < decimalScale; ++denom) {
			double product = denom * frac;
			double intPart = Math.floor(product);
			double error = product - intPart;

			boolean closer = false;
			if (error < 0.5) {
				if (error <= bestError) {
					closer = true;
				}
			} else {
				error = 1.0 - error;
				if (error <= bestError) {
					closer = true;
				}
			}

			if (closer) {
				bestError = error;
				bestDenom = denom;
			}
		}

		return bestDenom;
	}

	@Override
	public int getTypeId() {
		return 4;
	}

	@Override
	public int getCategory() {
		return 5;
	}

	@Override
	void formatValue(FormatContext2 ctx, double rawValue, FormattedValue fv) {
		StringBuilder out = new StringBuilder();
		boolean negateNumerator = false;
		int den = 1;

		// Works on the magnitude; the sign is written before the whole part, or carried by the
		// numerator when there is no whole part.
		boolean negative = rawValue < 0.0;
		if (negative) {
			rawValue = -rawValue;
		}

		double whole = Math.floor(rawValue);

		// With a whole part, rawValue keeps only the fraction, and an exact integer goes straight
		// to displayFormat.
		if (this.wholePartFormat != null) {
			rawValue -= whole;
			if (rawValue == 0.0) {
				appendFormattedValue(ctx, negative ? -whole : whole, fv, out);
				return;
			}
		}

		int num;
		if (this.fixedDenominator > 0) {
			rawValue = rawValue * this.fixedDenominator;
			// A scaled numerator that would round to 32768 or more yields the context's error
			// text.
			if (rawValue >= 32767.5) {
				fv.setError(ctx.getErrorText());
				return;
			}

			// Only with a whole part does a numerator rounding to 0 or to the denominator collapse
			// into the integer, e.g. 2.99 over 8 rounds to 8/8 and shows 3.
			if (this.wholePartFormat != null) {
				num = (int) (rawValue + 0.5);
				if (num == 0) {
					appendFormattedValue(ctx, negative ? -whole : whole, fv, out);
					return;
				}
				if (num == this.fixedDenominator) {
					appendFormattedValue(ctx, negative ? -whole - 1.0 : whole + 1.0, fv, out);
					return;
				}
			}
			den = this.fixedDenominator;
		} else {
			int bestDen;
			if (rawValue <= this.scaleFactor) {
				bestDen = 1;
				rawValue = 0.0;
			} else {
				// Without a whole part the denominator is fitted to the fraction, but the whole
				// value is scaled, giving an improper fraction. E.g. 2.75 with one digit: den 8,
				// rawValue 22, gcd 2, so "11/4". With a whole part the same value becomes whole 2
				// and "3/4".
				double fractional = this.wholePartFormat != null ? rawValue : rawValue - whole;
				bestDen = findBestDenominator(fractional);
				rawValue *= bestDen;
			}

			num = (int) (rawValue + 0.5);
			if (num == 0) {
				if (this.wholePartFormat != null) {
					appendFormattedValue(ctx, negative ? -whole : whole, fv, out);
					return;
				}
			} else if (num == bestDen) {
				if (this.wholePartFormat != null) {
					appendFormattedValue(ctx, negative ? -whole - 1.0 : whole + 1.0, fv, out);
					return;
				}
				rawValue = 1.0;
			} else {
				// Reduction divides both the denominator and the unrounded numerator, so rounding
				// happens once in the numerator formatter.
				int gcd = QuantileCalc.gcd(bestDen, num);
				if (gcd <= 1) {
					den = bestDen;
				} else {
					den = bestDen / gcd;
					rawValue /= gcd;
				}
			}
		}

		if (this.wholePartFormat != null) {
			if (negative) {
				out.append('-');
			}

			FormattedValue whPart = this.wholePartFormat.evaluate(ctx, 14, whole);
			padTo(fv, whPart, out.length());
			if (!whPart.isEmpty()) {
				out.append(whPart.getText());
			}
		} else {
			negateNumerator = negative;
		}

		FormattedValue numPart = this.numeratorFormat.evaluate(ctx, 14, negateNumerator ? -rawValue : rawValue);
		padTo(fv, numPart, out.length());
		if (!numPart.isEmpty()) {
			out.append(numPart.getText());
		}

		out.append('/');

		if (this.denominatorFormat != null) {
			FormattedValue denPart = this.denominatorFormat.evaluate(ctx, 9, den);
			padTo(fv, denPart, out.length());
			if (!denPart.isEmpty()) {
				out.append(denPart.getText());
			}
		}

		fv.setChars(4, StringUtils.toCharArray(out));
	}

	/**
	 * Called only on paths where wholePartFormat is set and before anything was appended to out,
	 * so the result holds just the integer.
	 */
	private void appendFormattedValue(FormatContext2 ctx, double value, FormattedValue fv, StringBuilder out) {
		FormattedValue formatted = this.displayFormat.evaluate(ctx, 14, value);
		padTo(fv, formatted, out.length());
		if (!formatted.isEmpty()) {
			out.append(formatted.getText());
		}

		fv.setChars(4, StringUtils.toCharArray(out));
	}

	@Override
	protected double roundToPrecision(double value) {
		// Rounds the magnitude to the nearest multiple of 1/denom. E.g. 2.7 with one denominator
		// digit: fraction 0.7 picks denom 7 (4.9 is 0.1 from 5, and the tie with 3 goes to 7), so
		// floor(18.9+0.5)/7 = 19/7.
		if (MathUtil.isNearZero(value)) {
			return 0.0;
		} else {
			boolean negative = value < 0.0;
			if (negative) {
				value = -value;
			}

			int denom;
			if (this.fixedDenominator <= 0) {
				double frac = value - Math.floor(value);
				denom = findBestDenominator(frac);
			} else {
				denom = this.fixedDenominator;
			}

			double rounded = Math.floor(value * denom + 0.5) / denom;
			return negative ? -rounded : rounded;
		}
	}

	/**
	 * Copies a literal into the display pattern as '_'-prefixed characters, so it reserves the
	 * literal's width without showing it. A quoted run copies each character up to the closing
	 * quote. Only colorOut changes; the caller advances pos through parseLiteral.
	 */
	private void appendLiteral(char[] pattern, int pos, int limit, StringBuilder colorOut) {
		char ch = pattern[pos];
		switch (ch) {
			case '"':
				while (true) {
					++pos;
					if (pos >= limit || pattern[pos] == '"') {
						return;
					}

					colorOut.append('_');
					colorOut.append(pattern[pos]);
				}
			case '\\':
				colorOut.append('_');
				++pos;
				if (pos >= limit) {
					return;
				}

				colorOut.append(pattern[pos]);
				break;
			default:
				colorOut.append('_');
				colorOut.append(pattern[pos]);
		}

	}

	FractionFormat(PatternConfig config, String libFmt) {
		super(config);
		char[] pat;
		// A null library format falls back to the configuration's own pattern name.
		if (libFmt == null) {
			libFmt = config.getName();
		}

		pat = libFmt.toCharArray();

		StringBuilder src = new StringBuilder(pat.length);
		// The unescaped form replaces the pattern only when unescaping succeeded and produced
		// text.
		if (unescapeInto(pat, 0, pat.length, src) && src.length() > 0) {
			pat = StringUtils.toCharArray(src);
			src.setLength(0);
		}

		// Locate the end of the whole part and the position of the slash
		int patlen = pat.length;
		int p = 0;
		int numPos = -1;
		int slashPos = -1;
		int wholeEnd = 0;
		boolean alignFraction = false;
		boolean forceDisplay = false;

		// For "# ?/?": the '#' ends at 1, the '?' starting a new run sets wholeEnd to 1 and
		// alignFraction, and the '/' at 3 becomes slashPos with forceDisplay set. So the whole
		// part is "#", the numerator " ?" and the denominator "?".
		while (p < patlen) {
			switch (pat[p]) {
				case '#':
				case '0':
					if (numPos > 0 && numPos < p) {
						wholeEnd = numPos;
						alignFraction = false;
					}

					numPos = p + 1;
					p = numPos;
					break;
				case '?':
					if (numPos > 0 && numPos < p) {
						wholeEnd = numPos;
					}

					numPos = p + 1;
					p = numPos;
					alignFraction = true;
					break;
				case ',':
					// A grouping comma inside a digit run keeps the run going, so "#,##0 ?/?" has
					// the whole part "#,##0".
					if (numPos == p) {
						numPos = p + 1;
					}
					++p;
					break;
				case '/':
					if (wholeEnd < 1) {
						slashPos = p;
						p = patlen;
						alignFraction = false;
					} else if (alignFraction) {
						slashPos = p;
						p = patlen;
						forceDisplay = true;
					} else {
						// Without a '?' numerator, the denominator is scanned for its digit run.
						// Digits 1 to 9 after a placeholder extend it, and any other character
						// after the run ends it. A '?' seen before any '#' or '0' makes the
						// fraction aligned.
						int denPos = p + 1;
						boolean questionFirst = true;
						numPos = -1;
						while (denPos < patlen) {
							char ch = pat[denPos];
							if (ch == '#' || ch == '0') {
								numPos = denPos + 1;
								denPos = numPos;
								if (!forceDisplay) {
									questionFirst = false;
								}
							} else if (ch == '?') {
								numPos = denPos + 1;
								denPos = numPos;
								forceDisplay = true;
							} else if (numPos > -1) {
								if (pat[denPos] > '0' && pat[denPos] <= '9') {
									numPos = denPos + 1;
									denPos = numPos;
								} else {
									denPos = patlen;
								}
							} else {
								denPos = BasePatternParser.skipToken(pat, denPos, patlen);
							}
						}

						if (forceDisplay && questionFirst) {
							alignFraction = true;
						}

						slashPos = p;
						p = denPos;
					}
					break;
				default:
					p = BasePatternParser.skipToken(pat, p, patlen);
			}
		}

		// Pattern used for values without a fractional part
		StringBuilder outBuilder = new StringBuilder(pat.length);
		int pos;
		boolean displayPlain;
		int wholeDisplayLength;
		if (wholeEnd > 0) {
			int flush = 0;
			pos = 0;
			boolean wholePlain = true;
			boolean wholeHasZero = false;
			int digitEnd = -1;

			// Within the whole part, '#' after a '0' becomes '0', and placeholder gaps, '?', '*'
			// or '_' switch to GeneralNumberFormatter. Bracket tokens and literals are gathered in
			// src, and flush marks what has been copied.
			while (pos < wholeEnd) {
				switch (pat[pos]) {
					case '#':
						if (digitEnd > -1 && digitEnd < pos) {
							wholePlain = false;
						}

						if (wholeHasZero) {
							pat[pos] = '0';
						}

						digitEnd = pos + 1;
						++pos;
						break;
					case '0':
						if (digitEnd > -1 && digitEnd < pos) {
							wholePlain = false;
						}

						digitEnd = pos + 1;
						wholeHasZero = true;
						++pos;
						break;
					case '?':
						digitEnd = pos + 1;
						wholePlain = false;
						++pos;
						break;
					case '[':
						if (flush < pos) {
							src.append(pat, flush, pos - flush);
						}

						pos = this.patternConfig.parseToken(pat, pos, patlen, src, false);
						flush = pos;
						break;
					case '*':
					case '_':
						++pos;
						if (pos < patlen) {
							++pos;
						}

						wholePlain = false;
						break;
					default:
						pos = parseLiteral(pat, pos, patlen, flush, src);
						if (pos < 0) {
							flush = -pos - 1;
							pos = flush;
						}
				}
			}

			if (flush > 0) {
				outBuilder.append(BuilderResults.asString(src));
				// The numerator below collects its own literals in src.
				src.setLength(0);
				if (flush < wholeEnd) {
					outBuilder.append(pat, flush, wholeEnd - flush);
				}
			} else {
				outBuilder.append(pat, 0, wholeEnd);
			}

			if (wholePlain) {
				this.wholePartFormat = new DecimalFormatter(this.patternConfig, BuilderResults.asString(outBuilder));
				displayPlain = true;
			} else {
				this.wholePartFormat = new GeneralNumberFormatter(this.patternConfig, BuilderResults.asString(outBuilder));
				displayPlain = false;
			}

			// The formatter above was built first, so only the display pattern gains a final '0';
			// e.g. "#" displays a zero whole as "0".
			if (!wholeHasZero) {
				outBuilder.setCharAt(wholeEnd - 1, '0');
			}

			wholeDisplayLength = outBuilder.length();
		} else {
			displayPlain = true;
			wholeDisplayLength = 0;
			pos = 0;
		}

		// Numerator
		int numFlush = wholeEnd;
		int zeroMark = -1;
		boolean isZero = false;
		boolean numeratorPlain = true;

		while (pos < slashPos) {
			switch (pat[pos]) {
				// Each '#' before any '0' is dropped from the copied numerator, and zeroMark
				// records where one '0' is inserted after the loop as -(src length)-2. E.g. a
				// numerator "##" becomes "0".
				case '#':
					if (!isZero) {
						if (numFlush < pos) {
							src.append(pat, numFlush, pos - numFlush);
						}

						numFlush = pos + 1;
						zeroMark = -src.length() - 2;
						pos = numFlush;
					} else {
						pat[pos] = '0';
						++pos;
					}
					break;
				case '0':
					if (alignFraction) {
						outBuilder.append("_0");
						displayPlain = false;
					}

					isZero = true;
					++pos;
					break;
				case '?':
					if (alignFraction) {
						outBuilder.append(' ');
					}

					// A positive zeroMark points just past this '?', so the block below turns the
					// last '?' into '0' when no '0' was present.
					zeroMark = src.length() + pos - numFlush + 1;
					numeratorPlain = false;
					++pos;
					break;
				case '[':
					if (numFlush < pos) {
						src.append(pat, numFlush, pos - numFlush);
					}

					numFlush = this.patternConfig.parseToken(pat, pos, patlen, src, false);
					pos = numFlush;
					break;
				case '*':
				case '_':
					if (alignFraction) {
						outBuilder.append(pat[pos]);
						displayPlain = false;
					}

					++pos;
					if (pos < patlen) {
						if (alignFraction) {
							outBuilder.append(pat[pos]);
						}

						++pos;
					}

					numeratorPlain = false;
					break;
				default:
					if (alignFraction) {
						appendLiteral(pat, pos, patlen, outBuilder);
						displayPlain = false;
					}

					pos = parseLiteral(pat, pos, patlen, numFlush, src);
					if (pos < 0) {
						numFlush = -pos - 1;
						pos = numFlush;
					}
			}
		}

		// Make sure the numerator shows at least one zero
		if (!isZero) {
			if (zeroMark > 0) {
				if (src.length() < zeroMark) {
					pat[zeroMark + numFlush - src.length() - 1] = '0';
				} else {
					zeroMark = zeroMark - 1;
					src.setCharAt(zeroMark, '0');
				}
			} else if (zeroMark < -1) {
				src.insert(-zeroMark - 2, '0');
			}
		}

		String numLiteral;
		if (numFlush > wholeEnd) {
			if (numFlush < slashPos) {
				src.append(pat, numFlush, slashPos - numFlush);
			}

			numLiteral = BuilderResults.asString(src);
			src.setLength(0);
		} else {
			numLiteral = new String(pat, wholeEnd, slashPos - wholeEnd);
		}

		this.numeratorFormat = numeratorPlain
				? new DecimalFormatter(this.patternConfig, numLiteral)
				: new GeneralNumberFormatter(this.patternConfig, numLiteral);

		if (alignFraction) {
			outBuilder.append("_/");
		}

		src.setLength(0);
		this.fixedDenominator = 0;

		// Denominator
		int denomStart = slashPos + 1;
		int denFlush = denomStart;
		int denDigitEnd = -1;
		int zeroCount = 0;
		boolean denHasZero = false;
		boolean denominatorPlain = true;

		// Denominator placeholders are counted in zeroCount. A placeholder after a gap becomes an
		// escaped literal '0' and adds nothing to the count. '0' and '?' also add width-only
		// entries to the display pattern.
		for (p = denomStart; p < patlen; ) {
			switch (pat[p]) {
				case '#':
					if (denDigitEnd > -1 && denDigitEnd < p) {
						if (denFlush < p) {
							src.append(pat, denFlush, p - denFlush);
						}

						src.append("\\0");
						denFlush = p + 1;
					} else {
						if (denHasZero) {
							pat[p] = '0';
						}

						++zeroCount;
						denDigitEnd = p + 1;
					}

					++p;
					break;
				case '0':
					if (denDigitEnd > -1 && denDigitEnd < p) {
						if (denFlush < p) {
							src.append(pat, denFlush, p - denFlush);
						}

						src.append("\\0");
						denFlush = p + 1;
					} else {
						++zeroCount;
						if (this.fixedDenominator > 0) {
							this.fixedDenominator = this.fixedDenominator * 10;
						}

						denDigitEnd = p + 1;
						denHasZero = true;
					}

					outBuilder.append("_0");
					displayPlain = false;
					++p;
					break;
				case '?':
					if (denDigitEnd > -1 && denDigitEnd < p) {
						if (denFlush < p) {
							src.append(pat, denFlush, p - denFlush);
						}

						src.append("\\0");
						denFlush = p + 1;
					} else {
						++zeroCount;
						outBuilder.append(' ');
						denDigitEnd = p + 1;
						denominatorPlain = false;
					}

					++p;
					break;
				case '[':
					if (denFlush < p) {
						src.append(pat, denFlush, p - denFlush);
					}

					denFlush = this.patternConfig.parseToken(pat, p, patlen, src, false);
					p = denFlush;
					break;
				case '*':
				case '_':
					outBuilder.append(pat[p]);
					++p;
					if (p < patlen) {
						outBuilder.append(pat[p]);
						++p;
					}

					displayPlain = false;
					denominatorPlain = false;
					break;
				default:
					// Leading digits 1 to 9 build a fixed denominator, and later '0's multiply it;
					// e.g. "/100" gives 1, then 10, then 100.
					if ((denDigitEnd < 0 || denDigitEnd == p) && pat[p] > '0' && pat[p] <= '9') {
						if (this.fixedDenominator > 0) {
							this.fixedDenominator = this.fixedDenominator * 10 + (pat[p] - 48);
						} else {
							this.fixedDenominator = pat[p] - 48;
						}

						denDigitEnd = p + 1;
						++p;
						break;
					}

					p = parseLiteral(pat, p, patlen, denFlush, src);
					if (p < 0) {
						denFlush = -p - 1;
						p = denFlush;
					}
			}
		}

		if (denDigitEnd > -1 && denDigitEnd < patlen) {
			outBuilder.append(pat, denDigitEnd, patlen - denDigitEnd);
		}

		String denomLiteral;
		if (denFlush > denomStart) {
			if (denFlush < patlen) {
				src.append(pat, denFlush, patlen - denFlush);
			}

			denomLiteral = BuilderResults.asString(src);
			src.setLength(0);
		} else {
			denomLiteral = new String(pat, denomStart, patlen - denomStart);
		}

		if (this.fixedDenominator == 0) {
			this.denominatorFormat = denominatorPlain
					? new DecimalFormatter(this.patternConfig, denomLiteral)
					: new GeneralNumberFormatter(this.patternConfig, denomLiteral);
			src.setLength(0);
		} else {
			this.denominatorFormat = new FormatSection(this.patternConfig, denomLiteral);
		}

		// A negative value holds the number of denominator digits
		if (this.fixedDenominator == 0) {
			this.fixedDenominator = -zeroCount;
		}

		// E.g. "?/??" gives fixedDenominator -2, decimalScale 100 and scaleFactor 0.01.
		if (this.fixedDenominator < 0) {
			this.decimalScale = (int) Math.pow(10.0, -this.fixedDenominator);
			this.scaleFactor = Math.pow(10.0, this.fixedDenominator);
		}

		// The whole-part formatter doubles as the display unless a '?' fraction forced it or the
		// display pattern grew past the whole part.
		if (!forceDisplay && (wholeDisplayLength <= 0 || outBuilder.length() <= wholeDisplayLength)) {
			if (wholeDisplayLength <= 0) {
				return;
			}

			this.displayFormat = this.wholePartFormat;
		} else {
			this.displayFormat = displayPlain
					? new DecimalFormatter(this.patternConfig, BuilderResults.asString(outBuilder))
					: new GeneralNumberFormatter(this.patternConfig, BuilderResults.asString(outBuilder));
		}

	}
}
