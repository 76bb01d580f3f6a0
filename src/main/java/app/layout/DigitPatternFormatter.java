/*
 * Turns a number pattern into segment data, then reworks the text a DecimalFormatter produces for
 * it. scanPatternChar records the decimal point, grouping, digit and bracketed tokens into a
 * SegmentBuilder. applyPattern copies the builder's segment tables into fields and creates
 * innerLayout, so it must run before layoutInto. layoutInto writes the plain formatted number, and
 * formatDigits rewrites its characters in passes: subclass grouping through insertGrouping, fill
 * digits, section text between digit runs, and removal of NUL markers, which become placeholders.
 */
package app.layout;

import java.util.Arrays;

/**
 * Formatter for a decimal pattern
 */
abstract class DigitPatternFormatter extends AbstractFormatter
{

	/**
	 * Per segment, the widths of the digit runs between its sections; applyPattern turns the
	 * builder's cumulative offsets into these differences.
	 */
	private int[][] segmentWidths;
	/**
	 * Total length that section text adds, used to size the buffer in the section pass of
	 * formatDigits.
	 */
	private int extraLength;
	/**
	 * Boundaries of the segments within the current digit text: one start per segment plus a final
	 * entry set to the text length. formatDigits replaces this array when fill digits shift the
	 * boundaries.
	 */
	private int[] positions;
	/**
	 * Per boundary, the characters to skip before a segment's digits; formatDigits sets the first
	 * entry to 1 for a leading '-' and the last entry to 0.
	 */
	private int[] signOffsets;
	/**
	 * Per segment, the starting placeholder slot for a right-to-left segment; slots are counted
	 * down from this value minus one.
	 */
	private int[] extraOffsets;
	/**
	 * Per segment, a set bit means fill digits are prepended and sections are placed right to
	 * left; a clear bit means fill is appended and sections are placed left to right.
	 */
	private Bits orientation;
	private int[] tailPositions;
	/**
	 * Per segment, the total length reserved for section text in the right-to-left layout.
	 */
	private int[] baseOffsets;
	private DecimalFormatter innerLayout;
	/**
	 * Per segment, the fill choices; a negative entry r stands for size -r-1 and makes its
	 * inserted character a NUL marker instead of a digit or separator.
	 */
	private int[][] groupSizes;
	/**
	 * Counts of negative and non-negative entries in groupSizes; their sum sizes the fill and
	 * marker buffers.
	 */
	private int groupCount;
	private int digitCount;
	protected char decimalChar;
	protected char groupingChar;
	/**
	 * Per segment, the sections whose text is placed between digit runs; a null row means the
	 * segment has none.
	 */
	private FormatSection[][] segmentRows;

	/**
	 * @param settings the formatting configuration
	 */
	DigitPatternFormatter(PatternConfig settings)
	{
		super(settings);
	}
	
	
	@Override
	void layoutInto(
			FormatContext2 ctx,
			double value, 
			FormattedValue output)
	{
		// The inner formatter writes the number first, and formatDigits then reshapes the
		// characters it produced in the same output.
		innerLayout.writeFormatted(ctx, value, output);
		formatDigits(output.getChars(),ctx,output);
	}

	
	/**
	 * Handles the pattern character at cp, first appending any pending literal text from cn up to
	 * cp. A negative result -k-1 carries k, which is cp+1 for single characters; a ',' after the
	 * decimal point returns cp+1 unencoded, and other characters go to scanLiteralChar.
	 */
	protected int scanPatternChar(
			char[] ca,
			int cp,
			int ce, 
			int cn, 
			SegmentBuilder parser)
	{
		char c = ca[cp];
		switch (c)
		{
		case '[':
			if (cn < cp)
			{
				parser.getInput().append(ca, cn, cp - cn);
			}
			// A bracketed token is parsed by the settings, and its result is returned in the same
			// negative form.
			return -settings.parseToken(
					ca, cp, ce, 
					parser.getInput(), false) - 1;
		case '.':
			if (cn < cp)
			{
				parser.getInput().append(ca, cn, cp - cn);
			}
			// Only the first '.' becomes the decimal point: the pending chunk is finished at the
			// current output length and that length is recorded. A later '.' is kept as the
			// decimal separator in the literal input.
			if (builder.getDecimalPosition() < 0)
			{
				parser.finish(true,parser.getOutput().length());
				builder.setDecimalPosition(
						parser.getOutput().length());
				parser.getOutput().append('.');
			}
			else
			{
				parser.getInput().append(decimalChar);
			}
			return -cp - 2;
		case ',':
			// Once the decimal point is recorded, a ',' is not written to the output pattern.
			if (builder.getDecimalPosition() > -1)
			{
				return cp + 1;
			}
			else
			{
				if (cn < cp)
				{
					parser.getInput().append(ca, cn, cp - cn);
				}
				parser.getOutput().append(',');
				return -cp - 2;
			}
		case '#':
			if (cn < cp)
			{
				parser.getInput().append(ca, cn, cp - cn);
			}
			parser.flushChunk();
			parser.getOutput().append('#');
			return -cp - 2;
		case '0':
			if (cn < cp)
			{
				parser.getInput().append(ca, cn, cp - cn);
			}
			// '0' and '?' differ from '#' only by the gap added before the flush (true for '0',
			// false for '?'); all three add '#' to the output pattern.
			parser.addGap(true);
			parser.flushChunk();
			parser.getOutput().append('#');
			return -cp - 2;
		case '?':
			if (cn < cp)
			{
				parser.getInput().append(ca, cn, cp - cn);
			}
			parser.addGap(false);
			parser.flushChunk();
			parser.getOutput().append('#');
			return -cp - 2;
		}
		return scanLiteralChar(ca, cp, ce, cn, parser
				.getInput());
	}

	
	protected void applyPattern(SegmentBuilder parser, String content)
	{
		// do the positions for inner segments
		this.segmentRows = parser.getSegments();
		// The position tables are taken only when the builder produced segments; positions and
		// signOffsets exist only in that case, and formatDigits writes to them.
		if (this.segmentRows != null)
		{
			// copy segment widths
			this.segmentWidths = parser.getOffsets();

			this.baseOffsets = parser.getSizes();

			// extra length
			this.extraLength = parser.getTotal();

			// copy orientation
			this.orientation = parser.getMarkerTable();

			this.tailPositions = parser.getSpacings();

			this.extraOffsets = parser.getPositions();

			this.groupSizes = parser.getExtras();

			// convert widths into segment widths
			for (int i = 0; i < this.segmentWidths.length; i++)
			{
				if (this.segmentWidths[i] != null)
				{
					if (this.orientation.getBit(i))
					{
						for (int p = 1; p < this.segmentWidths[i].length; p++)
						{
							this.segmentWidths[i][p - 1] -=
									this.segmentWidths[i][p];
						}
					}
					else
					{
						for (int p =
								this.segmentWidths[i].length - 1; p > 0; p--)
						{
							this.segmentWidths[i][p] -=
									this.segmentWidths[i][p - 1];
						}
					}
				}
			}

			// count the broken out digits/groups
			if (this.groupSizes != null)
			{
				this.groupCount = 0;
				this.digitCount = 0;
				for (int i = 0; i < this.groupSizes.length; i++)
				{
					if (this.groupSizes[i] != null)
					{
						for (int r: this.groupSizes[i])
						{
							if (r < 0)
							{
								this.groupCount++;
							}
							else
							{
								this.digitCount++;
							}
						}
					}
				}
			}
			// allocate the segment working area
			this.positions = new int[this.segmentRows.length + 1];
			this.signOffsets = new int[this.positions.length];
		}
		this.innerLayout = new DecimalFormatter(
				this.settings, 
				content);		
	}
	
	/**
	 * Read the separator characters from the _palette
	 * @param _palette the _palette
	 */
	protected void readSymbols(PaletteSource _palette)
	{
		// These separators are what a repeated '.' appends and what the fill step scans for and
		// inserts as grouping.
		this.decimalChar =
				_palette.getSymbols().getDecimalSeparator();
		this.groupingChar =
				_palette.getSymbols().getGroupingSeparator();
	}

	
	/**
	 * apply fragments
	 * @param digits the digits to format
	 * @param ctx formatting context
	 * @param out output
	 */
	void formatDigits(
			char[] digits, 
			FormatContext2 ctx, 
			FormattedValue out)
	{
		// Boundary 0 is the text start, and segment 0 skips a leading '-' through signOffsets[0].
		// The last boundary is the text end. The subclass then inserts grouping and may return a
		// new buffer.
		this.positions[0] = 0;
		if (digits.length > 0 && digits[0] == '-')
		{
			this.signOffsets[0] = 1;
		}
		else
		{
			this.signOffsets[0] = 0;
		}
		this.positions[this.positions.length - 1] = 
				digits.length;
		this.signOffsets[this.signOffsets.length - 1] = 0;
		digits = insertGrouping(
				digits, 
				this.positions, 
				this.signOffsets);
		
		//if we have groups then mark them.
		char[] newDigits = null;
		int newDiff = 0;
		int pos = 0;
		int count = 0;
		int[] markers = null;
		// Markers hold the positions of NUL characters. For example, digitCount 4 and groupCount 2
		// reserve 6/3 + 2 = 4 slots.
		if (this.groupCount > 0)
		{
			markers = new int[
							((this.digitCount + this.groupCount)/3) +
							this.groupCount];
		}
		if (this.groupCount + this.digitCount > 0)
		{
			int[] newPositions = null;
			for (int i = 0; i < this.groupSizes.length; i++)
			{
				if (this.groupSizes[i] != null)
				{
					// find the first group size that covers the segment
					int start = 
							this.positions[i] + 
							this.signOffsets[i];
					int end = this.positions[i + 1];
					int subLen = end - start;
					if (this.orientation.getBit(i))
					{
						// Right-filled segment: the scan goes down from the last entry to find the
						// highest w whose decoded size covers the segment length; entries 0..w are
						// then prepended as fill.
						for (int w = this.groupSizes[i].length - 1;
							 w > -1;
							 w--)
						{
							int val = this.groupSizes[i][w];
							if (val < 0)
							{
								val = -val - 1;
							}
							if (val >= subLen)
							{
								int write;
								// The first fill copies everything before the segment and
								// snapshots the boundaries; later fills copy only the text since
								// the previous segment end, pos.
								if (newDigits == null)
								{
									newDigits = new char[
									          digits.length + 
									          (this.builder.usesGrouping() ?
												( this.groupCount + this.digitCount + 1 + 
												 (this.groupCount + this.digitCount - 1)/3) :
												 this.groupCount + this.digitCount)];
									// take remaining portion
									System.arraycopy(
											digits, 
											0, 
											newDigits, 
											0, 
											start);
									newPositions = new int[this.positions.length];
									System.arraycopy(
											this.positions,
											0, 
											newPositions, 
											0, 
											this.positions.length);
									write = start;
								}
								else
								{
									System.arraycopy(
											digits, 
											pos, 
											newDigits, 
											newDiff, 
											start - pos);
									write = newDiff + (start - pos);
								}
								// count the grouping characters needed by the fill digits
								int groupExtra = 0;
								int grouping = 0;
								// The segment's digits before its first separator are counted, and
								// three or more means a separator goes right before the existing
								// digits. Example: segment "12" with w 3 gives groupExtra 2 and
								// grouping (3+2)/3 = 1. The loop writes "000,0" before "12",
								// giving "000,012", and later boundaries move by 3+1+1 = 5.
								if (this.builder.usesGrouping())
								{
									int hasSeparator = 0;
									for (int c = start;
										 c < end && digits[c] != this.groupingChar;
										 c++)
									{
										if (digits[c] >= '0' && digits[c] <= '9' &&
											++groupExtra > 2)
										{
											hasSeparator = 1;
											groupExtra = 0;
											break;
										}
									}
									grouping = hasSeparator + (w + groupExtra) / 3;
								}
								// advance positions of later segments
								for (int p = i + 1; p < this.positions.length;p++)
								{
									newPositions[p]+=w + 1 + grouping;
								}
								// A negative entry writes a NUL marker and records its position,
								// including in a separator slot reached on that entry.
								for (int p = 0;p <= w;p++)
								{
									if (this.groupSizes[i][p] < 0)
									{
										newDigits[write] = 0;
										markers[count] = write;
										count++;
									}
									else
									{
										newDigits[write] = '0';
									}
									write++;
									if (this.builder.usesGrouping() && grouping > 0 && ((
											 (w - p + groupExtra)%3) == 0))
									{
										if (this.groupSizes[i][p] < 0)
										{
											newDigits[write] = 0;
											markers[count] = write;
											count++;
										}
										else
										{
											newDigits[write] = this.groupingChar;
										}
										write++;
										grouping--;
									}
								}
								System.arraycopy(
										digits, 
										start, 
										newDigits, 
										write, 
										subLen);
								// update position information
								newDiff = write + subLen;
								pos = end;
								break; // done from the right side
							}
						}
					}
					else
					{
						// Left-filled segment: the first entry from the start whose decoded size
						// covers the segment picks w. Entries w to the end are appended after the
						// segment's digits, which moves later boundaries by length - w.
						for (int w = 0;w < this.groupSizes[i].length;w++)
						{
							int val = this.groupSizes[i][w];
							if (val < 0)
							{
								val = -val - 1;
							}
							if (val >= subLen)
							{
								// take remaining portion
								if (newDigits == null)
								{
									newDigits = new char[
									         digits.length + 
									         this.groupCount + this.digitCount]; 
									System.arraycopy(
											digits, 
											0, 
											newDigits, 
											0, 
											end);
									newDiff = end;
									newPositions = new int[this.positions.length];
									System.arraycopy(
											this.positions,
											0, 
											newPositions, 
											0, 
											this.positions.length);
								}
								else
								{
									System.arraycopy(
											digits, 
											pos, 
											newDigits, 
											newDiff, 
											end - pos);
									newDiff += end - pos;
								}
								// advance positions of later segments
								for (int p = i + 1;
									 p < this.positions.length;
									 p++)
								{
									newPositions[p] += this.groupSizes[i].length - w;
								}

								for (int p =
										this.groupSizes[i].length - (this.groupSizes[i].length - w);
									 p < this.groupSizes[i].length;
									 p++)
								{
									if (this.groupSizes[i][p] < 0)
									{
										newDigits[newDiff] = 0;
										markers[count] = newDiff;
										count++;
									}
									else
									{
										newDigits[newDiff] = '0';
									}
									newDiff++;
								}
								pos = end;
								break; // done from left of the group sizes
							}
						}
					}
				}
			}
			// Copies the tail after the last filled segment, trims to the written length and
			// adopts the shifted boundaries; signOffsets is left unchanged.
			if (newDigits != null)
			{
				System.arraycopy(
						digits, 
						pos, 
						newDigits, 
						newDiff, 
						digits.length - pos);
				
				newDiff += digits.length - pos;
				digits = new char[newDiff];
				System.arraycopy(newDigits, 0, digits, 0, newDiff);
				this.positions = newPositions;
			}
		}
		// sort the marker positions
		if (count > 0)
		{
			// The shifting loops below stop at the first marker at or past a position and shift
			// all later markers, which needs ascending order.
			Arrays.sort(markers, 0, count);
		}
		if (this.extraLength > 0 ||
			this.tailPositions != null)
		{
			newDigits = new char[digits.length + this.extraLength];
			if (this.tailPositions != null)
			{
				out.setPlaceholders(this.tailPositions);
			}
			pos = 0;
			newDiff = 0;
			int digitPos = 0;
			for (int i = 0; i < this.segmentRows.length; i++)
			{
				if (this.segmentRows[i] != null)
				{
					int group = this.positions[i] + this.signOffsets[i];
					int gEnd = this.positions[i + 1];
					if (group - pos > 0)
					{
						System.arraycopy(
								digits, 
								pos, 
								newDigits, 
								newDiff, 
								group - pos);
						newDiff += group - pos;
						pos = group;
					}
					// Right to left: writing starts at newDiff plus the reserved section length
					// plus the digit count and moves left. Each width's digits are taken from the
					// tail, with the section text placed before them. left ends back at newDiff
					// only when baseOffsets[i] equals the section text written.
					if (this.orientation.getBit(i))
					{
						if (this.extraOffsets != null)
						{
							digitPos = this.extraOffsets[i] - 1;
						}
						int left = newDiff + this.baseOffsets[i] + (gEnd - group);
						int tail = gEnd;
						for (int w = this.segmentRows[i].length-1; w > -1; w--)
						{
							int takeW = Math.min(tail - group, this.segmentWidths[i][w]); 
							if (takeW > 0)
							{
								left -= takeW;
								tail = tail - takeW;
								System.arraycopy(
										digits, 
										tail, 
										newDigits, 
										left, 
										takeW);
							}
							FormattedValue cp = 
								this.segmentRows[i][w].evaluate(
									ctx, 
									14, 
									0.0);
							
							if (!cp.isEmpty())
							{
								char[]  rest = cp.getChars();
							
								left -= rest.length;
								System.arraycopy(rest, 0, newDigits, left, rest.length);
								// Markers at or after tail lie right of the inserted text, so they
								// move by its length.
								if (count > 0)
								{
									for (int f = 0; f < count;f++)
									{
										if (markers[f] >= tail)
										{
											for (int q = f; q < count;q++)
											{
												markers[q] += rest.length;
											}
											break;
										}
									}
								}
							}
							// Placeholders are stored counting down through the slots, at left
							// plus their offset within the section.
							int adj = cp.placeholderCount();
							if (adj > 0)
							{
								for (int p = adj - 1; p > -1; p--)
								{
									out.setPlaceholder(
											digitPos,
											left + cp.getPlaceholder(p));
									digitPos--;
								}
							}
						}
						if (tail - group > 0)
						{
							left = left - (tail - group);
							System.arraycopy(
									digits, 
									tail - (tail - group), 
									newDigits, 
									left, 
									tail - group);
						}
						// newDiff returns to the segment's right edge, and digitPos restarts at
						// extraOffsets[i].
						newDiff = left + (this.baseOffsets[i] + (gEnd - group));
						if (this.extraOffsets != null)
						{
							digitPos=this.extraOffsets[i];
						}
						pos = gEnd;
					}
					else
					{
						// Left to right: the digits of each width are copied, then the section's
						// placeholders are recorded relative to the current end and its text is
						// appended. digitPos keeps counting up from its previous value.
						for (int w = 0;w < this.segmentRows[i].length;w++)
						{
							int takeW = Math.min(gEnd - pos, this.segmentWidths[i][w]);
							if (takeW > 0)
							{
								System.arraycopy(
										digits, 
										pos, 
										newDigits, 
										newDiff, 
										takeW);
								pos+=takeW;
								newDiff+=takeW;
							}

							FormattedValue cp = 
								this.segmentRows[i][w].evaluate(
									ctx, 
									14, 
									0.0);
							int adj = cp.placeholderCount();
							if (adj > 0)
							{
								for (int p = 0; p < adj; p++)
								{
									out.setPlaceholder(
											digitPos,
											newDiff + cp.getPlaceholder(p));
									digitPos++;
								}
							}
							if (!cp.isEmpty())
							{
								char[]  rest = cp.getChars();
								System.arraycopy(
										rest,
										0,
										newDigits,
										newDiff, 
										rest.length);
								newDiff+=rest.length;
								if (count > 0)
								{
									for (int f = 0; f < count;f++)
									{
										if (markers[f] >= pos)
										{
											for (int q = f; q < count;q++)
											{
												markers[q] += rest.length;
											}
											break;
										}
									}
								}
							}
						}
					}
				}
			}
			// Copies the digits after the last segment.
			System.arraycopy(
					digits, 
					pos, 
					newDigits, 
					newDiff, 
					digits.length - pos);
			digits = newDigits;
		}
		// Removes the NUL markers and merges their placeholders with tailPositions in text order.
		// Example: markers at 2 and 5 in a 7-character text leave 5 characters and placeholders at
		// 2 and 4, because each marker's position drops by holdUp, the number removed before it.
		if (count > 0)
		{
			int[] secondary;

			newDigits = new char[digits.length - count];
			if (this.tailPositions != null)
			{
				secondary = new int[this.tailPositions.length + 
				                    count];
			}
			else
			{
				secondary = new int[count];
			}
			out.setPlaceholders(secondary);
			pos = 0;
			newDiff = 0;
			int cp = 0, uf = 0, holdUp = 0;
			
			for (int i = 0; i < count;i++)
			{
				if (this.tailPositions != null)
				{
					// Tail placeholders that come before marker i are copied first, their
					// positions moved left by the i markers already removed.
					while (cp < this.tailPositions.length)
					{
						secondary[uf] = this.tailPositions[cp];
						int ref = out.getPlaceholder(uf);
						if (ref > markers[i])
						{
							break;
						}
						out.setPlaceholder(uf,ref - i);
						uf++;
						cp++;
					}
				}
				System.arraycopy(digits, pos, newDigits, newDiff,markers[i] - pos);
				newDiff+=markers[i] - pos;
				pos+=markers[i] - pos + 1;
				
				secondary[uf] = FormattedValue.of(false, markers[i]- holdUp,ctx.getSettings());
				holdUp++;
				uf++;
			}
			
			// Remaining tail placeholders lie after all markers and move left by count.
			if (this.tailPositions != null)
			{
				while (cp < this.tailPositions.length)
				{
					secondary[uf] = this.tailPositions[cp];
					out.setPlaceholder(uf,out.getPlaceholder(uf) - count);
					uf++;
					cp++;
				}
			}
			
			if (digits.length - pos > 0)
			{
				System.arraycopy(digits, pos, newDigits, newDiff,digits.length - pos);
			}
			digits = newDigits;
		}
		out.setChars(2,digits);
	}

	
	/**
	 * Insert grouping as appropriate
	 * @param digits digits to look at
	 * @param positions segment start positions
	 * @param signOffsets sign offsets of the segments
	 * @return same buffer or updated buffer
	 */
	protected abstract char[] insertGrouping(
			char[] digits, 
			int[] positions, 
			int[] signOffsets);

	
	
}
