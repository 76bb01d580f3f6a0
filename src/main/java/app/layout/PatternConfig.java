/*
 * Holds the settings read from the bracketed tags of one number-format section: a display color, a
 * DBNum digit and an extra flag bit packed into one byte, and a language id. A parser hands each
 * tag to consumeLiteral or parseToken. These match the tag against color names (English, Chinese,
 * or a [ColorN] palette index), [DBNumN] and [$...-xxxx], set the matching field, and return the
 * index just past the closing bracket. The getters expose the result afterwards. getPalette builds
 * its digit converter lazily from the DBNum bits, and color and month lookups use the assigned
 * PaletteSource or the default one.
 */
package app.layout;

import app.core.Color2;

import app.text.codec.DateTimeUtils;

class PatternConfig {
	/**
	 * Starts TRANSPARENT; isDefaultColor treats that, together with zero flags, as no tag having
	 * changed anything.
	 */
	private Color2 color;
	private PaletteSource space;
	private String name;
	/**
	 * Language id from a [$-xxxx] tag, or parseNumber's decimal fallback; stays 0 when no such tag
	 * is read.
	 */
	private short value;
	/**
	 * Bits 0-1 hold the DBNum digit 1 to 3, and bit 2 holds the flag set by setExtraFlag.
	 */
	private byte flags;
	/**
	 * Built on the first getPalette call and kept afterwards, even if flags change later.
	 */
	private PaletteCache palette;
	/** The text of the format section this config was read from. */
	private String pattern;
	/** How many bracketed tags ([Red], [$-409], [DBNum1] ...) the section had. */
	private int tagCount;

	PatternConfig() {
		color = Color2.TRANSPARENT;
		value = 0;
		flags = 0;
	}

	/**
	 * Maps one hex character, in either case, to 0 to 15; any other character yields 16, which
	 * callers test with > 15 to give up on hex reading.
	 */
	private byte hexDigitValue(char ch) {
		switch (ch) {
		  case '0': return 0;
		  case '1': return 1;
		  case '2': return 2;
		  case '3': return 3;
		  case '4': return 4;
		  case '5': return 5;
		  case '6': return 6;
		  case '7': return 7;
		  case '8': return 8;
		  case '9': return 9;
		  case 'A':
		  case 'a': return 10;
		  case 'B':
		  case 'b': return 11;
		  case 'C':
		  case 'c': return 12;
		  case 'D':
		  case 'd': return 13;
		  case 'E':
		  case 'e': return 14;
		  case 'F':
		  case 'f': return 15;
		}
		return 16;
	}

	/**
	 * Copies text[start, end) into sb; an empty range or a null sb does nothing. With quote set,
	 * the work goes to DateTimeUtils.appendQuotedChars. Otherwise each run between double quotes
	 * is wrapped in double quotes, and each quote itself becomes the escape \". For example, a"b
	 * is written as "a" then \" then "b".
	 */
	private void appendQuotedText(StringBuilder sb, char[] text, int start, int end, boolean quote) {
		if (start < end && sb != null) {
			if (quote) {
				DateTimeUtils.appendQuotedChars(sb, text, start, end);
			} else {
				int lastWrite = start;

				for (int i = start; i < end; i++) {
					if (text[i] == '"') {
						if (i > lastWrite) {
							sb.append('"');
							sb.append(text, lastWrite, i - lastWrite);
							sb.append('"');
						}

						sb.append("\\\"");
						lastWrite = i + 1;
					}
				}

				if (lastWrite < end) {
					sb.append('"');
					sb.append(text, lastWrite, end - lastWrite);
					sb.append('"');
				}
			}
		}

	}

	/**
	 * Reads one tag starting at cursor (the character after '['), going no farther than limit, and
	 * returns the index just past its ']'. Every call adds to tagCount, even for unrecognized
	 * tags. Letter checks use (c | 32), which lowercases ASCII letters, so English names match in
	 * any case. A tag that matches nothing, or only part of a name, leaves the fields alone and
	 * falls to the final loop.
	 */
	int parseToken(char[] text, int cursor, int limit, StringBuilder sb, boolean quote) {
		tagCount++;
		switch (text[cursor]) {
		  case 'R':
		  case 'r':
			  // Each fixed-length name checks cursor plus its length against limit before
			  // indexing, so a tag cut short by limit is never read past it.
			  if (cursor + 3 < limit && text[cursor + 3] == ']' && (text[cursor + 1] | 32) == 101 && (text[cursor + 2] | 32) == 100) {
				  color = Color2.RED;
				  return cursor + 4;
			  }
			  break;
		  case 'G':
		  case 'g':
			  if (cursor + 5 < limit && text[cursor + 5] == ']' && (text[cursor + 1] | 32) == 114 && (text[cursor + 2] | 32) == 101 && (text[cursor + 3] | 32) == 101 && (text[cursor + 4] | 32) == 110) {
				  color = Color2.GREEN;
				  return cursor + 6;
			  }
			  break;
		  case 'B':
		  case 'b':
			  // One guard covers both names: after two increments cursor is two past the start, so
			  // Blue's reads at cursor + 1 and cursor + 2 stay below limit, while Black adds its
			  // own check for cursor + 3.
			  if (cursor + 4 < limit) {
				  ++cursor;
				  if (text[cursor] == 'l' || text[cursor] == 'L') {
					  ++cursor;
					  switch (text[cursor]) {
						case 'a':
						case 'A':
							if (cursor + 3 < limit && text[cursor + 3] == ']' && (text[cursor + 1] | 32) == 99 && (text[cursor + 2] | 32) == 107) {
								color = Color2.BLACK;
								return cursor + 4;
							}
							break;
						case 'u':
						case 'U':
							if (text[cursor + 2] == ']' && (text[cursor + 1] | 32) == 101) {
								color = Color2.BLUE;
								return cursor + 3;
							}
					  }
				  }
			  }
			  break;
		  case 'w':
		  case 'W':
			  if (cursor + 5 < limit && text[cursor + 5] == ']' && (text[cursor + 1] | 32) == 104 && (text[cursor + 2] | 32) == 105 && (text[cursor + 3] | 32) == 116 && (text[cursor + 4] | 32) == 101) {
				  color = Color2.WHITE;
				  return cursor + 6;
			  }
			  break;
		  case 'Y':
		  case 'y':
			  if (cursor + 6 < limit && text[cursor + 6] == ']' && (text[cursor + 1] | 32) == 101 && (text[cursor + 2] | 32) == 108 && (text[cursor + 3] | 32) == 108 && (text[cursor + 4] | 32) == 111 && (text[cursor + 5] | 32) == 119) {
				  color = Color2.YELLOW;
				  return cursor + 7;
			  }
			  break;
		  case 'M':
		  case 'm':
			  // matchesMagenta sets color itself; eight characters cover the name and its ']'.
			  if (this.matchesMagenta(text, cursor, limit)) {
				  return cursor + 8;
			  }
			  break;
		  case 'C':
		  case 'c':
			  if (cursor + 4 < limit && (text[cursor + 1] == 'Y' || text[cursor + 1] == 'y') && text[cursor + 4] == ']' && (text[cursor + 2] | 32) == 97 && (text[cursor + 3] | 32) == 110) {
				  color = Color2.CYAN;
				  return cursor + 5;
			  }

			  // [ColorN]: the guard covers the index start + 6, so both possible digit reads stay
			  // within limit, and the ']' after the digits is checked against limit separately.
			  // For [Color10], val is 10, and the color comes from the PaletteSource's table, or
			  // from ColorIndex when that source has no table.
			  if (cursor + 6 < limit && (text[cursor + 1] == 'O' || text[cursor + 1] == 'o') && (text[cursor + 2] | 32) == 108 && (text[cursor + 3] | 32) == 111 && (text[cursor + 4] | 32) == 114) {
				  cursor += 5;
				  if (text[cursor] >= 48 && text[cursor] <= 57) {
					  int val = text[cursor] - 48;
					  ++cursor;
					  // At most two digits are read; [Color100] then finds a digit instead of ']'
					  // and is skipped as unrecognized.
					  if (text[cursor] >= 48 && text[cursor] <= 57) {
						  val = val * 10 + (text[cursor] - 48);
						  ++cursor;
					  }

					  // Accepts one or two digits from 1 to 56. Without a space, the default one
					  // is used.
					  if (cursor < limit && text[cursor] == ']' && val > 0 && val < 57) {
						  PaletteSource src = this.space != null ? this.space : PaletteSource.getDefault();
						  color = src.getColorTable() != null ? src.getColorTable().getColor(val) : ColorIndex.colorOfIndex(val);
						  return cursor + 1;
					  }
				  }
			  }
			  break;
		  case 'D':
		  case 'd':
			  // [DBNum1] to [DBNum3]: the digit after the name must be 1 to 3 and becomes the
			  // whole flags byte. A bit set earlier by setExtraFlag is therefore cleared, so
			  // setExtraFlag must run after the tags are read for its bit to stay.
			  if (cursor + 6 < limit && text[cursor + 6] == ']' && (text[cursor + 1] | 32) == 98 && (text[cursor + 2] | 32) == 110 && (text[cursor + 3] | 32) == 117 && (text[cursor + 4] | 32) == 109 && text[cursor + 5] > 48 && text[cursor + 5] < 52) {
				  flags = (byte) (text[cursor + 5] - 48);
				  return cursor + 7;
			  }
			  break;
		  case '$':
			  // text before the dash is appended, up to four hex digits after it are read into value
			  ++cursor;
			  // iStart marks where the pending text begins: the currency text while plain is true,
			  // then the id after the first dash.
			  int iStart = cursor;
			  boolean plain = true;
			  byte colorHex = 0;

			  while (cursor < limit) {
				  switch (text[cursor]) {
					case ']':
						// No dash was seen, so the whole tag body is currency text and value is
						// left unchanged.
						if (plain) {
							appendQuotedText(sb, text, iStart, cursor, quote);
						} else {
							if (iStart >= cursor) {
								return cursor + 1;
							}

							String s;
							// A second dash in the id part sends the whole text after the first
							// dash to parseNumber instead of hex reading.
							if (colorHex != 0) {
								s = new String(text, iStart, cursor - iStart);
								value = parseNumber(s);
								return cursor + 1;
							}

							int istart_bak;
							// Only the last four characters before ']' are read as hex.
							// [$-1010409] yields 0x0409 and the higher part is dropped, while
							// shorter ids start at iStart.
							if (iStart >= cursor - 4) {
								istart_bak = iStart;
							} else {
								istart_bak = cursor - 4;
							}

							// Each step shifts value left four bits and adds the next digit,
							// returning once the character before ']' is used. For [$-409] this
							// gives 4, then 0x40, then 0x409 = 1033. Any non-hex character starts
							// over with parseNumber on the full id text.
							short digit = (short) (hexDigitValue(text[istart_bak]) & 255);
							if (digit > 15) {
								s = new String(text, iStart, cursor - iStart);
								value = parseNumber(s);
								return cursor + 1;
							}

							value = (short) (digit & 255);
							++istart_bak;
							if (istart_bak == cursor) {
								return cursor + 1;
							}

							digit = (short) (hexDigitValue(text[istart_bak]) & 255);
							if (digit > 15) {
								s = new String(text, iStart, cursor - iStart);
								value = parseNumber(s);
								return cursor + 1;
							}

							// A four-digit id above 7FFF ends negative in the short, e.g. F800
							// becomes -2048.
							value = (short) (value << 4);
							value = (short) (value + digit);
							++istart_bak;
							if (istart_bak == cursor) {
								return cursor + 1;
							}

							digit = (short) (hexDigitValue(text[istart_bak]) & 255);
							if (digit > 15) {
								s = new String(text, iStart, cursor - iStart);
								value = parseNumber(s);
								return cursor + 1;
							}

							value = (short) (value << 4);
							value = (short) (value + digit);
							++istart_bak;
							if (istart_bak == cursor) {
								return cursor + 1;
							}

							digit = (short) (hexDigitValue(text[istart_bak]) & 255);
							if (digit > 15) {
								s = new String(text, iStart, cursor - iStart);
								value = parseNumber(s);
								return cursor + 1;
							}

							value = (short) (value << 4);
							value = (short) (value + digit);
						}

						return cursor + 1;
					case '-':
						if (plain) {
							this.appendQuotedText(sb, text, iStart, cursor, quote);
							iStart = cursor + 1;
							plain = false;
						} else {
							// Only the first dash splits the tag; later ones just set colorHex.
							colorHex = 1;
						}
						// falls through to step past the dash
					default:
						++cursor;
				  }
			  }
			  // The loop reached limit without finding ']', so the final loop returns limit.
			  break;
		  default:
			  // Chinese names are matched exactly, without case folding. Two-character names end
			  // in 色 with ']' at cursor + 2, magenta is 洋红, and cyan is the three-character 蓝绿色
			  // with ']' at cursor + 3.
			  if (cursor + 2 < limit) {
				  if (text[cursor + 2] == ']') {
					  if (text[cursor + 1] == '色') {
						  switch (text[cursor]) {
							  case '蓝':
								  color = Color2.BLUE;
								  return cursor + 3;
							  case '黑':
								  color = Color2.BLACK;
								  return cursor + 3;
							  case '绿':
								  color = Color2.GREEN;
								  return cursor + 3;
							  case '白':
								  color = Color2.WHITE;
								  return cursor + 3;
							  case '红':
								  color = Color2.RED;
								  return cursor + 3;
							  case '黄':
								  color = Color2.YELLOW;
								  return cursor + 3;
						  }
					  } else if (text[cursor] == '洋' && text[cursor + 1] == '红') {
						  color = Color2.MAGENTA;
						  return cursor + 3;
					  }
				  } else if (cursor + 3 < limit && text[cursor + 3] == ']' && text[cursor + 2] == '色' && text[cursor] == '蓝'
						  && text[cursor + 1] == '绿') {
					  color = Color2.CYAN;
					  return cursor + 4;
				  }
			  }
			  break;
		}

		// Fallback for unmatched or partly matched tags: cursor may already be inside the tag, and
		// the scan resumes there until just past ']'.
		while (cursor < limit) {
			if (text[cursor++] == ']') {
				return cursor;
			}
		}
		return cursor;
	}

	/**
	 * The text of a [$-xxxx] tag as a number when it is not four hex digits: its decimal value, or 0
	 * when it is not a number either.
	 */
	private static short parseNumber(String text) {
		// Integer.parseInt runs after trimming; the cast keeps the low 16 bits, so 70000 becomes
		// 4464.
		try {
			return (short) Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads a tag whose '[' is at bracket; returns the index just past its ']', as parseToken does
	 * for the text after the bracket.
	 */
	int consumeLiteral(char[] text, int bracket, int limit, StringBuilder sb, boolean quote) {
		return parseToken(text, bracket + 1, limit, sb, quote);
	}

	/** The language id of a [$-xxxx] tag (its low 16 bits); 0 when the section has none. */
	short getLanguageId() {
		return value;
	}

	String getPattern() {
		return pattern;
	}

	void setPattern(String pattern) {
		this.pattern = pattern;
	}

	int getTagCount() {
		return tagCount;
	}

	void setSpace(PaletteSource space) {
		this.space = space;
	}

	void setName(String name) {
		this.name = name;
	}

	void setExtraFlag(boolean ex) {
		// Touches bit 2 only: OR sets it, and AND with -5 (every bit but that one) clears it,
		// leaving the DBNum bits alone.
		flags = (byte) (ex ? flags | 4 : flags & -5);
	}

	boolean isDefaultColor() {
		return this.flags == 0 && Color2.sameColor(Color2.TRANSPARENT, this.color);
	}

	boolean matchesMagenta(char[] text, int cursor, int limit) {
		if (cursor + 7 < limit && text[cursor + 7] == ']' && (text[cursor + 1] | 32) == 97 && (text[cursor + 2] | 32) == 103 && (text[cursor + 3] | 32) == 101 && (text[cursor + 4] | 32) == 110 && (text[cursor + 5] | 32) == 116 && (text[cursor + 6] | 32) == 97) {
			this.color = Color2.MAGENTA;
			return true;
		} else {
			return false;
		}
	}

	String getName() {
		return name;
	}

	PaletteSource getSpace() {
		return space;
	}

	Color2 getColor() {
		return color;
	}

	short getValue() {
		return value;
	}

	boolean hasAnyFlag() {
		// True when any of the low three bits is set.
		return (flags & 255 & 3) != 0 || (flags & 255 & 4) != 0;
	}

	int getFlagBits() {
		return flags & 255 & 3;
	}

	PaletteCache getPalette() {
		// Returns null without a DBNum digit; otherwise it builds the cache once with that digit
		// (1 to 3) and reuses it.
		if ((flags & 255 & 3) == 0) {
			return null;
		} else {
			if (palette == null) {
				palette = new PaletteCache(this, flags & 255 & 3);
			}

			return palette;
		}
	}

	boolean hasExtraFlag() {
		return (flags & 255 & 4) != 0;
	}

	/**
	 * Whether the section is shown in the alternate (Hijri) calendar: the extra flag PatternParser
	 * sets for a "b2" prefix.
	 */
	boolean isAlternateCalendar() {
		return hasExtraFlag();
	}

	/** The native-digit converter of a [DBNum1]..[DBNum3] section; null without one. */
	PaletteCache getDigitMapper() {
		return getPalette();
	}

	/** Whether "mmm"/"mmmm" are read as month names (otherwise kept as literal text). */
	private boolean monthNames = true;

	/** 0: h, m and s are plain text; 1 and above: they are time fields. */
	private int timeSupportLevel = 1;

	/** Whether the section's native-number parts are written in their compact form. */
	private boolean wrapped;

	/**
	 * The name of month (1 to 12), abbreviated or full, in the section's culture (the system's
	 * culture when the section has none).
	 */
	String getMonthName(int month, boolean abbreviated) {
		// Same fallback as the [ColorN] lookup: the assigned PaletteSource, else
		// PaletteSource.getDefault().
		PaletteSource culture = this.space != null ? this.space : PaletteSource.getDefault();
		return culture.getDateSymbols().getMonthName(month, abbreviated);
	}

	boolean supportsMonthNames() {
		return monthNames;
	}

	int getTimeSupportLevel() {
		return timeSupportLevel;
	}

	boolean isWrapped() {
		return wrapped;
	}
}
