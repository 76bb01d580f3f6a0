package app.layout2;

import app.core.IntFormat;
import app.core.ByteSink2;
import app.core.Casts;
import app.core.CalendarDate;
import app.core.FontLoader;
import app.core.CultureInfoLoader;
import app.layout2.NumberFormatHelper;
import app.core.Pattern2;
import app.core.StringUtils3;
import java.util.Iterator;

/**
 * Fills and updates sdt content. Markup levels 1-4 decide where nodes go, and other levels throw.
 */
final class SdtHelper
{
	/// <summary>
	/// Gets a flag indicating that the document is simple.
	/// </summary>
	/// <remarks>The method returns true if all following conditions are true at the same time:
	/// -	the document has only one section;
	/// -	the first section has only one paragraph;
	/// -	the first paragraph has no child nodes.</remarks>
	private static boolean isSimpleParagraph(Document document)
	{
		if (document.getSections().getCount() > 1)
			return false;

		if (document.getFirstSection().getBody().getParagraphs().getCount() > 1)
			return false;

		return !(document.getFirstSection().getBody().getFirstParagraph().getCount() > 0);
	}

	private static void insertPlaceholder(Section2 sdt)
	{
		ContentNode4 picture = new StyledBox(sdt.getDocument());

		ChartPart image = createImageDefaultContent(sdt.getDocument());

		picture.appendChild(image);

		insertNodeAt(sdt, picture, true);
	}

	/**
	 * For example, "a\r\nb" becomes one VT between a and b, because the CR+LF pair is replaced
	 * before lone CR and LF.
	 */
	private static String sanitize(String input)
	{
		// CR, LF and CR+LF sequences are translated to VT (&#11;).
		return input.replace(ControlChars.charCrLf, ControlChars.charVt).
			replace(ControlChars.charCr, ControlChars.charVt).
			replace(ControlChars.charLf, ControlChars.charVt);
	}

	private static void updateInlineNodes(Section2 sdt)
	{
		if (sdt != null)
			sdt.getContentDocument();
		// Level 3 takes paragraphs directly. Other levels first build a target node and remove it
		// at the end.
		boolean isBlock = sdt.getSectionType() == 3;

		Node2 first = null;
		if (!isBlock)
			first = createContentNode(sdt);

		Iterator<StyledBox> it = sdt.getContentDocument().getFirstSection().getBody().getParagraphs().iterator();
		while (it.hasNext())
		{
			StyledBox node = it.next();
			// Only the first paragraph at level 3 uses replace mode. It clears existing children
			// once, and later paragraphs append.
			boolean useMove = isBlock && node.isFirstChild();
			if (node.isLastChild())
			{
				// The last paragraph is inserted as a copy with cleared properties.
				StyledBox copy = (StyledBox)node.copy(true);
				copy.getProps().clear();
				Node2 clone = insertNodeAt(sdt, copy, useMove);

				if (isBlockMarkup(sdt.getSectionType()) && first != null)
				{
					copyListFormat((StyledBox)first, (StyledBox)clone);
					copyParagraphProps((StyledBox)first, (StyledBox)clone);
				}
				continue;
			}

			insertNodeAt(sdt, node, useMove);
		}

		if (first != null)
			first.remove();
	}
	
	/**
	 * Level 4 wraps the first child of type 7; if there is none, it returns null and
	 * insertStructuredRun stops early. Level 3 throws here.
	 */
	private static Node2 createContentNode(Section2 sdt)
	{
		switch (sdt.getSectionType())
		{				
			case 1: return replaceChildren(sdt, new TextRun2(sdt.getDocument()));
			case 2: return wrapNode(sdt);
			case 4: return wrapNode((ContentNode4)sdt.getChild(7, 0, false));
			default: throw new IllegalStateException("Unknown markup level.");
		}		
	}	

	static void insertSymbol(Section2 sdt)
	{
		CellBorderState control = (CellBorderState)sdt.getControl();

		if (!StringUtils3.isNotEmpty(control.getTopBorder().getName()))
			control.setTopBorder(SymbolFontSpec.CHECKED);

		if (!StringUtils3.isNotEmpty(control.getBottomBorder().getName()))
			control.setBottomBorder(SymbolFontSpec.UNCHECKED);

		TextRun2 text = (TextRun2)sdt.getChild(21, 0, true);
		// Visible shows the top symbol. Empty names fall back to CHECKED and UNCHECKED above.
		SymbolFontSpec symbol = control.isVisible() ? control.getTopBorder() : control.getBottomBorder();
		int charCode = symbol.getCodePoint();

		// The code point is cut to one char, so values above 0xFFFF lose their high bits.
		String data = Character.toString((char)charCode);
		String familyName = symbol.getName();

		if (text != null)
		{
			text.setText(data);
			text.getHelper().setFontName(familyName);
		}
		else
		{
			TextRunBase2 run = new TextRun2(sdt.getDocument(), data);
			run.getHelper().setFontName(familyName);
			insertNodeAt(sdt, run, true);
		}
	}
		
	/**
	 * Only level 1 with unapplied content copies nodes. Setting the applied flag prevents a second
	 * copy.
	 */
	static void insertAllChildren(Section2 sdt)
	{
		if (sdt.getSectionType() != 1)
			return;

		if (sdt.getContentDocument() == null || sdt.isContentApplied())
			return;

		// The body (node type 3) of the content document; its nodes are listed before they move.
		Story body = (Story)sdt.getContentDocument().getChild(3, 0, true);

		sdt.removeAllChildren();
		Iterator<Node2> it = body.getChildNodes().<Node2>toList().iterator();
		while (it.hasNext())
			insertNodeAt(sdt, it.next(), true);

		sdt.setContentApplied(true);
	}

	/**
	 * Reuses the first StyledBox child, emptied, or a new one, as the only child of container. A null
	 * container yields null.
	 */
	private static Node2 wrapNode(ContentNode4 container)
	{
		if (container == null)
			return null;

		StyledBox paragraph = Casts.tryCast(container.getFirstChild(), StyledBox.class);
		if (paragraph != null)
			paragraph.getChildNodes().clear();
		else
			paragraph = new StyledBox(container.getDocument());

		return replaceChildren(container, paragraph);
	}
		
	private static void copyParagraphProps(StyledBox source, StyledBox dest)
	{
		dest.setProps(source.getProps());
		dest.setStyleProps(source.getStyleProps());
	}

	private static void copyListFormat(StyledBox source, StyledBox dest)
	{
		dest.setProps((DocumentProperties)source.getProps().copyResolved());
	}

	/**
	 * Container nodes at level 3 and nested nodes at level 4 are appended directly. Block nodes
	 * get a paragraph, and level 4 reuses a trailing type-7 child. Inline nodes go into the first
	 * paragraph.
	 */
	private static void insertNode(Section2 sdt, Node2 node)
	{
		boolean isBlock = sdt.getSectionType() == 3;
		boolean isChar = sdt.getSectionType() == 4;

		if ((isBlock && NodeUtils2.isNodeKindThree(node)) || (isChar && NodeUtils2.isNodeKindFour(node)))
		{
			sdt.appendChild(node);
			return;
		}

		if (NodeUtils2.isBlockLevel(node))
		{
			ContentNode4 paragraph = null;
			if (isChar)
			{
				if (sdt.hasChildNodes() && ((Node2)sdt.getLastChild()).getNodeType() == 7)
					paragraph = (ContentNode4)sdt.getLastChild();
				else
				{
					paragraph = new PropertyElement(sdt.getDocument());
					sdt.appendChild(paragraph);
				}
			}
			else
			{
				paragraph = new LayoutNode(sdt.getDocument());
				sdt.appendChild(paragraph);
			}

			// At level 3, a non-nested node gets an extra PropertyElement between the paragraph
			// and the node.
			if(isBlock && !NodeUtils2.isNodeKindFour(node))
			{
				ContentNode4 cell = new PropertyElement(sdt.getDocument());
				paragraph.appendChild(cell);
				paragraph = cell;
			}
			
			paragraph.appendChild(node);
		}			
		else if (NodeUtils2.isInlineContent(node))
		{
			insertIntoParagraph(node, sdt);
		}
		else
			throw new IllegalStateException("Can not insert node at this level.");
	}

	private static boolean isBlockMarkup(int markup)
	{
		return markup == 4 || markup == 2;
	}

	private static void insertBlockNode(Section2 sdt, Node2 node)
	{
		if (NodeUtils2.isBlockLevel(node))
			sdt.appendChild(node);			
		else if (NodeUtils2.isInlineContent(node))
			insertIntoParagraph(node, sdt);
		else
			throw new IllegalStateException("Cannot insert such node at Block level.");
	}

	private static boolean isSimpleStructure(Node2 node)
	{
		if (node.getNodeType() != 8)
			return false;

		if (node.getParentNode().getNodeType() != 3)
			return false;

		Story section = (Story)node.getParentNode();
		return section.getChildNodes(8, true).getCount() == 1;
	}

	/**
	 * Clears all children, then returns the appended node.
	 */
	private static Node2 replaceChildren(ContentNode4 container, Node2 content)
	{
		container.getChildNodes().clear();
		return container.appendChild(content);
	}

	static void insertText(Section2 sdt, String data)
	{
		insertNodeAt(sdt, new TextRun2(sdt.getOwnerDocument(), sanitize(data)), true);
	}

	/**
	 * A null or flagged paragraph is not blank. A default style with no value, or value 0, counts
	 * as blank.
	 */
	private static boolean isBlankParagraph(StyledBox paragraph)
	{
		if (paragraph != null)
			paragraph.isLastChild();

		if (paragraph == null || paragraph.isListItem() || paragraph.getListLabel().hasAltText())
			return false;

		ElementNode style = paragraph.getOrCreateStyle(0);
		return style.getStyleIdentifier() == 0;
	}
		
	/// <summary>
	/// Checks whether the paragraph is blank and holds only leaf nodes.
	/// </summary>
	/// <param name="paragraph">The paragraph to check.</param>
	/// <returns>A value indicating whether the paragraph can be removed.</returns>
	static boolean isRemovable(StyledBox paragraph)
	{
		return isBlankParagraph(paragraph) && paragraph.hasOnlyLeafTypes();
	}

	/// <summary>
	/// Inserts a Document into the Sdt.
	/// </summary>
	/// <param name="sdt">The Sdt container node to insert the document into.</param>
	/// <param name="document">The document object to insert.</param>
	/// <returns>The first node returned by the import.</returns>
	private static Node2 insertStructuredRun(Section2 sdt, Document document)
	{
		StyledBox lastParagraph = document.getLastSection().getBody().getLastParagraph();
		// Evaluated before the paragraph may be removed below.
		boolean hasSdtContent = isBlankParagraph(lastParagraph);

		// A single empty paragraph is removed so the import adds no extra empty paragraph.
		if (isSimpleParagraph(document))
			lastParagraph.remove();

		Node2 target = createContentNode(sdt);

		if (target == null)
			return null;

		DocumentBuilder builder = new DocumentBuilder((Document) sdt.getOwnerDocument());
		builder.moveCursorToNode(target);

		TextStyleFlags flags = new TextStyleFlags();
		flags.markDirty();

		Node2 first = builder.insertDocument(document, 0, flags);

		// Take the properties of the first paragraph over to the parent paragraph of the sdt.
		if (sdt.getSectionType() == 1 && document.getFirstSection().getBody().getFirstParagraph() != null)
		{
			StyledBox firstParagraph = (StyledBox)(new DocumentCopier(document, sdt.getDocument(), 0, flags)).copy(document.getFirstSection().getBody().getFirstParagraph(), false);
			StyledBox parentParagraph = (StyledBox)sdt.getParentNode();
			parentParagraph.setProps((DocumentProperties)firstParagraph.getProps().copyResolved());
			parentParagraph.setStyleProps((RunSource)firstParagraph.getStyleProps().copyResolved());
		}

		if (isBlockMarkup(sdt.getSectionType()) && hasSdtContent && lastParagraph.getParentNode() == null)
		{
			StyledBox clone = Casts.tryCast(target.findNextSiblingOfType(8), StyledBox.class);
			if (clone != null)
			{
				StyledBox para = (StyledBox)target;
				if (para.getProps().getCount() > 0)
					copyListFormat(para, clone);

				copyParagraphProps(para, clone);
			}
		}

		// The target stays if followed by DocumentContext3. Otherwise, level 4 removes it only
		// after a blank non-inline last paragraph. Other levels keep it only as the single
		// paragraph of its section.
		Node2 sibling = target.getNextSiblingField();
		if (!(sibling instanceof DocumentContext3) &&
			(sdt.getSectionType() == 4 ? (lastParagraph.getParentNode() == null && hasSdtContent) : !isSimpleStructure(target)))
			target.remove();

		return first;
	}

	private static Node2 insertInline(Section2 sdt, Node2 node, Node2 stub)
	{
		Node2 clone = null;

		// For a composite block node, only its last child is imported, shallowly, and appended.
		if (NodeUtils2.isBlockLevel(node) && node.isComposite())
		{
			ContentNode4 paragraph = (ContentNode4)node;
			if (paragraph.getLastChild() != null)
			{
				clone = sdt.getDocument().importNode((paragraph.getLastChild()), false);
				sdt.appendChild(clone);
			}
		}			
		else if (NodeUtils2.isInlineContent(node))
		{
			clone = sdt.getDocument().importNode(node, false);
			sdt.insertAfter(clone, stub);
		}			
		else
			throw new IllegalStateException("Cannot insert such node at Inline level.");

		return clone;
	}

	/// <summary>
	/// Inserts the specified node into the Sdt according to its markup level.
	/// </summary>
	/// <param name="sdt">The Sdt node to insert to.</param>
	/// <param name="node">The node to be inserted.</param>
	/// <param name="fixReplaceMode">if set to <c>true</c>, the existing child nodes of the same type are removed first.</param>
	static Node2 insertNodeAt(Section2 sdt, Node2 node, boolean fixReplaceMode)
	{
		// Documents go through import. A type-21 run gets its own deep copy of the sdt run
		// properties unless the sdt type is 13.
		if (node.getNodeType() == 1)
			return insertStructuredRun(sdt, (Document)node);

		if (node.getNodeType() == 21 && sdt.getSdtType() != 13)
		{
			TextRun2 run = (TextRun2)node;
			RunSource props = (RunSource)sdt.getRunProperties().copyResolved();
			run.setRunPr(props);
		}

		Node2 stub = null, clone = null;
		if (fixReplaceMode)
		{
			NodeCollection nodes = sdt.getChildNodes(node.getNodeType(), true);
			// stub is the nearest node before the last existing child of the same type that is not
			// itself of that type. It is captured before clearing so level 1 can insert where the
			// old nodes were.
			stub = nodes.getCount() == 0 ? null : nodes.nodeAt(nodes.getCount() - 1).getPreviousSibling();
			while (stub != null && stub.getNodeType() == node.getNodeType())
				stub = stub.getPreviousSibling();
			nodes.clear();
		}

		switch (sdt.getSectionType())
		{
			case 1:
				clone = insertInline(sdt, node, stub);
				break;

			case 2:	
				clone = sdt.getDocument().importNode(node, true);
				insertBlockNode(sdt, clone);
				break;

			case 3:
			case 4:
				clone = sdt.getDocument().importNode(node, true);
				insertNode(sdt, clone);
				break;					

			default:
				throw new IllegalStateException("Unknown markup level.");
		}
		
		// Inserting without a content document clears the applied flag.
		if (sdt.isContentApplied() && sdt.getContentDocument() == null)
			sdt.setContentApplied(false);

		return clone;
	}

	/**
	 * A non-empty locale is pushed and always popped in finally, even on failure. An unparsable
	 * date leaves data unchanged.
	 */
	static String formatTime(Section2 sdt, String data)
	{
		String locale = CultureInfoLoader.getCultureName(sdt.getContent());
		boolean pushed = StringUtils3.isNotEmpty(locale);
		try
		{

			if (pushed)
			{
				FontLoader.pushLocale();
				FontLoader.parseLocale(locale);
			}

			// "AM/PM" in the format is rewritten to "tt" before formatting.
			String ampm = Pattern2.replace(sdt.getFormat(), "AM/PM", "tt", 66);
			CalendarDate date = IntFormat.parseDateTime(data);
			if (!CalendarDate.areEqual(date, CalendarDate.EMPTY))
			{
				data = app.core.DateTimeFormatter.format(date, ampm);
			}
		}
		finally
		{
			if (pushed)
				FontLoader.popLocale();
		}
		return data;
	}

	/**
	Inserts a node into the first paragraph of the sdt. If no paragraph is present, the paragraph is created.
	*/
	private static void insertIntoParagraph(Node2 node, Section2 sdt)
	{
		if (NodeUtils2.isBlockLevel(node) && !NodeUtils2.isInlineContent(node))
			throw new IllegalArgumentException("Only inline content nodes is expected.");

		StyledBox paragraph = (StyledBox)sdt.getChild(8, 0, true);
		if (paragraph == null)
		{
			paragraph = new StyledBox(sdt.getDocument());
			sdt.appendChild(paragraph);
		}
		paragraph.appendChild(node);
	}

	/**
	Fills the sdt with content that depends on its type.
	*/
	static void insertDefaultContent(Section2 sdt, boolean lenient)
	{
		if (sdt.getContentDocument() != null)
		{
			updateInlineNodes(sdt);
		}
		else
		{
			switch (sdt.getSdtType())
			{
				case 2:
					break;
				case 10:
					insertPlaceholder(sdt);
					break;
				case 12:
					insertNodeAt(sdt, new TextRun2(sdt.getDocument(), "     "), true);
					break;
				case 13:
					insertSymbol(sdt);
					break;
				case 14:
				case 15:
					break;
				default:
					// Unknown types throw unless lenient. Types 2, 14 and 15 get no default
					// content.
					if (!lenient)
						throw new IllegalStateException("Unknown sdt type. Please report exception.");
					break;
			}
		}

		if (!sdt.isContentApplied() && sdt.getContentDocument() != null)
			sdt.setContentApplied(true);
	}

	/**
	 * Imports a deep copy of the first type-18 node of a bundled document. The stream closes in
	 * finally, and any failure is rethrown unchecked.
	 */
	private static ChartPart createImageDefaultContent(DocumentNode2 targetDocument)
	{
		try
		{
			ByteSink2 stream = FontLoader.loadStreamFor("Aspose.Words.Resources.SdtImageDefaultContent.docx", Document.class);
			Node2 picture;
			try
			{
				LoadOptions options = new LoadOptions();
				options.setIndex(20);
				Document doc = new Document(stream, options, false);
				picture = doc.getChild(18, 0, true);
			}
			finally
			{
				if (stream != null)
					stream.close();
			}
			return (ChartPart)targetDocument.importNode(picture, true);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
