package app.layout2;

import app.core.Pattern2;
import app.core.NamedValue;
import app.core.RegexGroups;
import app.core.RegexMatcher;
import app.core.ReverseStack;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.FontMapper;
import app.core.BidiTypes;

import java.util.Iterator;

/**
 * Exports the document as plain text by visiting its nodes.
 */
final class TextFlowVisitor  extends AbstractTextRenderer implements ObjectFactory2
{
	/**
	 * Saves the document as plain text into the state's output: the text is rendered with the
	 * state's options and encoded with their encoding (UTF-8 when they give none).
	 */
	@Override
	public MimeResult create(SheetCalcState state)
	{
		String text = render(state.workbook, state.owner);
		app.core.TextEncoding encoding = state.owner instanceof BaseContainer
				? ((BaseContainer) state.owner).getProps() : app.core.TextEncoding.utf8();
		byte[] bytes = encoding.encode(text);
		state.sheetData.write(bytes, 0, bytes.length);
		return new MimeResult("text/plain");
	}

	private static Pattern2 tokenPattern;
	static
	{
		tokenPattern = new Pattern2("(" + ControlChars.charVt + ")|(" + ControlChars.charFf + ")|([^"
				+ StringUtils2.format("{0}{1}", ControlChars.charVt, ControlChars.charFf) + "]*)",
				0);
	}
	private ReverseStack<TextWrapper> listStack = new ReverseStack<TextWrapper>();

	// Number of '>' marks written at the start of each line.
	private int indentLevel;

	private int currentColumn;

	/**
	 * The word currently being accumulated before it is wrapped and written.
	 */
	private StringBuilder pendingText = new StringBuilder();

	private ReverseStack<ListLabelAttributes> parentStack = new ReverseStack<ListLabelAttributes>();

	// Bullet symbols by list level.
	private static char[] selectorSymbols =
			{
					'*',
					'>',
					'+',
					'-',
					'o',
					'>',
					'+',
					'-',
					'o'
			};

	private void writeBreak(String token)
	{
		if (!StringUtils2.isNotEmpty(token))
			return;

		flushPendingText();

		char breakChar = token.charAt(0);
		switch (breakChar)
		{
			case '\u000b':
				writeText(ControlChars.charCrLf);
				break;

			case '\f':
				if (((TextSaveOptions)getSettings()).allowsFormFeed())
					writeText(ControlChars.charFf);
				break;

			default:
				DiagnosticLog.logError(getDocument().getExporterValue(), 11, "Unexpected break, ignored.");
				break;
		}

		currentColumn = 0;
	}

	/**
	 * Writes the text, adding the quote marks at line start and wrapping words at the maximum width.
	 */
	private void writeWrappedText(String text)
	{
		// Don't wrap separator text and insert it as is.
		if (StringUtils3.equalsNullSafe(text, ((TextSaveOptions)getSettings()).getSeparatorText()))
		{
			flushPendingText();

			StringBuilders.appendIfNotNull(getCurrent(), text);
			currentColumn = 0;
		}
		else
		{
			if (atLineStart() && indentLevel > 0)
			{
				String listPrefix = StringUtils2.format("{0} ", StringUtils3.repeat('>', indentLevel));
				StringBuilders.appendIfNotNull(getCurrent(), listPrefix);
			}

			for (int i = 0; i < text.length(); i++)
			{
				char ch = FontMapper.fromPrivateRange(text.charAt(i));

				// If we don't need wrapping, just append and continue.
				if (((TextSaveOptions)getSettings()).getMaxWidth() <= 0)
				{
					getCurrent().append(ch);
					continue;
				}

				if (Character.isLetterOrDigit(ch))
				{
					pendingText.append(ch);
				}
				else
				{
					flushPendingText();

					if (currentColumn == ((TextSaveOptions)getSettings()).getMaxWidth())
					{
						StringBuilders.appendIfNotNull(getCurrent(), ((TextSaveOptions)getSettings()).getSeparatorText());
						currentColumn = 0;
					}

					getCurrent().append(ch);
					currentColumn++;
				}
			}
		}
	}

	private void writeText(String text)
	{
		if (!StringUtils2.isNotEmpty(text))
			return;

		if (((TextSaveOptions)getSettings()).isWrapEnabled() && hasListState())
		{
			peekListState().append(text);
		}
		else
		{
			writeWrappedText(text);
		}
	}

	private void writeTokenized(String text)
	{
		if (StringUtils3.isEmpty(text))
			return;

		Iterator<RegexMatcher> matches = tokenPattern.findAll(text).iterator();

		while (matches.hasNext())
		{
			RegexMatcher toking = matches.next();
			RegexGroups match = toking.groups();
			int breakCharIndex = lastTrueGroupIndex(match);
			if (breakCharIndex <= 0)
				// If no break character is found, assume the last group contains the text.
				breakCharIndex = match.groupCount2() - 1;

			boolean noBreakChar = (breakCharIndex == match.groupCount2() - 1);

			if (noBreakChar)
				writeText(match.group(match.groupCount2() - 1).getGroup());
			else
				writeBreak(match.group(breakCharIndex).getGroup());
		}
	}

	private static int lastTrueGroupIndex(RegexGroups groups)
	{
		int charIndex = 0;

		if (groups != null)
		{
			int groupsCount = groups.groupCount2();
		}

		// Group 0 is the whole match, so start from 1.
		for (int g = 1; g < groups.groupCount2(); g++)
		{
			NamedValue group = groups.group(g);
			if (group.isMatched())
				charIndex = g;
		}

		return charIndex;
	}

	private static String buildListPrefix(ListNumberState list)
	{
		StringBuilder textBuilder = new StringBuilder();

		ParagraphFormat listParagraph = list.currentItem();

		if (listParagraph.getKind() == 23)
		{
			for (int i = 0; i < listParagraph.getNumberingLevel(); i++)
				StringBuilders.appendIfNotNull(textBuilder, "  ");

			textBuilder.append(selectorSymbols[listParagraph.getNumberingLevel()]);
		}
		else
		{
			for (int i = 0; i <= listParagraph.getNumberingLevel(); i++)
			{
				textBuilder.append(list.valueAt(i));
				textBuilder.append('.');
			}
		}

		return textBuilder.toString();
	}








	/**
	 * Returns the top of the list nesting stack, or null if it is empty.
	 */
	private TextWrapper peekListState()
	{
		if (listStack.size() > 0)
			return listStack.peek();

		return null;
	}

	/**
	 * True if current position is at the beginning of a line.
	 * That is, if nothing is written yet or the last written character is a line feed, vertical tab or form feed.
	 */
	private boolean atLineStart()
	{
		if (getCurrent().length() == 0)
			return true;

		char lastChar = getCurrent().charAt(getCurrent().length() - 1);
		return lastChar == '\n' || lastChar == '\u000b' || lastChar == '\f';
	}

	private void flushPendingText()
	{
		if (pendingText.length() == 0)
			return;

		// If we don't need wrapping, just append.
		if (((TextSaveOptions)getSettings()).getMaxWidth() <= 0)
		{
			StringBuilders.appendObject(getCurrent(), pendingText);
			return;
		}
		else if (currentColumn + pendingText.length() <= ((TextSaveOptions)getSettings()).getMaxWidth())
		{
			// The pending text fully fits into what's left on this line.
			StringBuilders.appendObject(getCurrent(), pendingText);
			currentColumn += pendingText.length();
		}
		else if (pendingText.length() > ((TextSaveOptions)getSettings()).getMaxWidth())
		{
			for (int i = 0; i < pendingText.length(); i++)
			{
				// If the line is full, go to the next one.
				if (currentColumn == ((TextSaveOptions)getSettings()).getMaxWidth())
				{
					StringBuilders.appendIfNotNull(getCurrent(), ((TextSaveOptions)getSettings()).getSeparatorText());
					currentColumn = 0;
				}

				getCurrent().append(pendingText.charAt(i));
				currentColumn++;
			}
		}
		else
		{
			// The entire word should be wrapped to the next line.
			StringBuilders.appendIfNotNull(getCurrent(), ((TextSaveOptions)getSettings()).getSeparatorText());
			StringBuilders.appendObject(getCurrent(), pendingText);
			currentColumn = pendingText.length();
		}

		pendingText.setLength(0);
	}

	TextFlowVisitor()
	{
		parentStack.push(null);
	}

	private boolean hasListState()
	{
		return listStack.size() > 0;
	}

	private String formatListLabel(ListLabelAttributes listLabels)
	{
		return StringUtils2.format("{0}{1}",
				((TextSaveOptions)getSettings()).getNumberFormats().formatFor(listLabels.getListParagraph().getNumberingLevel()),
				((TextSaveOptions)getSettings()).usesListNumbering()
						? buildListPrefix(listLabels.getNumberingPrimary())
						: listLabels.getLabelTextPrimary());
	}

	private void writeDirectionalText(String text, TextRun2 runWithNames)
	{
		if (!StringUtils2.isNotEmpty(text))
			return;

		// Right-to-left or left-to-right mark.
		char directionMark = RunFlags.hasFlag(runWithNames, 265) ? '\u200f' : '\u200e';

		if (needsDirectionMark(text, runWithNames, true))
			getCurrent().append(directionMark);

		writeTokenized(text);

		if (needsDirectionMark(text, runWithNames, false))
			getCurrent().append(directionMark);
	}

	private static boolean needsDirectionMark(String text, TextRun2 runWithNames, boolean atBeginning)
	{
		StringUtils2.isNotEmpty(runWithNames.getText());
		if (BidiTypes.isStrong(atBeginning ? text.charAt(0) : text.charAt(text.length() - 1)))
			return false;

		TextRun2 adjacentRun = (TextRun2)(atBeginning
				? runWithNames.findPreviousSiblingOfType(21)
				: runWithNames.findNextSiblingOfType(21));

		if (adjacentRun == null)
			return true;

		boolean runWithNamesIsRtl = RunFlags.hasFlag(runWithNames, 265);
		boolean adjacentRunIsRtl = RunFlags.hasFlag(adjacentRun, 265);

		return (runWithNamesIsRtl != adjacentRunIsRtl);
	}






	@Override
	final public int visitDocumentContextBefore(DocumentContext3 orContext)
	{
		if (((TextSaveOptions)getSettings()).isWrapEnabled())
		{
			if (listStack.size() == 1)
			{
				for (int i = 0; i < peekListState().getBuffer().size(); i++)
				{
					writeWrappedText(peekListState().getBuffer().lineAt(i).toString());
					writeWrappedText(((TextSaveOptions)getSettings()).getSeparatorText());
				}
			}
		}

		listStack.pop();

		return 0;
	}

	@Override
	final public int visitDocumentContextAfter(DocumentContext3 orContext)
	{
		listStack.push(new TextWrapper(orContext, peekListState(), (TextSaveOptions)getSettings()));

		return 0;
	}

	@Override
	final public int visitPropertyElementBefore(PropertyElement runElement)
	{
		if (((TextSaveOptions)getSettings()).isWrapEnabled())
			peekListState().endLine();

		return 0;
	}

	@Override
	final public int visitPropertyElementAfter(PropertyElement runElement)
	{
		if (((TextSaveOptions)getSettings()).isWrapEnabled())
		{
			if (!peekListState().enterRange(runElement))
				return 1;
		}
		else if (runElement.getProperties().isHidden())
			return 1;

		return 0;
	}

	@Override
	final public int visitFlaggedShapeBefore(FlaggedShape flip)
	{
		if (!flip.isFlagged() && isNested())
			leave();

		return 0;
	}

	@Override
	final public int visitElementNode(ElementNode2 nc)
	{
		if (isNested())
			leave();

		return 0;
	}

	@Override
	final public int visitGroupNode(GroupNode2 fieldStart)
	{
		if (fieldStart.getKind() == 51)
			writeTokenized(fieldStart.toRange().getText());

		enter();

		return 0;
	}

	@Override
	final public int visitStyledBoxBefore(StyledBox listElement)
	{
		if (!isNested())
		{
			// Add the list prefix, unless it was already added together with the list label.
			ListLabelAttributes listLabels = parentStack.peek();
			if (listLabels != null)
				writeTokenized(formatListLabel(listLabels));

			writeTokenized(listElement.isChildOfRoot() && !((TextSaveOptions)getSettings()).isWrapEnabled()
					? ControlChars.charCr
					: ((TextSaveOptions)getSettings()).getSeparatorText());
		}

		parentStack.pop();

		return 0;
	}

	/**
	 * The blockquote depth of the paragraph: how many of the HTML divs around it (key 1585 names
	 * the innermost, each names its parent) are blockquotes (offset 1), as MarkdownWriter counts.
	 */
	private static int countQuoteDivs(StyledBox paragraph)
	{
		Object divId = paragraph.getProps().getAttribute(1585);
		if (divId == null)
			return 0;

		ShapeContainer3 divs = paragraph.getDocument().getEventHub();
		int count = 0;
		StyleState div = divs.find((Integer) divId);
		while (div != null)
		{
			if (div.getOffset() == 1)
				count++;
			div = div.getColorIndex() != 0 && div.getColorIndex() != div.getIndex() ? divs.find(div.getColorIndex()) : null;
		}
		return count;
	}

	@Override
	final public int visitStyledBoxAfter(StyledBox listElement)
	{
		indentLevel = countQuoteDivs(listElement);
		parentStack.push(listElement.isListItem() ? listElement.getListLabel() : null);

		if (((TextSaveOptions)getSettings()).isWrapEnabled() && hasListState())
			peekListState().setContext(listElement);

		return 0;
	}

	@Override
	final public int visitFieldNodeBefore(FieldNode fldChar)
	{
		if (((TextSaveOptions)getSettings()).isWrapEnabled())
			peekListState().saveState();

		return 0;
	}

	@Override
	final public int visitFieldNodeAfter(FieldNode fldChar)
	{
		if (((TextSaveOptions)getSettings()).isWrapEnabled())
			peekListState().reset();

		return 0;
	}

	@Override
	final public int visitTextRun(TextRun2 run)
	{
		if (!isNested())
		{
			ListLabelAttributes listLabels = parentStack.peek();
			String runText = getCaseAdjustedText(run);

			if (listLabels != null)
			{
				int i;
				for (i = 0; i < runText.length(); i++)
				{
					char ch = runText.charAt(i);
					if (ch != '\f' && ch != '\u000e')
						break;
				}

				if (i > 0)
				{
					writeTokenized(runText.substring(0, i + 0));
				}

				if (i < runText.length())
				{
					writeTokenized(formatListLabel(listLabels));

					writeTokenized(" ");

					runText = runText.substring(i);

					parentStack.pop();
					parentStack.push(null);
				}
				else
				{
					runText = "";
				}
			}

			if (((TextSaveOptions)getSettings()).isBidiEnabled())
				writeDirectionalText(runText, run);
			else
				writeTokenized(runText);
		}

		return 0;
	}
}
