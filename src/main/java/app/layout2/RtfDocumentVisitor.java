package app.layout2;

import app.core.SequenceConstants;
import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.CalendarDate;
import app.core.IntList;
import app.core.Lists;
import app.core.MapUtils;
import app.layout2.NumberFormatHelper;
import app.core.PrimitiveWriter;
import app.core.ReverseStack;
import app.core.StringBuilders;
import app.core.StringKeyedMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A visitor that walks a document model and writes it in RTF format.
 */
final class RtfDocumentVisitor extends NodeVisitor9 implements ObjectFactory2
{
	/**
	 * Names of the move ranges started and not yet ended, by range id.
	 */
	private HashMap<Integer, String> moveRangeNames = new HashMap<Integer, String>();

	/**
	 * Prefix of the bookmark names that mark table of contents entries.
	 */
	private static final String TOC_BOOKMARK_PATTERN = "_Toc";
	
	/**
	 * The class providing context to the writing process to keep track of current formatting properties,
	 * used fonts, and the writer used for writing the main document stream.
	 */
	private ConversionContext writerContext;
	
	/**
	 * Buffer receiving the document body until the header tables have been written to the main stream.
	 */
	private Buffer2 documentState;
	
	/**
	 * The main output stream of the document.
	 */
	private ByteSink2 mainStory;
	
	/**
	 * Writes the section properties and the document variables.
	 */
	private SectionWriter tableState;
	
	private TableRowWriter3 nestingState;
	private ReverseStack<TableRowWriter3> nestingStack;
	
	private boolean rowFlag;
	
	/**
	 * @param message The warning message to add.
	 */
	private void addWarning(String message)
	{
		if(warningSink != null)
			warningSink.handle(new FormatMapper(1, 0xC, message));
	}
	
	/**
	 * Test if the provided name matches the name pattern associated with table of contents bookmarks.
	 * 
	 * @param name A bookmark name to test.
	 * 
	 * @return {@code true} if the given bookmark name signals a TOC bookmark.
	 */
	private static boolean isTocBookmark(String name)
	{
		if(!StringUtils2.contains(name, TOC_BOOKMARK_PATTERN, SequenceConstants.FIVE))
			return false;

		// The first four characters, the length of TOC_BOOKMARK_PATTERN, are skipped and the
		// remainder must be an integer string. For example, "_Toc123" matches and "_TocAbc" does
		// not.
		return NumberFormatHelper.isIntegerString(name.substring(4));
	}
	
	/**
	 * Replaces the mathematical italic small letters inside of the text with plain Latin small letters.
	 * 
	 * @param text The text to replace characters in.
	 * 
	 * @return A string of the same text as provided, with all mathematical italic small letters replaced
	 * with their plain equivalent. 
	 */
	private static String normalizeMathLetters(String text)
	{
		StringBuilder stringbuilder;

		stringbuilder = new StringBuilder();

		boolean afterMathSurrogate;

		afterMathSurrogate = false;

		for(int index = 0; index < text.length(); index++)
		{
			char current = text.charAt(index);

			// The high surrogate is held back and not appended until the following character shows
			// whether the pair is one of the letters that gets replaced.
			if(current == 55349) // UTF-16 high surrogate of the mathematical alphanumeric symbols.
			{
				afterMathSurrogate = true;

				continue;
			}

			// Only a low surrogate between 56398 and 56423 right after the high surrogate is
			// mapped, to the letters 97 ('a') through 122 ('z'). For example, 56398 becomes 'a'
			// and 56423 becomes 'z'. Any other character after the high surrogate gets the
			// held-back surrogate written first, so other symbols of that block pass through
			// unchanged.
			if(afterMathSurrogate && current >= 56398 && current <= 56423)
				stringbuilder.append((char)((97 + current) - 56398));
			else
			{
				if(afterMathSurrogate)
					stringbuilder.append((char)55349);

				stringbuilder.append(current);
			}

			afterMathSurrogate = false;
		}

		return stringbuilder.toString();
	}
	
	/**
	 * Updates the note counters of the context for the provided note.
	 * 
	 * @param note A note whose counter is incremented.
	 */
	private void updateNoteCounter(Footnote note)
	{
		int footnoteType;

		footnoteType = note.getFootnoteType();

		if(footnoteType != 0)
		{
			if(footnoteType == 1)
			{
				// Footnote type 1 increments the page number counter, type 0 increments the
				// outline level counter, and any other type throws.
				writerContext.setPageNumber(writerContext.getPageNumber() + 1);
				
				return;
			}

			throw new IllegalStateException("Unknown footnote type.");
		}
		
		writerContext.setOutlineLevel(writerContext.getOutlineLevel() + 1);
	}
	
	/**
	 * Test if the provided text run and its neighbouring text run carry the same value of property 880.
	 * 
	 * @param text The text instance to check.
	 * 
	 * @return {@code true} if both runs carry the property with the same value.
	 */
	private static boolean sharesListLevel(TextRun2 text)
	{
		TextRun2 sibling;

		if(!text.getRunProps().containsKey(880))
			return false;

		// A first child returns false before its sibling is looked at.
		if(text.isFirstChild())
			return false;

		// Only a sibling of node type 21 can be cast to TextRun2 and compared.
		if(text.getNextSibling().getNodeType() != 21)
			return false;

		sibling = (TextRun2)text.getNextSibling();

		if(!sibling.getRunProps().containsKey(880))
			return false;

		IntPair4 own = (IntPair4)text.getRunProps().getProperty(880);
		IntPair4 other = (IntPair4)sibling.getRunProps().getProperty(880);

		return own.getSecond() == other.getSecond();
	}
	
	/**
	 * Nodes whose output is delayed until the next point where they can be written, such as bookmarks,
	 * protection and range markers.
	 */
	private ArrayList<Node2> pendingNodes = new ArrayList<>();
	private ReverseStack<GroupNode2> runStack = new ReverseStack<>();
	private ReverseStack<String> styleStack = new ReverseStack<>();
	
	/**
	 * A list of comment IDs for parent child relations of comments.
	 * 
	 */
	private IntList commentTracker = new IntList();
	private int mathDepth;
	
	/**
	 * Receives the warnings about content that cannot be stored in RTF format.
	 */
	private EventHandler warningSink;
	private NodeIndex nodeIndex;
	
	/**
	 * The start of the index or table of contents entry field currently being read.
	 */
	private GroupNode2 pendingFootnote;
	
	/**
	 * Whether a header or footer of the current section has already been visited.
	 */
	private boolean headerEmitted;
	/**
	 * Set while the text of an index entry field is written.
	 */
	private boolean inBookmarkPass;
	
	/**
	 * Whether the visitor is collecting text to build a field instruction from.
	 */
	private boolean collectingText;
	
	/**
	 * A buffer containing the current field instruction text when parsing a field.
	 */
	private StringBuilder textBuffer;
	
	/**
	 * Writes a group in RTF format that contains <code>XE</code> field for a specified field.
	 * 
	 * @param field The end marker of the index entry field.
	 */
	private void writeIndexEntry(FlaggedShape field)
	{
		if(isNested())
			return;
		
		FieldBase created;
		
		created = CodecFactory.createWithContext(pendingFootnote, null, field);
		
		NameRecord record;
		
		record = new NameRecord((ReferenceSearch)created);
		
		writerContext.getFontMapper().beginDestination("\\xe");
		
		// Write the entry text of the field.
		
		NodeRange range;
		
		range = record.getSourceOwner();
		
		// Set only while the entry text is written, which changes the flags passed to
		// writeRunText.
		inBookmarkPass = true;
		
		range.run(this, new ColonEscapingFilter(range));
		
		inBookmarkPass = false;
		
		if(record.isFlagA())
			writerContext.getFontMapper().writeControlWord("\\bxe");
		
		if(record.isFlagB())
			writerContext.getFontMapper().writeControlWord("\\ixe");
		
		if(StringUtils3.isNotEmpty(record.getLabel()))
			writerContext.getFontMapper().writeControlWord("\\xef", record.getLabel().charAt(0));
		
		if(StringUtils3.isNotEmpty(record.getAltText()))
		{
			writerContext.getFontMapper().beginDestination("\\txe");
			writerContext.getFontMapper().writeRaw(record.getAltText());
			writerContext.getFontMapper().endDestination();
		}
		
		if(StringUtils3.isNotEmpty(record.getAltName()))
		{
			writerContext.getFontMapper().beginDestination("\\rxe");
			writerContext.getFontMapper().writeRaw(record.getAltName());
			writerContext.getFontMapper().endDestination();
		}
		
		if(StringUtils3.isNotEmpty(record.getExtra()))
			writerContext.getFontMapper().writeTextDestination("\\yxe", record.getExtra());
		
		writerContext.getFontMapper().endDestination();
	}
	
	/**
	 * Formats a table of contents entry to a RTF <code>TC</code> field that is then written to the
	 * RTF store.
	 * 
	 * @param field The end marker of the table of contents entry field.
	 */
	private void writeTocEntry(FlaggedShape field)
	{
		if(isNested())
			return;
		
		FieldBase created;
		
		created = CodecFactory.createWithContext(pendingFootnote, null, field);
		
		FieldInfo info;
		
		info = new FieldInfo((LevelNode2)created);
		
		String controlword;
		
		// A locked entry writes \tcn, otherwise \tc.
		controlword = !info.isLocked() ? "\\tc" : "\\tcn";
		
		writerContext.getFontMapper().beginDestination(controlword);
		
		// The entry text range: a start cursor at its node's start takes that node into the entry, so
		// the bookmark walk stops before it; a cursor at the node's end leaves the node to the walk.
		writeBookmarksInRange(pendingFootnote, false, info.getFieldType().getStartPos().getNode(), !info.getFieldType().getStartPos().isAtStart());
		
		info.getFieldType().run(this, new NodeFormatter(info.getFieldType(), true));
		
		writeBookmarksInRange(info.getFieldType().getEndPos().getNode(), info.getFieldType().getEndPos().isAtStart(), field, false);
		
		// A level of 1 writes no \tcl.
		if(info.getLevel() != 1)
			writerContext.getFontMapper().writeControlWord("\\tcl", info.getLevel());
		
		// Only the first character of the name is written as the \tcf value, and the same applies
		// to the index entry label.
		if(StringUtils3.isNotEmpty(info.getName()))
			writerContext.getFontMapper().writeControlWord("\\tcf", info.getName().charAt(0));
		
		if(StringUtils3.isNotEmpty(info.getArguments()))
			writerContext.getFontMapper().writeText(info.getArguments());
		
		writerContext.getFontMapper().endDestination();
	}
	
	private void closeParagraphProps(FlaggedShape field)
	{
		GroupNode2 fieldStart;
		
		// Pops the start that visitFieldStart pushed, so field starts and ends must stay balanced.
		fieldStart = runStack.pop();
		
		// When the field ends in another paragraph or section than it started in, write the
		// properties of the paragraph or section the field ends in.
		
		StyledBox startParagraph = (StyledBox) fieldStart.getAncestorOfType(8);
		StyledBox endParagraph = (StyledBox) field.getAncestorOfType(8);
		
		if(startParagraph != endParagraph)
			visitStyledBoxBefore(endParagraph);
		
		FieldResult startSection = (FieldResult) fieldStart.getAncestorOfType(2);
		FieldResult endSection = (FieldResult) field.getAncestorOfType(2);
		
		if(startSection != endSection)
			visitFieldResultBefore(endSection);
	}
	
	/**
	 * Writes the current result text of the field to the main text stream.
	 * 
	 * @param node The field end marker.
	 */
	private void writeSectionBreak(FlaggedShape node)
	{
		FieldBase range;

		node.isFlagged();
		
		if(!node.isBlank())
		{
			range = node.toRange();
			
			// The image handler is re-enabled at the end even when the marker is blank and nothing
			// was disabled.
			writerContext.getImageHandler().disable();
			
			writeTextRun(MergeUtil.getRunSource(node, 1), range.getCurrentText());
		}
		
		writerContext.getImageHandler().setEnabled(true);
	}
	
	/**
	 * Creates a textual run with proper formatting to write provided text with provided
	 * run properties. It is used to unify writing of regular text in the document.
	 * 
	 * @param props The run property state to write.
	 * @param text The textual contents of the run.
	 */
	private void writeTextRun(RunSource props, String text)
	{
		// Begin a new run with proper state.
		
		writerContext.getFontMapper().endLine();
		writerContext.getFontMapper().openGroup();
		
		writerContext.getDispatcher().writeRunWithMoves(props);
		
		if(mathDepth > 0)
		{
			// Opens the \mr destination that the endDestination call after the text closes. Both
			// depend on mathDepth, which must not change in between.
			writeMathRunProps(props);
			
			text = normalizeMathLetters(text);
		}

		writerContext.getFontMapper().writeRunText(text, inBookmarkPass ? 0x4 : 0);
		
		if(mathDepth > 0)
			writerContext.getFontMapper().endDestination();
		
		// Finish the written content.
		
		writerContext.getFontMapper().closeGroup();
	}
	
	/**
	 * Writes an end of the bookmark to the output stream.
	 * 
	 * @param mark The bookmark end marker.
	 */
	private void writeBookmarkEnd(NamedOption2 mark)
	{
		writerContext.getFontMapper().beginDestination("\\*\\bkmkend");
		writerContext.getFontMapper().writeText(mark.getName());
		writerContext.getFontMapper().endDestination();
		
		writerContext.getFontMapper().endLine();
	}
	
	/**
	 * Writes a start of the bookmark to the output stream.
	 * 
	 * @param mark The bookmark start marker; the column range is written for column based bookmarks.
	 */
	private void writeBookmarkStart(BookmarkField mark)
	{
		writerContext.getFontMapper().endLine();
		writerContext.getFontMapper().beginDestination("\\*\\bkmkstart");
		
		if(mark.isColumn())
		{
			writerContext.getFontMapper().writeControlWord("\\bkmkcolf", mark.getFirstColumn());
			// The last column is written as one past the stored end. For example, columns 2 to 4
			// write \bkmkcolf2 and \bkmkcoll5.
			writerContext.getFontMapper().writeControlWord("\\bkmkcoll", mark.getLastColumn() + 1);
		}
		
		writerContext.getFontMapper().writeText(mark.getName());
		writerContext.getFontMapper().endDestination();
	}
	
	/**
	 * Walks from a field marker towards the other end of its field and tests whether the field
	 * separator met on the way carries data.
	 */
	private static boolean isWithinFieldResult(Node2 node)
	{
		boolean backwards;
		
		if(node.getNodeType() != 22 && node.getNodeType() != 23 && node.getNodeType() != 24) return false;

		// A node of type 24 steps through next siblings until it reaches type 22, and the other
		// two types step through previous siblings until they reach type 24. The first node of
		// type 23 met decides the result, including the starting node itself.
		backwards = node.getNodeType() == 24;
		
		while(node != null && node.getNodeType() != (backwards ? 22 : 24))
		{
			if(node.getNodeType() == 23)
				return ((ElementNode2)node).getData() != null;

			if(backwards)
				node = node.getNextSibling();

			else
				node = node.getPreviousSibling();
		}

		return false;
	}
	
	/**
	 * Writes the <code>\*\atrfend</code> destination for the range.
	 * 
	 * @param mark The end mark of the range.
	 */
	private void writeRangeEnd(Section mark)
	{
		writerContext.getFontMapper().writeDestination("\\*\\atrfend", mark.getLevel());
	}
	
	/**
	 * Writes the <code>\*\atrfstart</code> destination for the range.
	 * 
	 * @param mark The start mark of the range.
	 */
	private void writeRangeStart(TextGroup mark)
	{
		writerContext.getFontMapper().writeDestination("\\*\\atrfstart", mark.getId());
	}
	
	private void writeXmlAttribute(SmartTagEntry prop)
	{
		writerContext.getFontMapper().beginDestination("\\xmlattr");
		
		writeXmlNamespace("\\xmlattrns", prop.getNamespaceUri());
		
		writerContext.getFontMapper().writeDestination("\\xmlattrname", prop.getName());
		writerContext.getFontMapper().writeDestination("\\xmlattrvalue", prop.getValue());
		
		writerContext.getFontMapper().endDestination();
	}
	
	/**
	 * Writes all table of contents bookmarks in a node range starting from the start node, until the limit node.
	 * 
	 * <p>Nodes can be inclusive or exclusive depending on the parameter value.</p>
	 * 
	 * @param start The first node to check for bookmarks.
	 * @param includeStart Whether the start node itself is examined for bookmarks.
	 * @param limit The end node for bookmark processing.
	 * @param includeEnd Whether the limit node itself is examined for bookmarks.
	 */
	private void writeBookmarksInRange(Node2 start, boolean includeStart, Node2 limit, boolean includeEnd)
	{
		if(start == null || limit == null)
			return;
		
		// An excluded start is stepped past before the loop, so the walk begins at its previous
		// sibling.
		if(!includeStart)
			start = start.getPreviousSibling();
		
		if(includeEnd)
			limit = limit.getPreviousSibling();
		
		// When the limit is excluded and directly follows start, the range holds no nodes and
		// nothing is written.
		if(!includeEnd && limit.getPreviousSibling() == start)
			return;
		
		// Walks by previous sibling from start until limit is reached. Only bookmark starts (9)
		// and ends (10) whose names match the table of contents pattern are written, and every
		// other node is skipped.
		while(start != null && start != limit)
		{
			switch(start.getNodeType())
			{
				case 9:
					
					if(isTocBookmark(((BookmarkField)start).getName()))
						writeBookmarkStart((BookmarkField)start);
					break;
					
				case 10:
					
					if(isTocBookmark(((NamedOption2)start).getName()))
						writeBookmarkEnd((NamedOption2)start);
					break;
			}
			
			start = start.getPreviousSibling();
		}
	}
	
	/**
	 * Writes all nodes whose output was delayed and clears the list.
	 */
	private void flushPendingNodes()
	{
		for(Node2 node : pendingNodes)
		{
			switch(node.getNodeType())
			{
				case 9: writeBookmarkStart((BookmarkField)node); break;
				case 10: writeBookmarkEnd((NamedOption2)node); break;
				case 11: CodePointMath.writeProtectionStart(writerContext, (TextSpan2)node); break;
				case 12: CodePointMath.writeProtectionEnd(writerContext, (DocumentStyle)node); break;
				
				case 33: writeRangeStart((TextGroup)node); break;
				case 34: writeRangeEnd((Section)node); break;
				
				// Only the six marker kinds that the visit methods defer can appear in the list.
				default: throw new IllegalStateException("Unexpected node type.");
			}
		}
		
		pendingNodes.clear();
	}
	
	/**
	 * Writes the control word with the index of the namespace in the namespace table.
	 * 
	 * @param prefix The control word to write.
	 * @param uri The namespace URI; zero is written for an empty URI.
	 */
	private void writeXmlNamespace(String prefix, String uri)
	{
		int index;
		
		// A non-empty URI must already be in the namespace table. An empty one writes index 0.
		index = StringUtils3.isNotEmpty(uri) ? writerContext.getDocument().counters.get(uri).intValue() : 0;
		
		writerContext.getFontMapper().writeControlWord(prefix, index);
	}
	
	/**
	 * Writes the <code>\*\xmlclose</code> destination.
	 */
	private void writeXmlClose()
	{
		if(isNested())
			return;
		
		writerContext.getFontMapper().beginDestination("\\*\\xmlclose");
		writerContext.getFontMapper().endDestination();
	}
	
	/**
	 * Pops the last pending nested cell state from the nested cell stack to later continue using it.
	 */
	private void popNestingState()
	{
		nestingState = nestingStack.pop();
	}

	/**
	 * Pushes the currently active nested cell state to the stack, for later continuation of the cell.
	 */
	private void pushNestingState()
	{
		// The current writer is saved and replaced by an empty one, so the cell count inside a
		// note, comment or group starts at zero. Every push needs a pop at the matching end visit.
		nestingStack.push(nestingState);
		
		nestingState = new TableRowWriter3(writerContext);
	}
	
	/**
	 * Writes all document variable pairs to the RTF document stream.
	 */
	private void writeDocVars()
	{
		// Line breaks are written only when there is at least one variable, so an empty list adds
		// nothing.
		if(writerContext.getDocumentModel().getRangeMeta().getCount() > 0)
			writerContext.getFontMapper().endLine();
		
		for(Map.Entry<String, String> entry : writerContext.getDocumentModel().getRangeMeta())
		{
			writerContext.getFontMapper().beginDestination("\\*\\docvar");
			
			writerContext.getFontMapper().openGroup();
			writerContext.getFontMapper().writeText(entry.getKey());
			writerContext.getFontMapper().closeGroup();
			writerContext.getFontMapper().openGroup();
			writerContext.getFontMapper().writeText(entry.getValue());
			writerContext.getFontMapper().closeGroup();
			
			writerContext.getFontMapper().endDestination();
		}
		
		if(writerContext.getDocumentModel().getRangeMeta().getCount() > 0)
			writerContext.getFontMapper().endLine();
	}
	
	/**
	 * Writes the background shape of the document, if there is one, to the RTF output stream.
	 */
	private void writeBackground()
	{
		ChartPart shape;
		
		shape = writerContext.getDocumentModel().getBackgroundShape();
		
		if(shape == null)
			return;
		
		writerContext.getFontMapper().endLine();
		writerContext.getFontMapper().beginDestination("\\*\\background");
		
		writerContext.getFieldHandler().writeShapeSimple(shape);
		
		writerContext.getFontMapper().endDestination();
		writerContext.getFontMapper().endLine();
	}
	
	/**
	 * Writes the namespace table to the output stream. The table is only written if the document
	 * uses at least one namespace.
	 */
	private void writeXmlNamespaceTable()
	{
		StringKeyedMap<Integer> map;
		int index;
		String namespace;
		
		map = writerContext.getDocument().counters;
		
		if(map.getCount() == 0) // Skip writing on empty table.
			return;
		
		writerContext.getFontMapper().endLine();
		writerContext.getFontMapper().beginDestination("\\*\\xmlnstbl");
		
		for(int i = 0; i < map.getCount(); i++)
		{
			writerContext.getFontMapper().openGroup();
			
			index = map.getValueAt(i).intValue();
			
			writerContext.getFontMapper().writeControlWord("\\xmlns", index);
			
			namespace = map.getKeyAt(i);
			
			writerContext.getFontMapper().writeText(namespace);
			writerContext.getFontMapper().closeGroup();
		}
		
		writerContext.getFontMapper().endDestination();
		writerContext.getFontMapper().endLine();
	}
	
	/**
	 * Resets the spacing properties of the attachments of kind 1 that have the style id 0x2FFF.
	 */
	private void normalizeStyleSpacing()
	{
		for(ElementNode style : writerContext.getDocumentModel().getAttachments())
		{
			if(style.getStyleType() != 1 || style.getStyleId() != 0x2FFF)
				continue;

			style.getParagraphProps().setValue2(1120, style.getParagraphProps().getSpacingBefore());
			style.getParagraphProps().setValue2(1330, style.getParagraphProps().getSpacingAfter());
		}
	}
	
	private void writeListText(StyledBox pg)
	{
		if(!pg.isListItem())
			pg.getLinkedGroup(true);

		writerContext.getFontMapper().beginDestination("\\listtext");

		writerContext.getFontMapper().writeControlWord("\\pard");
		writerContext.getFontMapper().writeControlWord("\\plain");

		ParagraphFormat format;
		
		// The list may come from the paragraph style as well.
		format = pg.getLinkedGroup(true);
		
		// A style index of 0x2FFF writes no \s control word.
		if(format.getStyleIndexValue() != 0x2FFF)
			writerContext.getFontMapper().writeControlWord("\\s", format.getStyleIndexValue());

		writerContext.getParagraphHandler().writeParagraphProps(format.getSpacing(), false, false);
		
		writerContext.getDispatcher().writeRun(pg.getListLabel().buildProperties(true, 1), true);
		
		String text;
		
		text = pg.getListLabel().getLabelText();
		
		writerContext.getFontMapper().writeText(text);
		
		// The character written after the list number.
		
		int suffix;

		suffix = format.getLeftIndent();

		// Suffix 0 writes a tab, 1 writes a space, and any other value writes nothing after the
		// list number.
		if(suffix != 0)
		{
			if(suffix == 1)
				writerContext.getFontMapper().writeText(ControlChars.charSpace);
		}

		else
			writerContext.getFontMapper().writeText(ControlChars.charTab);

		writerContext.getFontMapper().endDestination();
	}
	
	/**
	 * Writes the paragraph end to the document.
	 * 
	 * <p>This method handles nested tables, table cells, normal paragraphs, and section ends.</p>
	 * 
	 * @param pg The paragraph-level group node to write.
	 */
	private void writeParagraphEnd(StyledBox pg)
	{
		if(pg.isInsideFloat() || pg.isTableRow())
			return;
		
		writerContext.getFontMapper().openGroup();
		writerContext.getDispatcher().writeRun(pg.createStyleFor(0), true);
		
		boolean inCell;

		inCell = pg.isChildOfRoot();

		if(inCell) // Table cell, write \cell, or \nestcell.
		{
			// Inside a nested table a cell ends with \nestcell, followed by a \nonesttables
			// destination that holds a plain \par.
			if(nestingState.hasMultipleCells())
			{
				writerContext.getFontMapper().writeControlWord("\\nestcell");
				writerContext.getFontMapper().beginDestination("\\nonesttables");
				writerContext.getFontMapper().writeRaw("\\par");
				writerContext.getFontMapper().endDestination();
			}
			
			else
				writerContext.getFontMapper().writeControlWord("\\cell");
		}
		
		else if(pg.isSingleLine())
			writerContext.getFontMapper().writeControlWord(!pg.isFirstChildBlock() ? "\\sect" : "\\par");
		
		else
			writerContext.getFontMapper().writeControlWord("\\par");
		
		writerContext.getFontMapper().closeGroup();
	}
	
	/**
	 * Writes the paragraph end of a table cell, and <code>row</code> instruction if the paragraph is marked for it.
	 * 
	 * @param pg The paragraph-level group node to write.
	 */
	private void writeTableCellEnd(StyledBox pg)
	{
		writeParagraphEnd(pg);
		
		// The paragraph ends the last cell of its row.
		if(pg.isChildOfRoot() && pg.getParentNode().getNextSibling() == null)
		{
			LayoutNode row;
			RunSource props;
			
			row = (LayoutNode)pg.getParentSkippingMarkers().getParentSkippingMarkers();
			
			// The row end mark takes the row's tracked deletion (key 12) and insertion (key 14)
			// and is then written with the row.
			props = pg.createStyleFor(0);
			
			row.getData().copyAttrs(props, 12, 14);
			
			// Flag 130 is set only for the last row and cleared otherwise, because the same
			// property object is reused for every row.
			if(row.isRootFlagged())
				props.setProperty(130, BoolExpr.TRUE);
			
			else
				props.removeValue(130);
			
			writeTableRow(row, props);
		}
		
		writerContext.getFontMapper().endLine();
	}
	
	private void writeTableRow(LayoutNode row, RunSource props)
	{
		if(nestingState.hasMultipleCells())
		{
			// Write the nested table row.
			
			writerContext.getFontMapper().beginDestination("\\*\\nesttableprops");
			
			nestingState.endRow(row);
			
			writerContext.getDispatcher().writeRun(props, true);
			
			writerContext.getFontMapper().writeControlWord("\\nestrow");
			writerContext.getFontMapper().endDestination();
		}
		
		// Write outer row with style.
		
		else
		{
			if(row.getData().hasProperty(5015))
			{
				int paragraphId;

				paragraphId = (Integer)row.getData().getValue(5015);
				
				writerContext.getFontMapper().writeControlWord("\\pard");
				
				// The index from the event hub is written 1-based, so the first entry writes
				// \ipgp1.
				writerContext.getFontMapper().writeControlWord("\\ipgp", writerContext.getDocumentModel().getEventHub().getIndex(paragraphId) + 1);
			}
			
			writerContext.getFontMapper().openGroup();
			
			nestingState.endRow(row);
			
			writeTableLookFlags(row);
			
			writerContext.getDispatcher().writeRun(props, true);
			
			writerContext.getFontMapper().writeControlWord("\\row");
			writerContext.getFontMapper().closeGroup();
		}
	}
	
	private void writeXmlOpen(String uri, String tag, String name, ElementList3 props)
	{
		if(isNested())
			return;
		
		writerContext.getFontMapper().beginDestination("\\*\\xmlopen");
		
		// Write the namespace for the group.
		
		writeXmlNamespace("\\xmlns", uri);
		
		writerContext.getFontMapper().writeDestination(tag, name);
		
		for(SmartTagEntry prop : props)
		{
			writeXmlAttribute(prop);
		}
		
		writerContext.getFontMapper().endDestination();
	}

	/**
	 * Tests if the provided shape is a mathematical object shape.
	 * 
	 * @param shape The shape to test.
	 * 
	 * @return {@code true} if the neighbouring node is of type 35 and the shape carries option 780.
	 */
	private static boolean isDisplayMath(ChartPart shape)
	{
		if(shape.getNextSibling() == null)
			return false;
		
		return shape.getNextSibling().getNodeType() == 35 && shape.getPropertyTable().containsKey(780);
	}
	
	private Map<Node2, FieldBase> getNodeIndex()
	{
		if(nodeIndex == null)
		{
			// Built on first use and then reused for the rest of the walk.
			nodeIndex = new NodeIndex(23);
			
			nodeIndex.indexDocument(writerContext.getDocumentModel());
		}
		
		return nodeIndex.getNodeMap();
	}
	
	/**
	 * Test if the provided field type is an index entry or a table of contents entry field type.
	 * 
	 * @param type The field type to check.
	 * 
	 * @return {@code true} if the type is 4 or 9.
	 */
	private static boolean isBlockOrSectionType(int type)
	{
		return type == 4 || type == 9;
	}
	
	/**
	 * Test if the provided field is of type 56 and its separator carries data.
	 * 
	 * @param node The node to check.
	 * 
	 * @return {@code true} if the field data should be written, {@code false} otherwise.
	 */
	private static boolean isFieldStart(FieldNode2 node)
	{
		if(node.getKind() != 56)
			return false;
		
		return isWithinFieldResult(node);
	}
	
	/**
	 * Writes the table look control words for the row.
	 * 
	 * @param node The table row.
	 */
	private void writeTableLookFlags(LayoutNode node)
	{
		int flags;
		
		flags = node.getData().getLookFlags();
		
		if((flags & 0x20) != 0)
			writerContext.getFontMapper().writeControlWord("\\tbllkhdrrows");
		if((flags & 0x40) != 0)
			writerContext.getFontMapper().writeControlWord("\\tbllklastrow");
		if((flags & 0x80) != 0)
			writerContext.getFontMapper().writeControlWord("\\tbllkhdrcols");
		if((flags & 0x100) != 0)
			writerContext.getFontMapper().writeControlWord("\\tbllklastcol");
		// Bits 0x200 and 0x400 work the other way round: a cleared bit writes the "no band" word.
		// For example, flags 0x220 write \tbllkhdrrows and \tbllknocolband.
		if((flags & 0x200) == 0)
			writerContext.getFontMapper().writeControlWord("\\tbllknorowband");
		if((flags & 0x400) == 0)
			writerContext.getFontMapper().writeControlWord("\\tbllknocolband");
	}
	
	/**
	 * Calculates a string containing the control words for the conditional table style formatting
	 * applying to the node, followed by <code>\yts</code> when the value is not 11.
	 * 
	 * <p>If the table style is not active or there is no table, the resulting string is empty.</p>
	 * 
	 * @param node The node to calculate character style string for.
	 * 
	 * @return A string containing character styles for table conditional formatting.
	 */
	private static String buildCharStyle(PropertyElement node)
	{
		DocumentContext3 table;
		
		table = node.getParentLayoutNode().getParentTable();
		
		if(table != null)
		{
			TableStyleNode relationship;
			StringBuilder sb;
			
			relationship = (TableStyleNode)table.getTableStyle();

			if(relationship.hasContent())
			{
				sb = new StringBuilder();
				
				for(StyleSet2 part1 : relationship.getStyleOverrides().values())
				{
					if(relationship.isOverrideApplicable(node, part1))
						StringBuilders.appendIfNotNull(sb, ControlWordTables.getTableConditionKeyword(part1.getTypeId()));
				}
				
				// \yts (the table style's istd) is written only when the style is not Normal Table
				// (istd 0xB). For example, istd 3 appends "\yts3" after the condition keywords.
				if(relationship.getStyleId() != 0xB)
				{
					StringBuilders.appendIfNotNull(sb, "\\yts");
					sb.append(relationship.getStyleId());
				}
				
				return sb.toString();
			}
		}

		return "";
	}
	
	/**
	 * Writes all math run properties to the current main writer.
	 * 
	 * @param props The props to write.
	 */
	private void writeMathRunProps(RunSource props)
	{
		writerContext.getFontMapper().beginDestination("\\mr");
		writerContext.getFontMapper().writeFlag("\\mnor", props.isStrikeFlag());
		
		writerContext.getFontMapper().writeControlWord("\\mscr", props.getKeepNext());
		writerContext.getFontMapper().writeControlWord("\\msty", props.getKeepLines());
		
		if(props.getLevel() != null)
			MathRtfWriter.writeBreak(props.getLevel(), writerContext.getFontMapper());
	}
	
	@Override
	public final int visitStructuredDocumentTag(Section2 part)
	{
		addWarning("StructuredDocumentTags are not supported by RTF format.");
		
		return super.visitStructuredDocumentTag(part);
	}
	
	@Override
	public final int visitSubDocument(SubDocumentNode part)
	{
		Lists.addAndGetIndex(writerContext.getStringList(), part.getLink());
		
		// The size is read after the add, so the first subdocument is numbered 1.
		writerContext.getFontMapper().writeControlWord("\\subdocument", writerContext.getStringList().size());
		
		return 0;
	}
	
	@Override
	public final int visitDocumentContextAfter(DocumentContext3 part)
	{
		if(isNested())
			return 0;
		
		nestingState.markRowStart();
		
		writerContext.getFontMapper().endLine();
		
		return 0;
	}
	
	@Override
	public final int visitDocumentContextBefore(DocumentContext3 part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFontMapper().endLine();
		
		nestingState.start(part);
		
		return 0;
	}
	
	/**
	 * The end of a moved-from range (node type 14): {\*\mvfml name}.
	 */
	@Override
	public final int visitFloatingShape(FloatingShapeNode part)
	{
		writeMoveRangeEnd("\\*\\mvfml", part);
		
		return 0;
	}
	
	/**
	 * The end of a moved-to range (node type 16): {\*\mvtol name}.
	 */
	@Override
	public final int visitTextBoxEnd(TextBoxEnd part)
	{
		writeMoveRangeEnd("\\*\\mvtol", part);
		
		return 0;
	}
	
	@Override
	public final int visitTabContext(TabContext part)
	{
		writerContext.getFontMapper().beginDestination(RtfControlWords.stringFromCode(part.getLeaderCode()));
		writerContext.getFontMapper().writeControlWord(RtfControlWords.tabControlWord(part.getAlignment(), part.getIndentMode()));
		writerContext.getFontMapper().endDestination();
		
		return 0;
	}
	
	/**
	 * The start of a moved-from range (node type 13): {\*\mvfmf name}.
	 */
	@Override
	public final int visitTextNode(TextNode2 part)
	{
		writeMoveRangeStart("\\*\\mvfmf", part);
		
		return 0;
	}
	
	@Override
	public final int visitHeaderFooterBuilderAfter(HeaderFooterBuilder part)
	{
		flushPendingNodes();
		
		return 0;
	}
	
	/**
	 * The start of a moved-to range (node type 15): {\*\mvtof name}.
	 */
	@Override
	final int visitNamedEntryBefore(NamedEntry part)
	{
		writeMoveRangeStart("\\*\\mvtof", part);
		
		return 0;
	}
	
	/**
	 * Writes a move range start with the range's name and remembers the name under the range id,
	 * so the end (which carries only the id) writes the same name.
	 */
	private void writeMoveRangeStart(String destination, NamedEntry start)
	{
		if(isNested())
			return;
		
		moveRangeNames.put(start.getSize(), start.getName());
		writerContext.getFontMapper().writeDestination(destination, start.getName());
	}
	
	/**
	 * Writes a move range end with the name of its start; an end without a start writes nothing.
	 */
	private void writeMoveRangeEnd(String destination, BoundedNode end)
	{
		if(isNested())
			return;
		
		writerContext.getFontMapper().writeDestination(destination, moveRangeNames.remove(end.getSize()));
	}
	
	@Override
	public final int visitHeaderFooterBuilderBefore(HeaderFooterBuilder part)
	{
		// Only the first header or footer of a section is visited.
		
		if(headerEmitted)
			return 0;
		
		headerEmitted = true;
		
		if(!part.hasChildNodes())
			return 0;
		
		return 1;
	}
	
	@Override
	public final int visitNamedOption(NamedOption2 part)
	{
		if(isNested())
			return 0;
		
		// Render type 6 is written at once. Other markers wait in pendingNodes until the next
		// flush at a paragraph start, note or comment end, content block end, header or footer end
		// or smart tag start.
		if(part.getRenderType() == 6)
			writeBookmarkEnd(part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitBookmarkField(BookmarkField part)
	{
		if(isNested())
			return 0;
		
		if(part.getRenderType() == 6)
			writeBookmarkStart(part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitPropertyElementAfter(PropertyElement part)
	{
		styleStack.pop();
		
		return 0;
	}
	
	@Override
	public final int visitPropertyElementBefore(PropertyElement part)
	{
		// Each cell pushes its conditional style string and visitCellEnd pops it.
		// visitParagraphStart peeks it, so a paragraph with a root node needs an enclosing cell on
		// the stack.
		styleStack.push(buildCharStyle(part));
		
		return 0;
	}
	
	@Override
	public final int visitCommentAfter(Comment part)
	{
		if(isNested())
			return 0;
		
		flushPendingNodes();
		
		writerContext.getFontMapper().endDestination();
		writerContext.getFontMapper().endLine();
		
		popNestingState();
		
		return 0;
	}
	
	@Override
	public final int visitSection(Section part)
	{
		if(isNested())
			return 0;
		
		if(part.getRenderType() == 6)
			writeRangeEnd(part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitTextGroup(TextGroup part)
	{
		if(isNested())
			return 0;
		
		if(part.getRenderType() == 6)
			writeRangeStart(part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitCommentBefore(Comment part)
	{
		if(isNested())
			return 0;
		
		pushNestingState();
		
		writerContext.getFontMapper().endLine();
		writerContext.getFontMapper().writeDestination("\\*\\atnid", part.getId());
		writerContext.getFontMapper().writeDestination("\\*\\atnauthor", part.getAuthor());
		writerContext.getFontMapper().writeControlWord("\\chatn");
		writerContext.getFontMapper().beginDestination("\\*\\annotation");
		
		if(writerContext.getDocument().hasMarker(part))
			writerContext.getFontMapper().writeDestination("\\*\\atnref", part.getId());
		
		if(!CalendarDate.isSameDate(part.getDate(), CalendarDate.UNSET))
		{
			String date;

			date = Integer.toString(DttmConverter.encodeDttm(part.getDate()));

			writerContext.getFontMapper().writeDestination("\\*\\atndate", date);
		}
		
		// Write the comment parent as the difference between the indexes of parent and current comment.
		
		commentTracker.add(part.getId());
		
		if(part.getParentId() != -1)
		{
			int index;
			
			index = commentTracker.indexOf(part.getParentId());
			
			// The parent is written as a relative offset that is zero or negative. For example, if
			// the tracker holds IDs [5, 7, 9] after adding 9 and the parent is 5, the offset is 0
			// - (3 - 1) = -2. The tracker is filled in visit order and never cleared, so a parent
			// must be visited before its replies.
			writerContext.getFontMapper().writeDestination("\\*\\atnparent", index - (commentTracker.size() - 1));
		}
		
		return 0;
	}
	
	@Override
	public final int visitDocumentAfter(Document part)
	{
		// The body was written into documentState during the walk. Flushing before the output
		// switch keeps buffered body text from landing in the main stream ahead of the header
		// tables.
		writerContext.getFontMapper().flush();
		
		// Switch from the body buffer to the main output stream to write the header tables.
		
		writerContext.getFontMapper().setOutput(new BufferedTextWriter(mainStory));
		
		writerContext.getFontMapper().openGroup();
		
		// The tables are written only after the whole body has been visited, so everything
		// collected in the context during the walk is available. They precede the body because the
		// buffer is copied to mainStory only afterwards.
		FontTableWriter2.write(writerContext);
		
		RtfDocPropsWriter.writeDocProps(writerContext);
		
		writeXmlNamespaceTable();
		
		tableState.writeDocumentVars();
		
		HeaderFooterWriter.writeHeaderFooters(writerContext, warningSink);
		
		writeBackground();
		
		writeDocVars();
		
		writerContext.getFontMapper().flush();
		
		// Write content of stored buffer.
		
		documentState.flushTo(mainStory);
		
		ThemeDataWriter.writeTheme(writerContext);
		
		ExtraPartsWriter.writeExtras(writerContext);
		
		// Write the custom XML parts.
		
		if(part.getPropertyBag().getCount() > 0 || part.getPropertyBag().getData() != null)
		{
			writerContext.getFontMapper().endLine();
			writerContext.getFontMapper().beginDestination("\\*\\datastore");
			
			writerContext.getFontMapper().beginBinary();
			
			int count;

			count = part.getPropertyBag().getCount();

			ItemList2 bag;

			bag = part.getPropertyBag();

			byte[] bytes;

			// A non-empty bag is serialized from its items. Only an empty bag falls back to its
			// raw data, which the condition above guarantees is not null.
			if(count > 0)
				bytes = CustomXmlStore.toBytes(bag);

			else
				bytes = bag.getData();
			
			writerContext.getFontMapper().writeBytes(bytes);
			
			writerContext.getFontMapper().endDestination();
		}
		
		writerContext.getFontMapper().closeGroup();
		
		writerContext.getFontMapper().flush();
		
		return 0;
	}
	
	@Override
	public final int visitDocumentBefore(Document part)
	{
		writerContext.getFieldHandler().writeShapes(writerContext);
		
		return 0;
	}
	
	@Override
	public final int visitDocumentStyle(DocumentStyle part)
	{
		if(part.getRenderType() == 6) // Just write immediately if not nested.
			CodePointMath.writeProtectionEnd(writerContext, part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitTextSpan(TextSpan2 part)
	{
		if(part.getRenderType() == 6) // Just write immediately if not nested.
			CodePointMath.writeProtectionStart(writerContext, part);
		
		else
			Lists.addAndGetIndex(pendingNodes, part);
		
		return 0;
	}
	
	@Override
	public final int visitFlaggedShapeBefore(FlaggedShape part)
	{
		// Kind 0x43 turns bidi on at its separator and off again here at its end.
		if(part.getKind() == 0x43)
			writerContext.setBidi(false);
		
		switch(part.getKind())
		{
			case 4:
				
				// leave() pairs with the enter() call in visitFieldStart for kinds 4 and 9, and
				// closeGroup pairs with the openGroup written there.
				leave();
				
				writeIndexEntry(part);
				
				writerContext.getFontMapper().closeGroup();
				
				break;
				
			case 9:
				
				// Same pairing as kind 4: leave() undoes the field start's enter(), and closeGroup
				// closes the group opened with the field's run properties.
				leave();
				
				writeTocEntry(part);
				
				writerContext.getFontMapper().closeGroup();
				
				break;
				
			case 90:
			case 53:
			case 54:
				
				writeSectionBreak(part);
				
				break;
				
			case 0x38:
				
				if(isWithinFieldResult(part))
				{
					FieldDataWriter.endFieldData(writerContext);

					break;
				}

			// Case 0x38 falls through to here when its separator carries no data, so it is handled
			// like any other field kind.
			default: writerContext.getImageHandler().setEnabled(part.isFlagged() || part.isBlank()); break;
		}
		
		// Runs for every field end, so every field end must have a matching start pushed onto
		// runStack.
		closeParagraphProps(part);
		
		return 0;
	}
	
	@Override
	public final int visitElementNode(ElementNode2 part)
	{
		if(part.getKind() == 0x43)
			writerContext.setBidi(true);
		
		writerContext.getFontMapper().endLine();
		
		FieldBase field;
		
		field = MapUtils.mapGetOrNull(getNodeIndex(), part);
		
		if(FontNameWriter.isTextBlockType(part.getKind()) && FontNameWriter.hasStyleFlag(field))
		{
			PrimitiveWriter sizewriter;
		
			sizewriter = new PrimitiveWriter(new Buffer2());
			
			FontNameWriter.writeFontEntry(sizewriter, MapUtils.mapGetOrNull(getNodeIndex(), part));
			
			String hex = StringUtils3.toHex(((Buffer2)sizewriter.getStream()).toBytes()); 
			
			// The entry bytes are written as lowercase hexadecimal text.
			writerContext.getFontMapper().writeDestination("\\*\\datafield", hex.toLowerCase());
		}
		
		// Write the collected field instruction together with the field data.
		
		if(isFieldStart(part))
		{
			// The instruction text gathered by visitRun since the field start is written and then
			// cleared, ending collection for this field.
			FieldDataWriter.writeFieldData(writerContext, textBuffer.toString(), part.getData());
			
			collectingText = false;
			textBuffer.setLength(0);
		}
		
		else if(!isBlockOrSectionType(part.getKind()))
			writerContext.getImageHandler().disable();
		
		return 0;
	}
	
	@Override
	public final int visitGroupNode(GroupNode2 part)
	{
		// Pushed for every kind, and always popped in closeParagraphProps at the matching field
		// end.
		runStack.push(part);
		
		writerContext.getFontMapper().endLine();
		
		switch(part.getKind())
		{
			case 4:
				
			case 9:
				
				RunSource stylecopy = MergeUtil.getRunSource(part, 0);
				
				writerContext.getFontMapper().openGroup();
				// Attribute 130 is set only on the run properties written for the entry group, not
				// on the field node.
				stylecopy.setProperty(130, BoolExpr.TRUE);
				
				writerContext.getDispatcher().writeRunWithMoves(stylecopy);

				if(!isNested())
					pendingFootnote = part;
				
				// pendingFootnote is set only when not already nested, so an entry inside another
				// entry keeps the outer start.
				enter();
				
				break;
				
			case 0x38:
				
				if(isWithinFieldResult(part))
				{
					collectingText = true;
					
					break;
				}
				
			// Case 0x38 falls through to here when its separator carries no data. Only a field
			// with data collects its instruction text.
			default:
				
				writerContext.getImageHandler().beginField(part.isFlagY(), part.isFlagX());
				
				break;
		}
		
		return 0;
	}
	
	@Override
	public final int visitFootnoteAfter(Footnote part)
	{
		flushPendingNodes();
		writerContext.getFontMapper().endDestination();
		
		// Write the rest of a custom mark.
		
		if(!part.isNumbered())
			writerContext.getFontMapper().writeText(part.getText().substring(1, (part.getText().length() - 1) + 1));
		
		writerContext.getFontMapper().closeGroup();
		
		writerContext.getFontMapper().endLine();
		
		popNestingState();
		
		return 0;
	}
	
	@Override
	public final int visitFootnoteBefore(Footnote part)
	{
		// Pushed before anything is written. visitFootnoteEnd pops it after the footnote group is
		// closed.
		pushNestingState();
		
		updateNoteCounter(part);
		
		writerContext.getFontMapper().endLine(); // Ensure that all notes start on a newline.
		
		writerContext.getFontMapper().openGroup();
		writerContext.getDispatcher().writeRun((RunSource) part.getRunProps().copyResolved(), true);
		
		if(part.isNumbered())
			writerContext.getFontMapper().writeControlWord("\\chftn");
		
		else
		{
			// Text equal to ControlChars.charCrAlt is written as the "\r" control word instead of
			// literal text.
			if(!StringUtils2.equalsNullSafe(part.getText(), ControlChars.charCrAlt))
			{
				if(part.getText().length() > 1)
					addWarning("RTF format can only store 1 symbol as custom reference mark, other symbols will be truncated.");

				// Only the first character is written here. visitFootnoteEnd writes the rest after
				// the footnote destination.
				writerContext.getFontMapper().writeText(Character.toString(part.getText().charAt(0)));
			}
			
			else
				writerContext.getFontMapper().writeControlWord("\r");
		}
		
		writerContext.getFontMapper().beginDestination("\\footnote");
		writerContext.getFontMapper().writeFlag("\\ftnalt", part.getFootnoteType() == 1);
		
		return 0;
	}
	
	@Override
	public final MimeResult create(SheetCalcState shell)
	{
		shell.layoutPositions();

		warningSink = shell.workbook.getExporterValue();

		mainStory = shell.sheetData;
		documentState = new Buffer2();
		
		// The context writes into documentState, not mainStory, until visitDocumentEnd switches
		// the output.
		writerContext = new ConversionContext(shell, this, new BufferedTextWriter(documentState));

		tableState = new SectionWriter(writerContext);
		nestingState = new TableRowWriter3(writerContext);
		nestingStack = new ReverseStack<TableRowWriter3>();
		
		collectingText = false;
		textBuffer = new StringBuilder();
		
		// The style spacing is reset before the walk so that paragraphs referring to these styles
		// see the values during output.
		normalizeStyleSpacing();
		
		writerContext.setSpecial(!writerContext.getStyleSheet().isCompact());
		
		writerContext.getDocumentModel().accept(this);
		
		return new MimeResult("application/rtf");
	}
	
	@Override
	public final int visitFormTextField(FormTextField part)
	{
		if(isNested())
			return 0;
		
		// Unsupported form fields are visited as ordinary content.
		
		if(Flags.isFormField(part.getFieldType()))
		{
			writerContext.getFontMapper().endLine();
			writerContext.getImageHandler().writeFormField(part);
			
			return 0;
		}
		
		return 1;
	}
	
	@Override
	public final int visitGroupShapeAfter(GroupShape part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFieldHandler().writeShapeEntry(part);
		writerContext.getFontMapper().endLine();
		
		return 0;
	}
	
	@Override
	public final int visitGroupShapeBefore(GroupShape part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFontMapper().endLine();
		writerContext.getFieldHandler().writeShapeValue(part);
		
		return 0;
	}
	
	@Override
	public final int visitContentBlockAfter(ContentBlock part)
	{
		flushPendingNodes();
		
		// The destination is opened and closed only for blocks without content, and the numbered
		// flag is set and cleared in the same way.
		if(!part.hasContent())
		{
			writerContext.setNumbered(false);
			writerContext.getFontMapper().endDestination();
			writerContext.getFontMapper().endLine();
		}
		
		return 0;
	}
	
	@Override
	public final int visitContentBlockBefore(ContentBlock part)
	{
		if(!part.hasContent())
		{
			writerContext.setNumbered(true);
			writerContext.getFontMapper().endLine();
			writerContext.getFontMapper().beginDestination(StyleNameFormatter.formatName(part.getStyleValue(), rowFlag));
		}
		
		return 0;
	}
	
	@Override
	public final int visitMathElementAfter(MathElement part)
	{
		writerContext.getFontMapper().endDestination();
		
		// The depth must return to zero after the last math end, or plain runs after it are still
		// written with math run properties.
		mathDepth--;
		
		return 0;
	}
	
	@Override
	public final int visitMathElementBefore(MathElement part)
	{
		// Only the outermost math element opens \mmath. Nested elements only increase the depth.
		if(mathDepth == 0)
			writerContext.getFontMapper().beginDestination("\\mmath");
		
		mathDepth++;
		
		MathRtfWriter.writeMath(part, writerContext);
		
		return 0;
	}
	
	@Override
	public final int visitStyledBoxAfter(StyledBox part)
	{
		if(isNested())
			return 0;
		
		writeTableCellEnd(part);
		
		return 0;
	}
	
	@Override
	public final int visitStyledBoxBefore(StyledBox part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFontMapper().endLine(); // Ensure that the paragraph property description group always
								   // starts on a newline.

		nestingState.flushPending();
		
		writerContext.getFontMapper().writeControlWord("\\pard"); // Reset all paragraph related style properties.
		writerContext.getFontMapper().writeControlWord("\\plain");
		
		writerContext.getFontMapper().writeFlag("\\intbl", nestingState.getCellCount() > 0);
		writerContext.getFontMapper().writeControlWord("\\itap", nestingState.getCellCount());
		
		DocumentProperties bidiprops;
		
		bidiprops = part.createStyleWithFlags(3);
		
		// With a paragraph formatting revision the old formatting is written in full: the revised
		// properties expanded with their styles (flag 16) go into the revision's set.
		if(bidiprops.hasRevision())
			part.createStyleWithFlags(18).copyTo(bidiprops.getRevision().getRevisionProperties(), null);
		
		writerContext.getParagraphHandler().writeParagraphProps(bidiprops, true, false);
		
		// Write the conditional table style control words of the current cell.
		
		if(part.getRootNode() != null)
			writerContext.getFontMapper().writeControlWord(styleStack.peek());
		
		RunSource props2;

		props2 = writerContext.isSpecial() ? part.getOrCreateStyle(0).getRunPropertiesVariant(1) : part.getOrCreateStyle(0).getRunPropertiesVariant(0);
		
		writerContext.getDispatcher().writeRun(props2, true);
		
		if(part.isListItem())
			writeListText(part);
		
		// The delayed markers are flushed after the paragraph properties, so they are written
		// inside the new paragraph.
		flushPendingNodes();

		return 0;
	}
	
	@Override
	public final int visitLayoutNodeAfter(LayoutNode part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFontMapper().endLine();
		
		return 0;
	}
	
	@Override
	public final int visitLayoutNodeBefore(LayoutNode part)
	{
		if(isNested())
			return 0;
		
		writerContext.getFontMapper().endLine(); // Ensure that the row writing started in a newline.
		
		nestingState.beginRow(part);
		
		writeTableLookFlags(part);
		
		return 0;
	}
	
	@Override
	public final int visitTextRun(TextRun2 part)
	{
		if(isNested())
			return 0;
		
		// Text inside of a field instruction is collected instead of written.
		
		if(collectingText)
			StringBuilders.appendIfNotNull(textBuffer, part.getText());
		
		else
		{
			// The hidden flag is recalculated for every run from whether this run and its next
			// sibling share the second value of property 880.
			writerContext.setHidden(sharesListLevel(part));
			writeTextRun(MergeUtil.getRunSource(part, 1), part.getText());
		}
		
		return 0;
	}
	
	@Override
	public final int visitFieldResultAfter(FieldResult part)
	{
		if(isNested())
			return 0;
		
		// A body that was not visited during the walk is visited here, before the section ends.
		if(!headerEmitted && part.getBody() != null)
			part.getBody().accept(this);
		
		writerContext.getFontMapper().endLine();
		
		return 0;
	}
	
	@Override
	public final int visitFieldResultBefore(FieldResult part)
	{
		if(isNested())
			return 0;
		
		// Clearing the flag lets the first header or footer of each section be visited again.
		headerEmitted = false;
		
		writerContext.getFontMapper().endLine(); // Ensure that the group begins on a newline.
		tableState.write(part.getSettings());
		writerContext.getFontMapper().endLine(); // Ensure that the group properly ends on a newline.
		
		// Read later by visitContentBlockStart when it formats a block's destination name: with
		// odd and even headers (w:evenAndOddHeaders) the primary ones are the right-page ones.
		rowFlag = part.getDocument().getRangeSet().isEvenAndOddHeaders();
		
		return 0;
	}
	
	@Override
	public final int visitChartPartAfter(ChartPart shape)
	{
		if(isNested())
			return 0;
		
		// A shape with text box content (its child paragraphs) is a group start.
		if(shape.hasChildNodes())
			popNestingState();
		
		writerContext.getFieldHandler().writeShapeEntry(shape);
		writerContext.getFontMapper().endLine();
		
		// Close the destinations opened for a math object shape.
		
		if(isDisplayMath(shape))
		{
			writerContext.getFontMapper().endDestination();
			
			writerContext.getFontMapper().endDestination();
		}
		
		return 0;
	}
	
	@Override
	public final int visitChartPartBefore(ChartPart shape)
	{
		if(isNested())
			return 0;
		
		// isDisplayMath must give the same answer here and in visitShapeEnd, or the destinations
		// written for math shapes become unbalanced.
		if(isDisplayMath(shape))
			writerContext.getFontMapper().beginDestination("\\mmathPict");
		
		writerContext.getFontMapper().endLine();
		writerContext.getFieldHandler().writeShapeValue(shape);

		// A group start gets a fresh row writer, so tables inside the group start unnested.
		// visitShapeEnd restores the outer writer.
		if(shape.hasChildNodes())
			pushNestingState();
		
		return 0;
	}
	
	@Override
	public final int visitXmlElementAfter(XmlElement part)
	{
		writeXmlClose();
		
		return 0;
	}
	
	@Override
	public final int visitXmlElementBefore(XmlElement part)
	{
		writeXmlOpen(part.getUri(), "\\factoidname", part.getElementName(), part.getAttributes());
		
		flushPendingNodes();
		
		return 0;
	}
	
	@Override
	public final int visitShape(Shape shape)
	{
		if(isNested())
			return 0;
		
		writeTextRun(MergeUtil.getRunSource(shape, 0), shape.getText());
		
		return 0;
	}
}
