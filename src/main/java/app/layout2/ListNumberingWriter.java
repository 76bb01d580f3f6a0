/*
 * Writes the opening HTML of a paragraph: it computes the paragraph's CSS, adds list numbering
 * properties for list paragraphs when export is on, then opens a heading tag and emits the style.
 * When the paragraph has negative line spacing and a background or border that isn't the default,
 * a div is opened first and the border and padding values are moved to it. listBlock keeps that
 * div so endList can close back to it. A second writeElement before endList replaces the
 * remembered div.
 */
package app.layout2;

import app.core.IntIntHashMap;
import app.core.IntKeyDictionary;
import app.core.MathUtil;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class ListNumberingWriter
{
	/**
	 * Defaults that needsBorders compares against: any background or border style other than these
	 * calls for the wrapper div.
	 */
	private static Declaration[] backgroundStyles = {new NamedItem("background-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-top-style", CssValue.NONE, (byte) 0), new NamedItem("border-right-style", CssValue.NONE, (byte) 0), new NamedItem("border-bottom-style", CssValue.NONE, (byte) 0), new NamedItem("border-left-style", CssValue.NONE, (byte) 0),};
	/**
	 * Defaults that writeBorders puts back into the paragraph style after moving a differing value
	 * to the div style.
	 */
	private static Declaration[] borderStyles = {new NamedItem("background-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-top-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-top-style", CssValue.NONE, (byte) 0), new NamedItem("border-top-width", CssValue.MEDIUM, (byte) 0), new NamedItem("border-right-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-right-style", CssValue.NONE, (byte) 0), new NamedItem("border-right-width", CssValue.MEDIUM, (byte) 0), new NamedItem("border-bottom-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-bottom-style", CssValue.NONE, (byte) 0), new NamedItem("border-bottom-width", CssValue.MEDIUM, (byte) 0), new NamedItem("border-left-color", CssValue.TRANSPARENT, (byte) 0), new NamedItem("border-left-style", CssValue.NONE, (byte) 0), new NamedItem("border-left-width", CssValue.MEDIUM, (byte) 0), new NamedItem("padding-top", new LengthValue(0.0, 4), (byte) 0), new NamedItem("padding-right", new LengthValue(0.0, 4), (byte) 0), new NamedItem("padding-bottom", new LengthValue(0.0, 4), (byte) 0), new NamedItem("padding-left", new LengthValue(0.0, 4), (byte) 0)};

	/**
	 * Extension properties that writeBorders moves to the div style whenever they are present.
	 */
	private static String[] borderStyleNames = {"-aw-border-top-style", "-aw-border-top-width", "-aw-border-right-style", "-aw-border-right-width", "-aw-border-bottom-style", "-aw-border-bottom-width", "-aw-border-left-style", "-aw-border-left-width"};

	ListNumberingWriter(Document document, HtmlWriter context, HtmlSaveOptions saveOptions, TocBuilder tocBuilder, TextDirectionWriter lineNumberingWriter, ColorResolver classNameGenerator)
	{
		this.context = context;
		this.styleSource = saveOptions;
		this.elementWriter = tocBuilder;
		this.bodyWriter = lineNumberingWriter;
		this.attributeWriter = new FontMapper(document, saveOptions);
		this.fieldWriter = classNameGenerator;
	}

	private HtmlWriter context;

	private HtmlSaveOptions styleSource;
	private TocBuilder elementWriter;
	private TextDirectionWriter bodyWriter;
	private FontMapper attributeWriter;
	private ColorResolver fieldWriter;

	/**
	 * The wrapper div opened by writeElement, or null; endList closes up to it and clears it.
	 */
	private GridBuilder listBlock;

	/**
	 * Chars with codes 0 to 8 mark list levels in a format name, as buildValues and buildStyles
	 * also read them. Each one is replaced by OoxmlValues.percentString of its code.
	 */
	private static String escapeFormat(String source)
	{
		StringBuilder builder = new StringBuilder(source);
		// Only chars 0 to 8 are replaced; other control chars stay as they are.
		for (int i = 0; i < 9; i++)
		{
			char c = (char) i;
			String repeat = StringUtils2.repeat(c, 1);
			StringBuilders.replaceAll(builder, repeat, OoxmlValues.percentString(i));
		}

		return builder.toString();
	}

	/**
	 * Lists the current index of each list level named in the format, in level order 0 to 8,
	 * separated by spaces. keyCount moves on for every qualifying char, repeats included, so the
	 * n-th level char takes the n-th entry of getIndices, while a repeated level keeps its first
	 * value.
	 */
	private static String buildValues(ListNumberInfo bp)
	{
		IntKeyDictionary<String> headings = new IntKeyDictionary<>();
		Element element = bp.getElement();

		String format = bp.getFormat().getName();
		int keyCount = 0;
		for (int i = 0; i < format.length(); i++)
		{
			char ch = format.charAt(i);
			if (ParagraphFormat.isValidListLevel(ch) && TextRunBuilder3.isValidType(element.getOwnerScope().get(ch).getKind()))
			{
				if (!headings.containsKey(ch))
				{
					headings.add(ch, bp.getIndices()[keyCount]);
				}

				keyCount++;
			}
		}

		StringBuilder builder = new StringBuilder();
		// Example: if chars for level 1 and then level 0 qualify, with indices "2" and "5", this
		// loop writes "5 2".
		for (int i = 0; i < 9; i++)
		{
			if (headings.containsKey(i))
			{
				if (builder.length() > 0)
				{
					builder.append(' ');
				}

				String value = (String) headings.get(i);
				StringBuilders.appendIfNotNull(builder, value);
			}


		}

		return builder.toString();
	}

	/**
	 * Names the number format of each level used in the format name, taking its kind from the
	 * owner scope. The paragraph's own level is added with the format's kind if the name lacks it.
	 * Output is space-separated in level order 0 to 8, and levels outside that range are dropped.
	 */
	private static String buildStyles(ListNumberInfo info)
	{
		IntIntHashMap values = new IntIntHashMap();
		Element blocks = info.getElement();
		ParagraphFormat citation = info.getFormat();
		String name = citation.getName();

		for (int i = 0; i < name.length(); i++)
		{
			char ch = name.charAt(i);
			if (ParagraphFormat.isValidListLevel(ch) && !values.containsKey(ch))
				values.add(ch, blocks.getOwnerScope().get(ch).getKind());
		}

		int level = citation.getNumberingLevel();
		if (!values.containsKey(level))
		{
			values.add(level, citation.getKind());
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 9; i++)
		{
			if (values.containsKey(i))
			{
				if (builder.length() > 0)
				{
					builder.append(' ');
				}

				int value = values.get(i);
				String item = AttributeValues.numberFormatName(value);
				StringBuilders.appendIfNotNull(builder, item);
			}

		}

		return builder.toString();
	}

	/**
	 * Moves the border and padding declarations that differ from their defaults into a separate style and
	 * resets them in the given style.
	 */
	private void writeBorders(StyledBox element, CssStyleSheet2 style, int levelNumber)
	{
		element.getMetrics().getLineSpacing();
		CssStyleSheet2 previous = new CssStyleSheet2();
		EdgeInsets firstRule;
		// Only level 0 gives the div the paragraph's own insets, with the line spacing added to
		// the logical bottom; other levels give it zero insets.
		if (levelNumber == 0)
		{
			IndentState level = new IndentState(style).toLogical(CssConverter.getWritingModeOf(element), element.getMetrics().isWidowControl());
			level.setBottom(level.getBottom() + element.getMetrics().getLineSpacing());
			firstRule = level.withValue(CssConverter.getWritingModeOf(element), element.getMetrics().isWidowControl());
		}
		else
		{
			firstRule = new IndentState(0.0, 0.0, 0.0, 0.0);
		}

		firstRule.applyTo(previous);
		// The paragraph style takes the negated line spacing; needsBorders only lets this method
		// run when the spacing is negative, so the value applied is positive.
		IndentState rule = new IndentState(0.0, 0.0, 0.0, -element.getMetrics().getLineSpacing());
		rule.withValue(CssConverter.getWritingModeOf(element), element.getMetrics().isWidowControl()).applyTo(style);
		ComputedStyle all = style.build();
		for (Declaration ie : borderStyles)
		{
			Declaration old = all.getProperty(ie.getName());
			if (!old.getValue().matchesOther(ie.getValue()))
			{
				previous.addRule(old);
				style.addRule(ie);
			}
		}

		for (String str : borderStyleNames)
		{
			Declaration ie = all.getProperty(str);
			if (ie != null)
			{
				previous.addRule(ie);
				style.setSelector(str);
			}
		}

		// This is emitted while the div is still the current node, before writeElement opens the
		// heading.
		this.context.getElementRenderer().emitStyle(previous);
	}

	/**
	 * True only for negative line spacing together with a background or border style that isn't
	 * the default.
	 */
	private static boolean needsBorders(StyledBox element, CssStyleSheet2 style)
	{
		if (element.getMetrics().getLineSpacing() >= 0)
			return false;
		for (Declaration ie : backgroundStyles)
		{
			if (!style.getRule(ie.getName()).matchesOther(ie.getValue()))
				return true;
		}

		return false;
	}

	/**
	 * The order is fixed: the div and its style come before the heading tag is opened, and the
	 * paragraph style is emitted last, after every property has been added.
	 */
	final void writeElement(StyledBox element, DocumentProperties lineInfo, int levelNumber, boolean brakeFormatInfo)
	{
		CssStyleSheet2 defaultStyle = this.context.getElementRenderer().computeStyle(element, lineInfo, levelNumber);
		ListNumberInfo listInfo = ListNumberInfo.of(element);
		if (listInfo.isList())
		{
			int writingMode = CssConverter.getWritingModeOf(element);
			ParagraphLayout paragraphProperties = ParagraphLayout.forDefault(element);
			paragraphProperties.applyStyles(defaultStyle, writingMode, element.getMetrics().isWidowControl());
			// The list extension properties are written only when export is enabled; the list
			// layout styles above apply either way.
			if (styleSource.isExportEnabled())
			{
				defaultStyle.addRule(new NamedItem("-aw-import", CssValue.LIST_ITEM, (byte) 0));
				ParagraphFormat level = listInfo.getFormat();
				defaultStyle.addRule(new NamedItem("-aw-list-level-number", new CssLengthValue(level.getNumberingLevel()), (byte) 0));
				String text = escapeFormat(level.getName());
				defaultStyle.addRule(new NamedItem("-aw-list-number-format", new QuotedText(text), (byte) 0));
				String styles = buildStyles(listInfo);
				if (StringUtils3.isNotEmpty(styles))
				{
					defaultStyle.addRule(new NamedItem("-aw-list-number-styles", new QuotedText(styles), (byte) 0));
				}

				String values = buildValues(listInfo);
				if (StringUtils3.isNotEmpty(values))
				{
					defaultStyle.addRule(new NamedItem("-aw-list-number-values", new QuotedText(values), (byte) 0));
				}

				ListStyleUtil2.applyDefaultStyle(defaultStyle, element, this.attributeWriter, this.fieldWriter, paragraphProperties, true, styleSource.isExportEnabled());
			}
		}

		if (needsBorders(element, defaultStyle))
		{
			this.context.getHtmlBuilder().openNode("div", 0);
			GridBuilder block = this.context.getHtmlBuilder().getCurrentNode();
			block.setNodeType(4);
			this.listBlock = block;
			writeBorders(element, defaultStyle, levelNumber);
		}

		String tagName = HtmlDocumentWriter2.getHeadingTag(lineInfo.getCellOffset());
		this.context.getHtmlBuilder().openNode(tagName, 2);
		this.context.getHtmlBuilder().getCurrentNode();
		// The navigation point is optional: with no TocBuilder, none is added.
		if (this.elementWriter != null)
		{
			this.elementWriter.addNavPoint(element, lineInfo);
		}

		this.bodyWriter.writeNodeDirection(element, lineInfo);
		this.context.getElementRenderer().addRunClass(element);
		// When false, the paragraph is hidden with display none.
		if (!brakeFormatInfo)
		{
			defaultStyle.addTextProperty("display", "none");
		}

		// Frame position and size go out as extension properties; for top and left, a numeric
		// value takes precedence over the named alignment.
		if (OoxmlValues.hasLineSpacing(element, element.getProps()) && styleSource.isExportEnabled())
		{
			ParagraphProperties3 paragraphProperties = element.getMetrics();
			defaultStyle.addTextProperty("-aw-element-wrap", OoxmlValues.textWrapSideName(paragraphProperties.getHangingIndent()));
			if (paragraphProperties.getFirstLineChars2() == 1 || paragraphProperties.getFirstLineChars2() == 2)
			{
				defaultStyle.addTextProperty("-aw-element-anchor-vertical", OoxmlValues.verticalRelativeName(paragraphProperties.getFirstLineChars2()));
			}

			defaultStyle.addTextProperty("-aw-element-anchor-horizontal", OoxmlValues.horizontalRelativeName(paragraphProperties.getRightIndentCharsValue()));
			// An unspecified numeric top falls back to the named alignment, which is skipped for
			// the values -1 and 0.
			if (!MathUtil.isUnspecified(paragraphProperties.getLeftIndentChars()))
			{
				defaultStyle.setNumeric("-aw-element-top", paragraphProperties.getLeftIndentChars(), 4);
			}
			else if (paragraphProperties.getFirstLineChars() != -1 && paragraphProperties.getFirstLineChars() != 0)
			{
				defaultStyle.addTextProperty("-aw-element-top", OoxmlValues.frameAlignName(paragraphProperties.getFirstLineChars()));
			}

			// Left follows the same rule, except that the named alignment is skipped for 1 and 0.
			if (!MathUtil.isUnspecified(paragraphProperties.getHangingChars()))
			{
				defaultStyle.setNumeric("-aw-element-left", paragraphProperties.getHangingChars(), 4);
			}
			else if (paragraphProperties.getLeftIndent() != 1 && paragraphProperties.getLeftIndent() != 0)
			{
				defaultStyle.addTextProperty("-aw-element-left", OoxmlValues.anchorAlignName(paragraphProperties.getLeftIndent()));
			}

			if (!MathUtil.isUnspecified(paragraphProperties.getFirstLineIndentChars()))
			{
				defaultStyle.setNumeric("-aw-frame-width", paragraphProperties.getFirstLineIndentChars(), 4);
			}

			if (!MathUtil.isUnspecified(paragraphProperties.getLineSpacingAmountValue()))
			{
				defaultStyle.setNumeric("-aw-frame-height", paragraphProperties.getLineSpacingAmountValue(), 4);
			}

			if (!MathUtil.isUnspecified(paragraphProperties.getRightIndentLines()))
			{
				defaultStyle.setNumeric("-aw-element-frame-hspace", paragraphProperties.getRightIndentLines(), 4);
			}

			if (!MathUtil.isUnspecified(paragraphProperties.getRightIndentChars()))
			{
				defaultStyle.setNumeric("-aw-element-frame-vspace", paragraphProperties.getRightIndentChars(), 4);
			}

			defaultStyle.addTextProperty("-aw-height-rule", OoxmlValues.heightRuleName(paragraphProperties.getLineRule()));
			if (paragraphProperties.isDirty())
			{
				defaultStyle.addTextProperty("-aw-element-anchor-lock", "locked");
			}
		}

		this.context.getElementRenderer().emitStyle(defaultStyle);
	}

	/**
	 * Closes every node opened inside the div, then forgets the div so a second call does nothing.
	 */
	final void endList()
	{
		if (this.listBlock != null)
		{
			while (this.context.getHtmlBuilder().getCurrentNode() != this.listBlock)
			{
				this.context.getHtmlBuilder().closeNode();
			}
			this.context.getHtmlBuilder().appendText("div");
			this.listBlock = null;
		}
	}
}
