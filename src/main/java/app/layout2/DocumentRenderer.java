/*
 * Writes a tree of parsed blocks into a Document through a DocumentBuilder, turning block types
 * into paragraph styles, list numbering, inline character styles, hyperlink fields, table cells
 * and embedded text-field containers. Each node takes two calls. exitBlock does the opening work:
 * it starts a paragraph, raises a nesting counter or applies an inline style. enterBlock does the
 * closing work, so for each node exitBlock has to run first. Paragraph styles are resolved once
 * per ancestor chain and cached by hash in styleMap. List markers are shared through markerCache,
 * markerArray and listIds.
 */
package app.layout2;

import android.graphics.Color;
import app.core.Casts;
import app.core.Color2;
import app.core.IntKeyDictionary;
import app.core.SequenceConstants;
import app.core.StringIndexMap;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.UriUtils;

final class DocumentRenderer
{
	/**
	 * Wraps the output document; every edit in this class goes through it, at its cursor.
	 */
	private DocumentBuilder builder;
	/**
	 * Nesting counters for node types 2, 3 and 5; each matching builder flag stays on while its
	 * counter is above zero.
	 */
	private int quoteDepth;
	private int listDepth;
	private int shadeDepth;
	/**
	 * Suppresses the paragraph break that endParagraph would otherwise insert before the first
	 * paragraph.
	 */
	private boolean firstParagraph = true;
	/**
	 * Styles made by createStyle, keyed by the computeHash value of the block's ancestor chain, so
	 * an identical nesting path reuses its style.
	 */
	private IntKeyDictionary<ElementNode> styleMap = new IntKeyDictionary<ElementNode>();
	/**
	 * Last marker started at each nesting level, one slot per list level, nine in all, as
	 * createMarker fills.
	 */
	private Element[] markerArray = new Element[9];
	/**
	 * Maps a marker position to the list owner it was created for; matchesListItem uses it to keep
	 * type-26 lists from sharing a marker across owners.
	 */
	private IntKeyDictionary<ContainerNode2> listIds = new IntKeyDictionary<ContainerNode2>();
	/**
	 * How many styles each base name has produced so far, used by styleNameFor to number repeats.
	 */
	private StringIndexMap nameCounter = new StringIndexMap();
	/**
	 * Text field container opened by exitBlock for type 10; while it is set, endParagraph moves
	 * the cursor into it instead of breaking.
	 */
	private Footnote pendingContainer;
	/**
	 * Last node passed to enterBlock; exitBlock compares against it to separate consecutive quotes
	 * and tables.
	 */
	private ContentNode2 lastBlock;
	/**
	 * Depth counters copied by popState when a type-10 container opens and restored by pushState
	 * when it closes.
	 */
	private int savedQuoteDepth;
	private int savedListDepth;
	private int savedShadeDepth;
	/**
	 * Shared markers keyed by list mode, created lazily through markerCache().
	 */
	private IntKeyDictionary<Element> markerCache;
	
	DocumentRenderer(Document output)
	{
		builder = new DocumentBuilder(output);
		
		builder.setOptionFlag(false);
		builder.setUpdateFieldsFlag(false);
		builder.getBuilderOptions().setHidden(false);
		
		// Document defaults are set once here, before any node is rendered or any style is
		// resolved.
		output.getStyleCollection().getParagraphProps().setSpacingFirst(160);
		
		RunSource defaultFormat = output.getStyleCollection().getRunProps();
		defaultFormat.setFontName("Calibri");
		defaultFormat.setIndentLeft(22);
		defaultFormat.setSpacingLine(22);
		
		ElementNode normal = builder.getDocument().getStyleCollection().findStyleInternal("Normal", true);
		normal.getRunProps().removeValue(190);
		normal.getRunProps().removeValue(350);
	}
		
	/**
	 * A block counts as a list item when it is itself a ContentNode3 or has an ancestor of type 25
	 * or 26. List items get numbering; any other block has its list properties cleared from props.
	 */
	private void applyBlock(DocumentProperties props, ContentNode2 block)
	{
		ContentNode3 listNode = Casts.cast(block, ContentNode3.class);
		if (listNode == null)
			listNode = (ContentNode3)block.findParentWithType((byte)25, (byte)26);
		if (listNode != null)
		{
			applyListBlock(props, block, listNode);
			return;
		}
		
		flushPending(props);
	}
	
	private void applyListBlock(DocumentProperties props, ContentNode2 block, ContentNode3 listNode)
	{
		// listMode is the list's index only for the list node itself or its first direct item. For
		// example, the second item of a list gets 0, which selects the shared mode-0 marker.
		int listMode = (block.getParentList() == listNode && block.isFirst()) || block == listNode ? listNode.getIndex() : 0;
		
		// Modes 4 and 5 get a marker tied to this list through getOrCreateMarker; other modes
		// share one cached marker per mode.
		Element element = (listMode == 4 || listMode == 5) ? getOrCreateMarker(listNode) : getMarker(listMode);
		
		int level = listNode.countSiblings();
		
		// Only the start of a list records its marker for the level, so findCachedMarker later
		// sees the marker the list opened with.
		if (listMode != 0)
			markerArray[level] = element;
		
		// flushPending later reads the marker position stored in 1120 to release the matching
		// listIds entry.
		props.setValue2(1120, element.getPosition());
		props.setValue2(1110, level);
	}
	
	/**
	 * Decides whether an existing marker can number listNode. For type 26 the marker must belong
	 * to the same owner. At the relevant level an empty format name matches anything; otherwise
	 * the name's last character must have the list's delimiter class. A first-of-kind type-26 list
	 * also needs the format's line spacing to equal getLevel2, the value applyMarkerFormat stores
	 * there.
	 */
	private boolean matchesListItem(Element element, ContentNode3 listNode)
	{
		if (element == null)
			return false;
		
		if (listNode.getType() == (byte)26 && listNode.findOwner() != listIds.get(element.getPosition()))
			return false;
		
		int level = listNode.getType() == (byte)26 ? listNode.countSiblings() : 0;
		ParagraphFormat format = element.getOwnerScope().get(level);
		if (format.getName().length() == 0)
			return true;
		
		int actual = EscapeUtil.getDelimiterClass(format.getName().charAt(format.getName().length() - 1));
		
		if (listNode.getIndex() != actual)
			return false;
		
		return listNode.getType() != (byte)26 || !listNode.isFirstOfKind() || format.getLineSpacing() == listNode.getLevel2();
	}
	
	private ElementNode findOrCreateStyle(String styleName, int type)
	{
		ElementNode style = builder.getDocument().getStyleCollection().findStyleInternal(styleName, true);
		return style != null ? style : builder.getDocument().getStyleCollection().addNewStyle(type, styleName);
	}
	
	/**
	 * Builds a shared marker from numbering template 0 and puts the mode's marker character on
	 * level 0; for mode 0, all nine levels use that character.
	 */
	private Element createMarker(int listMode)
	{
		Element element = NumberingTemplates.createTemplate(builder.getDocument().getLists(), 0);
		
		element.getOwnerScope().get(0).getTabStops().setStyleName("Courier New");
		
		String marker = Character.toString(EscapeUtil.listMarkerChar(listMode));
		element.getOwnerScope().get(0).setName(marker);
		
		if (listMode == 0)
			for (int nestLevel = 1; nestLevel < 9; nestLevel++)
				element.getOwnerScope().get(nestLevel).setName(marker);
		
		return element;
	}
	
	private Element getMarker(int listMode)
	{
		Element element = findMarker(listMode);
		
		if (element == null)
		{
			element = createMarker(listMode);
			markerCache().add(listMode, element);
		}
		
		return element;
	}
	
	private Element findMarker(int listMode)
	{
		Element element = markerCache().get(listMode);
		return element == null ? null : element;
	}
	
	private static void styleCodeBlock(ElementNode style)
	{
		BorderDescriptor borderInfo = new BorderDescriptor();
		borderInfo.setBackgroundColor(Color2.rgb(226, 226, 226));
		borderInfo.setTexture(1);
		
		style.getParagraphProps().setTabSet(borderInfo);
		style.getRunProps().setFontName("Consolas");
		style.getRunProps().setIndentLeft(20);
		style.getRunProps().setSpacingLine(20);
	}
	
	/**
	 * Numbers repeated base names: the first quote gives "Quote", the next "Quote1", then
	 * "Quote2", because nameCounter stores one more than the suffix just used.
	 */
	private String styleNameFor(ContentNode2 block)
	{
		String baseName;
		switch (block.getType())
		{
			case (byte)17:
				baseName = "Quote";
				break;
			case (byte)21:
				baseName = "Footnote Text";
				break;
			case (byte)25:
			case (byte)26:
				baseName = "List";
				break;
			default:
				// Only quote, footnote-text and list types reach this method through styleNameOf;
				// any other type is rejected here.
				throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: "
						+ StringUtils2.format("Unexpected block type: {0}", block.getType()));
		}
		int level = 1;
		String name = baseName;
		int count = nameCounter.indexOf(baseName);
		if (!StringIndexMap.isMissing(count))
		{
			name = StringUtils2.format("{0}{1}", baseName, count);
			level = count + 1;
		}
		nameCounter.put(baseName, level);
		return name;
	}
	
	private static void styleInlineCode(ElementNode style)
	{
		style.getRunProps().setFontName("Consolas");
		style.getRunProps().setColorAt160((Color2.rgb(199, 37, 78)));
		style.getRunProps().setValue2(20, (Color2.rgb(249, 242, 244)));
		style.getRunProps().setIndentLeft(20);
		style.getRunProps().setSpacingLine(20);
	}
	
	/**
	 * The paragraph alignment (property 1020) a pipe table delimiter cell asks for: ":--:" centre
	 * (1), "--:" right (2), anything else left (0).
	 */
	private static int columnAlignment(String spec)
	{
		String value = spec.trim();
		// A lone ":" has length 1, so it counts as left only and gives 0. ":--" also gives 0,
		// "--:" gives 2 and ":-:" gives 1.
		boolean left = value.startsWith(":");
		boolean right = value.length() > 1 && value.endsWith(":");
		return left && right ? 1 : (right ? 2 : 0);
	}

	/**
	 * Clears list numbering from props. It reads the marker position from 1120 before deleting it,
	 * so the marker's owner can be forgotten in listIds.
	 */
	private void flushPending(DocumentProperties props)
	{
		int listId = (Integer)props.getOrDefault(1120);
		
		if (listId != 0)
			listIds.remove(listId);
		
		props.delete(1120);
		props.delete(1110);
	}
	
	/**
	 * Style names per block type. Levels become suffixes ("Heading 2", "SetextHeading2"). Fenced
	 * code appends its raw text after a dot, e.g. "FencedCode.java", or is plain "FencedCode" when
	 * that text is empty.
	 */
	private String styleNameOf(ContentNode2 block)
	{
		String result;
		switch (block.getType())
		{
			case (byte)15:
				result = StringUtils2.format("{0} {1}", "Heading", ((LevelTagged)block).getLevel3());
				break;
			case (byte)16:
				result = StringUtils2.format("{0}{1}", "SetextHeading", ((LevelTagged)block).getLevel3());
				break;
			case (byte)17:
			case (byte)21:
			case (byte)25:
			case (byte)26:
				result = styleNameFor(block);
				break;
			case (byte)23:
				result = "IndentedCode";
				break;
			case (byte)24:
				String raw = ((BacktickToken)block).getRawText();
				result = StringUtils2.format("{0}{1}{2}", "FencedCode", raw.length() > 0 ? "." : "", raw);
				break;
			default:
				result = "Normal";
				break;
		}
		return result;
	}
	
	private static void styleBlockQuote(ElementNode style)
	{
		style.getParagraphProps().setSpacingMap(new LineFormat(1, 18, Color2.rgb(159, 159, 159)));
	}
	
	/**
	 * Walks from the block up through its parents to the root (type 0), folding each level into a
	 * running hash. Each ancestor's style is found or created with the style of the level beneath
	 * it passed as parent, and the outermost one is returned. For example, a paragraph in a
	 * top-level quote first resolves Normal, then a Quote style with Normal as its parent.
	 */
	private ElementNode resolveStyle(ContentNode2 block)
	{
		ElementNode result = null;
		ContentNode2 previous = null;
		ContentNode2 current = block;
		int hash = 0;
		while (current != null && current.getType() != (byte)0)
		{
			hash = computeHash(current, hash);
			ElementNode style = styleMap.get(hash);
			if (style == null)
			{
				boolean skipNested = false;
				switch (current.getType())
				{
					case (byte)16:
						// A setext heading first resolves a fresh node of the same level, so its
						// own style is created with that heading style as parent.
						LevelTagged tmp = new HashtagParser();
						tmp.setLevel3(((LevelTagged)current).getLevel3());
						result = resolveStyle(tmp);
						break;
					case (byte)25:
					case (byte)26:
						skipNested = previous != null && (previous.getKind() == (byte)2 || !previous.isFirst());
						break;
				}
				// a skipped list level keeps the style resolved so far
				if (!skipNested)
				{
					ElementNode existing = findExistingStyle(current, result);
					result = existing == null ? createStyle(current, result, hash) : existing;
				}
			}
			else
				result = style;
			previous = current;
			current = current.getParentList();
		}
		return result;
	}
	
	/**
	 * Reuses a fitting marker from this level or the previous one; otherwise it creates a new list
	 * and records its owner in listIds. A level whose format has no name yet gets its indent and
	 * marker text filled in.
	 */
	private Element getOrCreateMarker(ContentNode3 listNode)
	{
		Element element = findCachedMarker(listNode);
		
		if (element == null)
		{
			element = builder.getDocument().getLists().createList(2);
			listIds.add(element.getPosition(), listNode.findOwner());
		}
		
		int level = listNode.countSiblings();
		if (element.getOwnerScope().get(level).getName().length() == 0)
			applyMarkerFormat(element, level, listNode);
		
		return element;
	}
	
	private IntKeyDictionary<Element> markerCache()
	{
		if (markerCache == null)
			markerCache = new IntKeyDictionary<Element>(4);
		
		return markerCache;
	}
	
	/**
	 * Starts the next paragraph. Inside a pending container the cursor moves into the container
	 * instead, and the first paragraph is used without inserting a break.
	 */
	private void endParagraph()
	{
		if (pendingContainer != null)
			flushContainer();
		else if (firstParagraph)
			firstParagraph = false;
		else
			builder.insertParagraphBreak();
	}

	/**
	 * A container whose only child box holds exactly one run reuses that box; otherwise a new box
	 * is appended. When the container has a single child, a space is inserted after the cursor
	 * moves.
	 */
	private void flushContainer()
	{
		StyledBox sdtBody;
		if (pendingContainer.getCount() == 1 && ((StyledBox) pendingContainer.getFirstChild()).getRuns().getCount() == 1)
			sdtBody = (StyledBox) pendingContainer.getFirstChild();
		else
		{
			sdtBody = new StyledBox(builder.getDocument());
			pendingContainer.appendChild(sdtBody);
		}
		
		builder.moveCursorToNode(sdtBody);
		
		if (pendingContainer.getCount() == 1)
			builder.insertText(" ");
	}
	
	/**
	 * Combines this node's own fields with the hash of the levels below it. By operator precedence
	 * each term is (type * 397) ^ field, then ^ (hash * 397). For example, a type-17 node over a
	 * chain hash of 2 gives 17 ^ 794 = 779.
	 */
	private static int computeHash(ContentNode2 block, int hash)
	{
		int mix;
		switch (block.getType())
		{
			case (byte)15:
			case (byte)16:
				mix = block.getType() * 397 ^ ((LevelTagged)block).getLevel3();
				break;
			case (byte)24:
				mix = (block.getType() * 397 ^ ((BacktickToken)block).getRawText().hashCode()) ^ hash * 397;
				return mix;
			case (byte)25:
			case (byte)26:
				ContentNode3 list = (ContentNode3)block;
				// Lists mix in getLevel2, index and nesting depth, so lists that differ in any of
				// these get separate styles.
				mix = ((((block.getType() * 397 ^ list.getLevel2()) * 397 ^ list.getIndex()) * 397) ^ list.countSiblings()) ^ hash * 397;
				return mix;
			case (byte)14:
				mix = 13 ^ hash * 397;
				return mix;
			default:
				mix = block.getType() ^ hash * 397;
				return mix;
		}
		mix = (mix ^ hash * 397);
		return mix;
	}
	
	/**
	 * Takes the marker recorded for this nesting level, or failing that the one at level - 1, and
	 * keeps it only if matchesListItem accepts it.
	 */
	private Element findCachedMarker(ContentNode3 listNode)
	{
		int nestingLevel = listNode.countSiblings();
		Element marker = markerArray[nestingLevel];
		Element element = marker != null ? marker : nestingLevel > 0 ? markerArray[nestingLevel - 1] : null;
		return matchesListItem(element, listNode) ? element : null;
	}
	
	/**
	 * Only quotes and lists can reuse a style created under another hash; quotes search with depth
	 * -1 and lists with their nesting depth. Every other type returns null here and gets a new
	 * style.
	 */
	private ElementNode findExistingStyle(ContentNode2 block, ElementNode parent)
	{
		String styleName;
		int depth;
		
		switch (block.getType())
		{
			case (byte)17:
				styleName = "Quote";
				depth = -1;
				break;
			case (byte)25:
			case (byte)26:
				depth = ((ContentNode3)block).countSiblings();
				styleName = "List";
				break;
			default:
				return null;
		}
		
		return findMatchingStyle(block, parent, styleName, depth);
	}
	
	/**
	 * Finds or adds a paragraph style named for the block and chains it to parent's style id
	 * unless its style type is 0. It then applies the block's formatting and caches the style
	 * under hash.
	 */
	private ElementNode createStyle(ContentNode2 block, ElementNode parent, int hash)
	{
		ElementNode style = findOrCreateStyle(styleNameOf(block), 1);
		
		if (style.getStyleType() != 0 && parent != null)
			style.setBaseStyleId(parent.getStyleId());
		
		applyStyle(style, block);
		
		styleMap.add(hash, style);
		
		return style;
	}
	
	/**
	 * Scans cached styles whose name contains the prefix and whose base is parent. A quote (depth
	 * -1) takes one with no target. A list needs a target marker that matchesListItem accepts, and
	 * for type 26 also property 1110 equal to depth. Returns null if none fits.
	 */
	private ElementNode findMatchingStyle(ContentNode2 block, ElementNode parent, String namePrefix, int depth)
	{
		StringUtils3.isNotEmpty(namePrefix);
		
		for (ElementNode style : styleMap.getValues())
		{
			if (!StringUtils2.contains(style.getName(), namePrefix, SequenceConstants.FIVE) || style.getBaseStyle() != parent)
				continue;
			
			Element element = style.getTarget();
			
			if (depth == -1 && element == null)
				return style;
			
			if (depth != -1 && element != null && (((Integer)style.getParagraphProps().getOrDefault(1110)).intValue() == depth || block.getType() == (byte)25) && matchesListItem(element, (ContentNode3)block))
				return style;
		}
		
		return null;
	}
	
	/**
	 * A padding length above 1 gets its own style, e.g. padding 2 gives "InlineCode.2"; 0 or 1
	 * give "InlineCode".
	 */
	private static String inlineCodeName(PaddedSpacing span)
	{
		return StringUtils2.format("{0}{1}", "InlineCode", span.getPaddingLength() > 1 ? StringUtils2.format(".{0}", span.getPaddingLength()) : "");
	}
	
	/**
	 * Indents by 720 per level, so level 0 sits at 720 and level 2 at 2160, and passes -360 as the
	 * final value. The format name is the level as a char followed by the marker character. The
	 * line spacing stores getLevel2 for matchesListItem to compare.
	 */
	private static void applyMarkerFormat(Element element, int level, ContentNode3 listNode)
	{
		int indent = (int)(720 * (level + 1));
		
		ShapeHelper.addShape(element, level, 0, StringUtils2.format("{0}{1}", (char)level, EscapeUtil.listMarkerChar(listNode.getIndex())), 0, indent, indent, -360);
		element.getOwnerScope().get(level).setLineSpacing(listNode.getLevel2());
	}
	
	private void applyListStyle(ElementNode style, ArithmeticToken item)
	{
		// The list mode is the marker's delimiter class, as for list blocks.
		Element element = getMarker(item.getIndex());
		
		style.getParagraphProps().setSpacingA(element.getPosition());
		style.getParagraphProps().setDateCode(item.getLevel());
	}
	
	/**
	 * Type 25 lists point the style at a shared marker, while type 26 lists run the full
	 * applyBlock numbering on the style's own paragraph properties.
	 */
	private void applyStyle(ElementNode style, ContentNode2 block)
	{
		switch (block.getType())
		{
			case (byte)4:
				styleInlineCode(style);
				break;
			case (byte)17:
				styleBlockQuote(style);
				break;
			case (byte)23:
			case (byte)24:
				styleCodeBlock(style);
				break;
			case (byte)25:
				applyListStyle(style, (ArithmeticToken)block);
				break;
			case (byte)26:
				applyDocStyle(style, (NumberPrefixParser)block);
				break;
		}
	}
	
	private void applyDocStyle(ElementNode s, NumberPrefixParser block)
	{
		applyBlock(s.getParagraphProps(), block);
	}
	
	final DocumentBuilder getBuilder()
	{
		return builder;
	}

	/**
	 * Closing half of the node pair. It records every node as lastBlock, whatever its type.
	 */
	final void enterBlock(ContentNode2 node)
	{
		switch (node.getType())
		{
			case (byte)13:
			case (byte)14:
			case (byte)15:
			case (byte)16:
			case (byte)23:
			case (byte)24:
				// Paragraph-like types get the resolved style id in 1000, then their list
				// numbering or its removal.
				ElementNode style = resolveStyle(node);
				DocumentProperties props = builder.getCursorParagraph().getProps();
				props.setValue2(1000, style.getStyleId());
				
				applyBlock(props, node);
				break;
			case (byte)2:
				// Closing a nested node lowers its counter, and the flag stays on while an outer
				// one is still open. For example, closing the inner of two nested type-2 nodes
				// leaves depth 1 and the flag true.
				builder.setOptionFlag(--quoteDepth > 0);
				break;
			case (byte)3:
				builder.setUpdateFieldsFlag(--listDepth > 0);
				break;
			case (byte)4:
			case (byte)6:
				builder.getBuilderOptions().applyCharacterStyle(builder.getDocument().getStyleCollection().findStyleByIdentifier((int)65, true));
				break;
			case (byte)5:
				builder.getBuilderOptions().setHidden(--shadeDepth > 0);
				break;
			case (byte)8:
				NamedNode2 link = (NamedNode2)node;
				
				// Only links with a parent matcher got a field in exitBlock. For those, the field
				// is completed from the range before style 65 is applied.
				if (link.findParent() != null)
				{
					builder.createFieldFromRange();
					builder.getBuilderOptions().applyCharacterStyle(builder.getDocument().getStyleCollection().findStyleByIdentifier((int)65, true));
				}
				break;
			case (byte)10:
				// Requires a prior exitBlock of type 10, which sets pendingContainer. The saved
				// depths are restored afterwards.
				// The cursor goes back behind the footnote: to the node after it, or to the end of its
				// paragraph.
				builder.moveCursorToNode(pendingContainer.getNextSibling() != null ? pendingContainer.getNextSibling() : pendingContainer.getParentNode());
				pendingContainer = null;
				pushState();
				break;
			case (byte)19:
				PipeTable table19 = (PipeTable)node;
				// Rows shorter than the alignment row are padded with extra cells carrying the
				// missing columns' alignment. For example, three alignments and a two-cell row add
				// one cell aligned by the third spec.
				PipeTable alignments = ((MarkdownTable) table19.findParentOfType((byte)20)).getAlignments();
				for (int colIdx = table19.getCount(); colIdx < alignments.getCount(); colIdx++)
				{
					builder.endCursorSection().getLastStyledBox().getProps().setBorderA(columnAlignment(((PipeItem)alignments.getChild(colIdx)).getText()));
				}
				builder.endTableRow();
				break;
			case (byte)20:
				builder.endTable();
				// The paragraph after a table starts without list numbering.
				flushPending(builder.getCursorParagraph().getProps());
				break;
		}
		lastBlock = node;
	}

	/**
	 * Opening half of the pair; it must run before the matching enterBlock call.
	 */
	final void exitBlock(ContentNode2 node)
	{
		switch (node.getType())
		{
			case (byte)14:
			case (byte)13:
			case (byte)15:
			case (byte)24:
			case (byte)16:
			case (byte)23:
				endParagraph();
				break;
			case (byte)2:
				builder.setOptionFlag(true);
				quoteDepth++;
				break;
			case (byte)3:
				builder.setUpdateFieldsFlag(true);
				listDepth++;
				break;
			case (byte)4:
				// Inline code gets a character style named by its padding. The style is created on
				// first use and reformatted on every use.
				ElementNode charStyle = findOrCreateStyle(inlineCodeName((PaddedSpacing)node), 2);
				
				builder.getBuilderOptions().applyCharacterStyle(charStyle);
				
				styleInlineCode(charStyle);
				break;
			case (byte)6:
				builder.getBuilderOptions().applyCharacterStyle(builder.getDocument().getStyleCollection().findStyleByIdentifier((int)85, true));
				break;
			case (byte)5:
				builder.getBuilderOptions().setHidden(true);
				shadeDepth++;
				break;
			case (byte)8:
				NamedNode2 link = (NamedNode2)node;
				
				SpanMatcher parentFmtNode = link.findParent();
				if (parentFmtNode != null)
				{
					builder.getBuilderOptions().applyCharacterStyle(builder.getDocument().getStyleCollection().findStyleByIdentifier((int)85, true));
					
					// UriUtils splits the decoded target text into the part before the fragment
					// and the fragment itself. HyperlinkInfo receives these along with the text
					// after the key and link.formatName().
					HyperlinkInfo hyperlinkInfo = new HyperlinkInfo(UriUtils.stripFragment(parentFmtNode.getDecodedText()), UriUtils.getFragment(parentFmtNode.getDecodedText()), parentFmtNode.extractTextAfterKey(), "", link.formatName(), false);
					builder.createBookmarkField(hyperlinkInfo);
				}
				break;
			case (byte)10:
				// Opening a container saves the depths and paragraph properties, then clears
				// formats and counters so its content starts unformatted. enterBlock for type 10
				// undoes this.
				pendingContainer = builder.addFormTextField(0, "", null);
				
				popState();
				resetCounters();
				break;
			case (byte)17:
				// A top-level type-17 node that directly follows another one gets a break and a
				// Normal paragraph between them.
				if (node.getParentList().getType() == (byte)0 && lastBlock != null && lastBlock.getType() == (byte)17)
				{
					endParagraph();
					builder.getStyleHelper().setStyle(findOrCreateStyle("Normal", 1));
				}
				break;
			case (byte)18:
				// Ends the cell, sets its alignment from the cell spec and clears list numbering
				// from it.
				DocumentProperties cellProps = builder.endCursorSection().getLastStyledBox().getProps();
				cellProps.setBorderA(columnAlignment(((PipeItem)node).getText()));
				flushPending(cellProps);
				break;
			case (byte)20:
				// Two tables in a row get a Normal paragraph between them.
				if (lastBlock != null && lastBlock.getType() == (byte)20)
				{
					builder.insertParagraphBreak();
					builder.getStyleHelper().setStyle(findOrCreateStyle("Normal", 1));
				}
				break;
		}
	}
	
	/**
	 * Closes the section opened by popState and restores the paragraph properties and the three
	 * depth counters saved there.
	 */
	private void pushState()
	{
		builder.endSection();
		builder.popParagraphProps();
		quoteDepth = savedQuoteDepth;
		listDepth = savedListDepth;
		shadeDepth = savedShadeDepth;
	}
	
	/**
	 * Opens a section and saves the paragraph properties and the current depths for pushState to
	 * restore.
	 */
	private void popState()
	{
		builder.beginSection();
		builder.pushParagraphProps();
		savedQuoteDepth = quoteDepth;
		savedListDepth = listDepth;
		savedShadeDepth = shadeDepth;
	}
	
	/**
	 * Clears formatting at the cursor and zeroes the depths, so nothing from the surrounding
	 * content carries into the container.
	 */
	private void resetCounters()
	{
		builder.clearDocumentFormats();
		builder.getCursorParagraph().getProps().clear();
		quoteDepth = 0;
		listDepth = 0;
		shadeDepth = 0;
	}
}
