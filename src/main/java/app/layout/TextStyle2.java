/*
 * Collects the paragraph and text settings for one chart text (indents, spacing, tab settings,
 * wrap, direction, an angle string, a base RunStyle and an ordered list of text runs) and copies
 * them onto cells, shapes, elements, notes, frames or an image holder. Runs come from addRun, or
 * from initFromContent, which formats the content's cell references into one space-joined run. The
 * cell, shape, note and frame paths merge the chart's default font into layout through applyLayout
 * before using it. A single run styles the target's brush and supplies its text. Several runs
 * become Tokens whose offsets follow the concatenated text.
 */
package app.layout;

import java.util.ArrayList;


class TextStyle2
{
	String label;
	boolean vertical;
	String colorName;

	/**
	 * A numeric string that applyUtcOffset turns into the target's angle; the exact string
	 * "-60000000" selects vertical text instead.
	 */
	String utcOffset;
	boolean hasOffset;
	/**
	 * The apply methods copy tabWidth only after this has cleared useDefaultTabWidth.
	 */
	public void setTabWidth(int tabWidth)
	{
		this.tabWidth = tabWidth;

		useDefaultTabWidth = false;
	}
	int getSpaceBefore()
	{
		return spaceBefore;
	}
	int getSpaceAfter()
	{
		return spaceAfter;
	}
	int getFirstLineIndent()
	{
		return firstLineIndent;
	}
	int getLeftIndent()
	{
		return leftIndent;
	}
	int getRightIndent()
	{
		return rightIndent;
	}
	int getLineSpacing()
	{
		return lineSpacing;
	}
	void setFirstLineIndent(int firstLineIndent)
	{
		this.firstLineIndent = firstLineIndent;
	}
	/**
	 * Raising hasLeftIndent is what makes applyToShape copy this value into leftColor; the flag is
	 * never lowered here.
	 */
	void setLeftIndent(int leftIndent)
	{
		this.leftIndent = leftIndent;

		if(!hasLeftIndent)
			hasLeftIndent = true;
	}
	void setRightIndent(int rightIndent)
	{
		this.rightIndent = rightIndent;

		if(!hasRightIndent)
			hasRightIndent = true;
	}
	/**
	 * The flag raised here is hasFirstIndent, which applyToShape reads to copy spaceBefore into
	 * rightColor.
	 */
	void setSpaceBefore(int spaceBefore)
	{
		this.spaceBefore = spaceBefore;

		if(!hasFirstIndent)
			hasFirstIndent = true;
	}
	void setSpaceAfter(int spaceAfter)
	{
		this.spaceAfter = spaceAfter;

		if(!hasSpaceAfter)
			hasSpaceAfter = true;
	}
	void setLineSpacing(int lineSpacing)
	{
		this.lineSpacing = lineSpacing;
	}
	public int getDefaultTabStop()
	{
		return defaultTabStop;
	}
	public int getTabWidth()
	{
		return tabWidth;
	}
	/**
	 * Null text adds nothing, so this method never puts a null text into runs.
	 */
	void addRun(String text)
	{
		if(text == null)
			return;

		ParsedUri run = new ParsedUri();
		run.text = text;

		// the first call starts the run list
		if(runs == null)
			runs = new ArrayList();

		ListUtil.add(runs, run);
	}
	private int spaceBefore;
	private int spaceAfter;
	private int firstLineIndent;
	private int lineSpacing;
	/**
	 * When set, applyToShape hides the shape's bullets and, on its ChartRef path with no runs,
	 * blanks the display text.
	 */
	boolean hideBullets = false;
	private int leftIndent;
	private int rightIndent;
	/**
	 * These flags mark which indent and spacing values were set through their setters;
	 * applyToShape copies only marked values.
	 */
	boolean hasLeftIndent;
	boolean hasRightIndent;
	boolean hasFirstIndent;
	boolean hasSpaceAfter;

	private boolean wordWrap = false;
	private boolean keepTogether = false;
	private int defaultTabStop = 512;
	private int tabWidth = 257;

	/**
	 * While true, the apply methods leave the target's own tab stop or tab width untouched.
	 */
	boolean useDefaultTabStop = true;
	boolean useDefaultTabWidth = true;
	void setWordWrap(boolean value)
	{
		this.wordWrap = value;
	}
	boolean isWordWrap()
	{
		return wordWrap;
	}
	void setKeepTogether(boolean value)
	{
		this.keepTogether = value;
	}
	boolean isKeepTogether()
	{
		return keepTogether;
	}
	/**
	 * Ordered ParsedUri runs; texts are concatenated and each becomes a Token at the sum of
	 * earlier lengths, so "ab" then "cde" give tokens at offset 0 length 2 and offset 2 length 3.
	 */
	ArrayList runs = null;
	int outlineLevel = 1;
	/**
	 * Base run style; null until an apply method creates one, or applyToElement adopts the
	 * caller's style.
	 */
	RunStyle layout = null;
	/**
	 * When set, the apply methods attach it to the target as richText and clear auto-generation;
	 * applyImageData reads its imageData.
	 */
	RichText fill = null;

	boolean autoFit = true;
	boolean vertOverflow = false;
	boolean rightToLeft = false;
	String fontFamily = null;
	/**
	 * Stores content as fill in every case. Only content with cell references gets a run: the
	 * references collected from them and the formula are each formatted, then joined with single
	 * spaces, so values shown as "1" and "2" give "1 2". An empty collection adds no run.
	 */
	void initFromContent(RichText content, ChartModel chart)
	{
		fill = content;

		if(content.getCellRefs() != null)
		{
			ArrayList crelist = new ArrayList();
			ArrayList cellrefs = content.getCellRefs();
			String formula = content.getFormula();
			TextParser.collectReferences(cellrefs, formula, crelist, false);

			if(crelist.size() == 0)
				return;

			String s = "";

			for(int i = 0; i < crelist.size(); i++)
			{
				s = s + this.formatText(((CellReference2)crelist.get(i)), chart.getView().getDocumentContext());

				if(i != crelist.size() - 1)
					s = s + " ";
			}

			this.addRun(s);
		}
	}
	/**
	 * A null value or empty text returns the reference's own text unformatted. Value type 1 must
	 * hold a Double; the number passes through TextPositions.adjust with the workbook's date
	 * system, which the other branch skips. An explicit format string wins, an empty one falls
	 * back to the workbook format at a non-zero formatIndex, and a still-empty string reaches the
	 * formatter as null.
	 */
	private String formatText(CellReference2 cref, Context2 ctx)
	{
		String formatString = null;

		if(cref.valueType == 1)
		{
			if(cref.value == null)
				return cref.getText();

			if("".equals(cref.getText()))
				return cref.getText();

			double val;

			// A non-Double value throws on the cast; the catch returns the unformatted text.
			try
			{
				val = ((Double)cref.value).doubleValue();
			}
			catch(Exception e)
			{
				return cref.getText();
			}

			formatString = cref.formatString;

			if((formatString == null || "".equals(formatString)) && cref.formatIndex != 0)
				formatString = ctx.getWorkbook().getFormatter().getFormatString(cref.formatIndex);

			val = TextPositions.adjust(val, ctx.getWorkbook().getDateSystem());

			if(formatString != null && "".equals(formatString))
				formatString = null;

			return ctx.getWorkbook().getFormatter().format(formatString, new Double(val), false).getDisplayText();
		}
		else
		{
			if(cref.value == null)
				return cref.getText();

			if("".equals(cref.getText()))
				return cref.getText();

			formatString = cref.formatString;

			if((formatString == null || "".equals(formatString)) && cref.formatIndex != 0)
				formatString = ctx.getWorkbook().getFormatter().getFormatString(cref.formatIndex);

			if(formatString != null && "".equals(formatString))
				formatString = null;

			return ctx.getWorkbook().getFormatter().format(formatString, cref.value, false).getDisplayText();
		}
	}
	/**
	 * Creates layout when missing, merges chart defaults, then applies angle 360 for auto text
	 * unless flag 2048 is set, and bold for UnitAction cells unless flag 2 is set. The cell gets
	 * layout on its existing brush when it has a format reference, otherwise a new format built
	 * from layout.
	 */
	void applyToCell(BaseCell cell, Workbook2 target, boolean toAutoText)
	{
		// Records whether layout existed before this call; only a pre-existing layout takes the
		// font-name fallback below.
		boolean hadLayout;

		if(layout == null)
		{
			layout = new RunStyle();
			hadLayout = false;
		}
		else
			hadLayout = true;

		this.applyLayout(cell.getChart(), toAutoText);

		// an existing style without any font name falls back to Calibri
		if(ObjectLookup.castOrNull(cell, ThemedTextElement.class) != null && hadLayout && layout.getFontName() == null)
		{
			NameList fonts = layout.fontNames;

			if(fonts == null || fonts.getCount() == 0)
				layout.setFontName("Calibri");
		}

		UnitAction element = (UnitAction)ObjectLookup.castOrNull(cell, UnitAction.class);

		if(toAutoText && !layout.flags.isSet(2048L))
			layout.setAngle(360);

		if(!layout.flags.isSet(2L) && element != null)
			layout.setBold(true);

		if(cell.getFormatRef() != null)
			layout.applyTo(cell.getBrush());
		else
			cell.setFormat(ColorFormat.createFormat(layout, target));

		cell.rightToLeft = rightToLeft;
		cell.fontFamily = fontFamily;
		cell.colorName = colorName;
		cell.vertical = vertical;

		this.applyUtcOffset(cell);

		if(!useDefaultTabStop)
			cell.setDefaultTabStop(getDefaultTabStop());

		if(!useDefaultTabWidth)
			cell.setTabWidth(getTabWidth());

		if(runs != null && runs.size() > 0)
		{
			String cellText;

			if(runs.size() == 1)
			{
				ParsedUri rs = (ParsedUri)runs.get(0);
				RunStyle toStyle = rs.style;

				if(toStyle == null)
					toStyle = layout;

				if(toStyle != null)
				{
					// Clearing first makes the single run's style replace, not add to, the layout
					// just applied to the brush.
					cell.getBrush().clear();
					toStyle.applyTo(cell.getBrush());
				}

				cellText = rs.text;
			}
			else
			{
				// Several runs replace the cell's tokens; a run with its own style has layout
				// merged into it and gets a fresh TextRun, while an unstyled run gets layout on
				// its token's existing run.
				cell.setTokens(new ArrayList());
				StringBuilder text = new StringBuilder();
				int offset = 0;

				for(int i = 0; i < runs.size(); i++)
				{
					ParsedUri rs = (ParsedUri)runs.get(i);

					if(rs.text == null)
						continue;

					int rlen = rs.text.length();
					Token rt = new Token(offset, rlen, target, cell);

					if(rs.style != null)
					{
						rs.style.mergeFrom(layout, 1.0d);
						TextRun colors = new TextRun(target, null, true);
						rs.style.applyTo(colors);
						rt.setRun(colors);
					}
					else
						layout.applyTo(rt.getRun());

					offset += rlen;

					text.append(rs.text);

					ListUtil.add(cell.getTokens(), rt);
				}

				cellText = BuilderResults.asString(text);
			}

			cell.setText(cellText);
		}

		if(fill != null)
		{
			cell.richText = fill;
			cell.setAutoGenerated(false);
		}

		cell.setWordWrap(this.isWordWrap());
		cell.setKeepTogether(this.isKeepTogether());
		cell.setOutlineLevel(outlineLevel);
	}
	/**
	 * The indent values and their flags go to the shape's symbol and color fields: leftIndent to
	 * leftColor, spaceBefore to rightColor, rightIndent to topColor, spaceAfter to bottomColor.
	 */
	void applyToShape(CellValueFormat shape, Workbook2 target)
	{
		shape.hasSymbolOne = hasLeftIndent;
		shape.hasSymbolTwo = hasFirstIndent;
		shape.hasSymbolThree = this.hasRightIndent;
		shape.hasSymbolFour = this.hasSpaceAfter;

		if(hasLeftIndent)
			shape.leftColor = this.getLeftIndent();

		if(hasFirstIndent)
			shape.rightColor = this.getSpaceBefore();

		if(this.hasRightIndent)
			shape.topColor = this.getRightIndent();

		if(this.hasSpaceAfter)
			shape.bottomColor = this.getSpaceAfter();

		if(hideBullets)
			shape.setBulletsVisible(false);

		if(fill != null)
		{
			shape.richText = fill;
			shape.setAutoGenerated(false);
		}

		// Only a null layout with a ChartRef owner takes this early path, which writes runs
		// without applyLayout and returns; any other null layout is replaced by a fresh RunStyle.
		if(layout == null)
		{
			if(shape.getOwner() != null && (shape.getOwner() instanceof ChartRef))
			{
				if(runs != null)
				{
					if(runs.size() == 1)
					{
						ParsedUri rstyle = (ParsedUri)runs.get(0);
						shape.textValue = rstyle.textValue;
						// A single run with null text stops after copying textValue, leaving text
						// and format unchanged.
						if(rstyle.text == null)
							return;

						shape.setValueText(rstyle.text);
						shape.setAutoGenerated(false);
						RunStyle trs = rstyle.style;

						this.applyUtcOffset(shape);
						TextRun st = null;
						if(trs != null)
						{
							if(shape.getFormatRef() != null)
							{
								st = shape.getBrush();
								trs.applyTo(st);
							}
							else
								shape.setFormat(ColorFormat.createFormat(trs, target));
						}
					}
					else
					{ // multiple runs
						shape.setTokens(new ArrayList());
						StringBuilder text = new StringBuilder();
						TextRun colors = null;
						int offset = 0;

						for(int i = 0; i < runs.size(); i++)
						{
							ParsedUri rs = (ParsedUri)runs.get(i);

							if(rs.text == null)
								continue;

							int rlen = rs.text.length();
							Token rt = new Token(offset, rlen, target, shape);
							colors = null;

							if(rs.style != null)
							{
								colors = new TextRun(target, null, true);

								// Flag 8 is the bit applyLayout checks before setting a font size;
								// a run without it takes the shape's text size.
								if(!rs.style.flags.isSet(8L))
									colors.setSize(shape.getTextSize());

								rs.style.applyTo(colors);
								rt.setRun(colors);
							}

							offset += rlen;
							text.append(rs.text);
							ListUtil.add(shape.getTokens(), rt);
						}

						// On this path auto-generation is cleared only when the joined text is
						// non-empty.
						if(text.length() > 0)
							shape.setAutoGenerated(false);

						shape.setValueText(BuilderResults.asString(text));
					}
				}
				else
				{
					if(hideBullets)
						shape.setDisplayText("");
				}

				return;
			}
			else
				layout = new RunStyle();
		}

		this.applyLayout(shape.getChart(), false);
		this.applyUtcOffset(shape);

		if(!useDefaultTabStop)
			shape.setDefaultTabStop(getDefaultTabStop());

		if(!useDefaultTabWidth)
			shape.setTabWidth(getTabWidth());

		shape.autoFit = autoFit;

		// With no runs only the format is written: layout goes to the brush or a new format, and
		// to the run of every existing token.
		if(runs == null)
		{
			if(shape.getFormatRef() != null)
				layout.applyTo(shape.getBrush());
			else
				shape.setFormat(ColorFormat.createFormat(layout, target));

			if(shape.getTokens() != null && shape.getTokens().size() > 0)
			{
				for(Token t : (ArrayList<Token>)shape.getTokens())
				{
					TextRun cg = t.getRun();

					layout.applyTo(t.getRun());
				}
			}
		}
		else
		{
			if(runs.size() == 1)
			{
				ParsedUri rs = (ParsedUri)runs.get(0);

				if(rs.text != null)
				{
					// A NumberUtil4 owner, or a ChartRef whose target type is a contour type,
					// keeps its own text; only the style is applied.
					boolean contour = shape.getOwner() instanceof NumberUtil4;

					if(!contour)
					{
						ChartRef c = (ChartRef)ObjectLookup.castOrNull(shape.getOwner(),
								ChartRef.class);

						contour = c != null &&
								ChartTypes.isContourType(c.getTarget().getTypeCode());
					}

					if(!contour)
					{
						shape.setValueText(rs.text);
						shape.setAutoGenerated(false);
						shape.textValue = rs.textValue;
					}

					RunStyle rstyle = rs.style;

					if(rstyle == null)
						rstyle = layout;

					if(rstyle != null)
					{
						rstyle.mergeFrom(layout, 1.0d);

						if(shape.getFormatRef() != null)
						{
							TextRun b = shape.getBrush();
							// The old alignment is ORed back after applyTo; when keepsAlignment
							// zeroes it first, an old value of 4 with a style writing 1 ends as 5.
							int align = b.alignment;

							if(shape.keepsAlignment())
								b.alignment = 0;

							rstyle.applyTo(b);
							b.alignment |= align;
						}
						else
							shape.setFormat(ColorFormat.createFormat(rstyle, target));
					}
				}
			}
			else
			{
				// Unlike the early path, the shape format gets layout first, every styled run has
				// layout merged in, and auto-generation is cleared even when all run texts are
				// null.
				if(shape.getFormatRef() != null)
					layout.applyTo(shape.getBrush());
				else
					shape.setFormat(ColorFormat.createFormat(layout, target));

				shape.setTokens(new ArrayList());
				StringBuilder text = new StringBuilder();
				TextRun colors = null;
				int offset = 0;

				for(int i = 0; i < runs.size(); i++)
				{
					ParsedUri rs = (ParsedUri)runs.get(i);

					if(rs.text == null)
						continue;

					int rlen = rs.text.length();
					Token rt = new Token(offset, rlen, target, shape);
					colors = null;

					if(rs.style != null)
					{
						rs.style.mergeFrom(layout, 1.0d);
						colors = new TextRun(target, null, true);

						if(!rs.style.flags.isSet(8L))
							colors.setSize(shape.getTextSize());

						rs.style.applyTo(colors);
						rt.setRun(colors);
					}
					else
						layout.applyTo(rt.getRun());

					offset += rlen;

					text.append(rs.text);

					ListUtil.add(shape.getTokens(), rt);
				}

				shape.setAutoGenerated(false);
				shape.setValueText(BuilderResults.asString(text));
			}
		}

		shape.setWordWrap(this.isWordWrap());
		shape.setKeepTogether(this.isKeepTogether());

		shape.rightToLeft = rightToLeft;
		shape.fontFamily = fontFamily;
		shape.colorName = colorName;
		shape.vertical = vertical;
		shape.setOutlineLevel(outlineLevel);
		shape.setVertOverflow(vertOverflow);
	}
	/**
	 * A null layout adopts baseTextStyle without applyLayout; otherwise chart defaults are merged
	 * in. The single-run path uses copyTo on the element's brush rather than applyTo.
	 */
	void applyToElement(RunStyle baseTextStyle, UnitAction element, Workbook2 target, boolean toAutoText)
	{
		if(layout == null)
		{
			layout = baseTextStyle;
		}
		else if(layout != null)
		{
			this.applyLayout(element.getChart(), toAutoText);
		}

		this.applyUtcOffset(element);

		if(!useDefaultTabStop)
			element.setDefaultTabStop(getDefaultTabStop());

		if(!useDefaultTabWidth)
			element.setTabWidth(getTabWidth());

		if(runs != null && runs.size() > 0)
		{
			String shapeText;

			if(runs.size() == 1)
			{
				ParsedUri rs = (ParsedUri)runs.get(0);
				RunStyle toStyle = rs.style;

				if(toStyle == null)
					toStyle = layout;
				else
				{
					toStyle.mergeFrom(layout, 1.0d);
				}

				TextRun cg = element.getBrush();

				if(toStyle != null)
					toStyle.copyTo(cg);

				shapeText = rs.text;
			}
			else
			{
				element.setTokens(new ArrayList());
				StringBuilder text = new StringBuilder();
				TextRun colors = null;
				RunStyle toStyle;
				int offset = 0;

				for(int i = 0; i < runs.size(); i++)
				{
					ParsedUri rs = (ParsedUri)runs.get(i);

					if(rs.text == null)
						continue;

					int rlen = rs.text.length();
					Token rt = new Token(offset, rlen, target, element);
					colors = null;
					toStyle = rs.style;

					if(toStyle == null)
						toStyle = layout;
					else
					{
						toStyle.mergeFrom(layout, 1.0d);
					}

					RunStyle runStyle = rs.style;
					// A run naming a primary or secondary color gets a ColoredBrush tied to the
					// element's chart, others a plain TextRun; placement is applied before the
					// style.
					if(runStyle != null && (!StringUtil.isEmpty(runStyle.getPrimaryColor()) || !StringUtil.isEmpty(rs.style.getSecondaryColor())))
						colors = new ColoredBrush(target, element.getChart());
					else
						colors = new TextRun(target, null, true);

					UnitAction.applyPlacement(element.getChart(), colors, toAutoText);

					if(toStyle != null)
						toStyle.applyTo(colors);

					rt.setRun(colors);

					offset += rlen;

					text.append(rs.text);

					ListUtil.add(element.getTokens(), rt);
				}

				shapeText = BuilderResults.asString(text);
			}

			element.setText(shapeText);
		}

		if(fill != null)
		{
			element.richText = fill;
			element.setAutoGenerated(false);
		}

		element.setWordWrap(this.isWordWrap());
		element.setKeepTogether(this.isKeepTogether());
		element.setOutlineLevel(outlineLevel);
		element.rightToLeft = rightToLeft;
		element.fontFamily = fontFamily;
		element.colorName = colorName;
		element.vertical = vertical;
	}

	/**
	 * Callers must have made layout non-null when chart is non-null. Without a chart font only
	 * unset values are filled: size 18 for subtitles or 10 otherwise when flag 8 is clear, and the
	 * default text brush's font name when flag 32 is clear. A chart font is merged in at scale 1.2
	 * for subtitles, 1.0 otherwise.
	 */
	void applyLayout(ChartModel chart, boolean isSubtitle)
	{
		if(chart == null)
			return;

		RunStyle tfont = chart.properties.font;

		if(tfont == null)
		{
			if(!layout.flags.isSet(8L))
				layout.setFontSize(isSubtitle ? 18.0d : 10.0d);

			if(!layout.flags.isSet(32L))
				layout.setFontName(chart.getDefaultText().getBrush().fontName);
		}
		else
		{
			double scale = isSubtitle ? 1.2d : 1.0d;
			this.layout.mergeFrom(tfont, scale);
		}
	}
	/**
	 * Only the first run is read, even when there are several; its text becomes the label.
	 */
	void applyToNote(NoteTarget block, Workbook2 target)
	{
		if(fill != null)
		{
			block.richText = fill;
			block.setAutoGenerated(false);
		}

		if(layout == null)
			layout = new RunStyle();

		this.applyLayout(block.getChart(), false);
		this.applyUtcOffset(block);

		if(!useDefaultTabStop)
			block.setDefaultTabStop(getDefaultTabStop());

		if(!useDefaultTabWidth)
			block.setTabWidth(getTabWidth());

		if(runs == null)
		{
			if(block.getFormatRef() != null)
				layout.applyTo(block.getBrush());
			else
				block.setFormat(ColorFormat.createFormat(layout, target));
		}
		else
		{
			ParsedUri rs = (ParsedUri)runs.get(0);

			if(rs.text != null)
			{
				block.setLabelText(rs.text);

				RunStyle rstyle = rs.style;

				if(rstyle == null)
				{
					rstyle = layout;
				}

				if(rstyle != null)
				{
					if(block.getFormatRef() != null)
						rstyle.applyTo(block.getBrush());
					else
						block.setFormat(ColorFormat.createFormat(rstyle, target));
				}
			}
		}

		block.setWordWrap(this.isWordWrap());
		block.setKeepTogether(this.isKeepTogether());
		block.setOutlineLevel(outlineLevel);
	}
	/**
	 * All non-null run texts are joined into the name, which stays null without runs; nothing is
	 * set unless fill holds image data.
	 */
	void applyImageData(NumberUtil4 rvc, WorkbookReader target)
	{
		String name = null;

		if(runs != null && runs.size() > 0)
		{
			StringBuilder s = new StringBuilder();

			for(int i = 0; i < runs.size(); i++)
			{
				ParsedUri r = (ParsedUri)runs.get(i);
				String ss = r.text;

				if(ss != null)
					s.append(ss);
			}

			name = BuilderResults.asString(s);
		}

		if(fill != null)
		{
			byte[] data = fill.imageData;

			if(data != null)
				rvc.setImageData(data, name);
		}
	}
	/**
	 * Layout is merged and formatted only when already present; no tab settings or runs are
	 * written to the frame.
	 */
	void writeTo(EncryptedStream grls, ChartModel chart, Workbook2 target)
	{
		this.applyUtcOffsetToFrame(grls);

		if(layout != null)
		{
			this.applyLayout(chart, false);
			grls.setFormat(ColorFormat.createFormat(layout, target));
		}

		grls.setWordWrap(isWordWrap());
		grls.setKeepTogether(isKeepTogether());
		grls.setOutlineLevel(outlineLevel);

		grls.rightToLeft = rightToLeft;
		grls.fontFamily = fontFamily;
		grls.colorName = colorName;
		grls.vertical = vertical;
	}
	/**
	 * The value is divided by -60000 with truncation and used only when its magnitude is under
	 * 1440: if toInt reads "-5400000" as that number, the angle is 90, and "5400000" gives -90,
	 * since Java's remainder keeps the sign. The special string is tested first because its
	 * quotient, 1000, would otherwise pass as angle 280.
	 */
	private void applyUtcOffset(BaseCell element)
	{
		if(utcOffset == null)
			return;
		else if("-60000000".equals(utcOffset))
		{
			element.useVerticalText = true;
		}
		else
		{
			int off = ColorFormat.toInt(utcOffset);
			off /= (-60000);

			if(java.lang.Math.abs(off) < (24 * 60))
				element.setAngle(off % 360);
		}
	}
	/**
	 * Same conversion as applyUtcOffset, applied to a frame.
	 */
	private void applyUtcOffsetToFrame(EncryptedStream rcs)
	{
		if(utcOffset == null)
			return;
		else if("-60000000".equals(utcOffset))
		{
			rcs.useVerticalText = true;
		}
		else
		{
			int off = ColorFormat.toInt(utcOffset);
			off /= (-60000);

			if(java.lang.Math.abs(off) < (24 * 60))
				rcs.setAngle(off % 360);
		}
	}
}
