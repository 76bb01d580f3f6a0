package app.layout2;

import app.core.CharUtils;
import app.core.Casts;
import app.core.CultureInfo;
import app.core.Lists;
import app.core.ReverseStack;
import app.core.StringBuilders;
import app.core.StringUtils2;
import app.core.StringUtils3;
import java.util.ArrayList;
import java.util.Stack;

abstract class TextRunProcessor extends ContainerNode2
{
	private ArrayList<String> textParts = new ArrayList();

	private static ArrayList<InlineDelimiterParser> tokenize(String input)
	{
		ArrayList<InlineDelimiterParser> list = new ArrayList();
		int startIndex = 0;

		while (startIndex < input.length())
		{
			InlineDelimiterParser parser = new InlineDelimiterParser();

			if (parser.matchesAt(input, startIndex))
			{
				Lists.addAndGetIndex(list, parser);
				startIndex += parser.getLength();
			}
			else if (parser.isAtWordBoundary())
				startIndex = parser.getEndIndex() + 1;
			else
				break;
		}

		return list;
	}

	private static boolean hasTextContent(ContentNode2 node)
	{
		if (node == null)
			return false;
		else
			return (node.getType() == 9) || (node.findParentOfType((byte) 9) != null);
	}

	private boolean shouldMergeRuns(EdgeNode parent, EdgeNode child)
	{
		if ((parent == null) || (child == null))
			return false;
		else
		{
			switch (child.getKindCode())
			{
			case 7:
				switch (parent.getKindCode())
				{
				case 6:
					return matchesSubstitution(Casts.as(parent, TextRun6.class),
							Casts.as(child, ChainLinkNode.class));
				case 11:
					return true;
				default:
					return false;
				}
			default:
				return true;
			}
		}
	}

	/**
	 * Detaches the nodes strictly between the two edges that have a parent
	 * and a priority below the weight of rangeStart.
	 */
	private static void mergeRange(EdgeNode rangeStart, EdgeNode rangeEnd)
	{
		EdgeNode a = rangeStart.isBefore(rangeEnd) ? rangeStart : rangeEnd;
		EdgeNode b = rangeStart.isBefore(rangeEnd) ? rangeEnd : rangeStart;

		for (NodeLink current = a.next(); current != b; current = current.next())
		{
			EdgeNode edge = (EdgeNode)current;

			if ((edge.hasParent()) && (edge.getPriority() < rangeStart.getWeight()))
				edge.detach();
		}
	}

	private void processRuns(OrderedListCursor cursor)
	{
		cursor.reset();

		while (cursor.moveNext())
		{
			EdgeNode edge = ((EdgeNode)cursor.skipUnlinked()).findMarked();

			if (edge == null)
				continue;

			cursor.seekRequired(edge);
			EdgeNode subject = edge.findLeaf();

			if (shouldMergeRuns(subject, edge))
			{
				splitNode(subject, edge, cursor);

				switch (subject.getKindCode())
				{
				case 6:
				case 8:
					processChildren(subject, cursor);
					break;
				}
			}
		}
	}

	private static String substringBetween(String source, EdgeNode lo, EdgeNode hi)
	{
		int start = (lo == null) ? 0 : lo.getEnd() + 1;
		int end = (hi == null) ? source.length() : hi.getStart();
		int length = end - start;

		if (length == 0)
			return "";
		else if (length == source.length())
			return source;
		else
			return source.substring(start, start + length);
	}

	private static void splitNode(EdgeNode container, EdgeNode child, OrderedListCursor cursor)
	{
		EdgeNode splitpoint = child.link(container);

		if (splitpoint != null)
		{
			if (splitpoint.getEnd() < container.getStart())
			{
				cursor.seek(container);
				cursor.insertBeforeCurrent(splitpoint);
			}
			else
			{
				cursor.seek(child);
				cursor.insertAfterCurrent(splitpoint);
			}

			cursor.seek(child);
		}

		mergeRange(container, child);
		container.rebalance(cursor);
	}

	private static void processChildren(EdgeNode subnode, OrderedListCursor cursor)
	{
		EdgeNode currentLeaf = subnode.getNextSibling();

		if (currentLeaf == null)
			return;

		EdgeNode container;

		if (currentLeaf.hasParent())
		{
			if (currentLeaf.getParent().getKindCode() == 11)
				container = ((ListItemNode)currentLeaf.getParent()).previousItem();
			else
				container = currentLeaf.getParent();
		}
		else
			container = currentLeaf.findLeaf();

		if (container == null)
			return;

		splitNode(container, currentLeaf, cursor);
		EdgeNode cell = (EdgeNode)container.next();

		if (container.getKindCode() == 10)
			cell = (EdgeNode)cell.next();

		while (cell != currentLeaf)
		{
			if (cell.isEmpty())
			{
				cell = (EdgeNode)cell.next();
				continue;
			}

			EdgeNode cellEdge = cell.findMarked();

			if (cellEdge == null)
				break;

			if (!cellEdge.isBefore(currentLeaf))
				break;

			EdgeNode cellLeaf = cellEdge.findLeaf();
			NodeLink next;

			if ((cellLeaf != null) && (container.isBefore(cellLeaf)))
			{
				splitNode(cellLeaf, cellEdge, cursor);

				if (cellLeaf.getKindCode() == 8)
					processChildren(cellLeaf, cursor);

				next = cellEdge.next();
			}
			else
				next = cell.next();

			cell = (EdgeNode)next;
		}
	}

	private void emitTokens(OrderedListCursor cursor, String source)
	{
		cursor.reset();
		Stack<ContentNode2> nodeStack = new ReverseStack();
		ReverseStack<NamedNode2> pendingNames = new ReverseStack();
		EdgeNode prevEdge = null;
		boolean firstToken = true;

		while (cursor.moveNext())
		{
			EdgeNode edge = (EdgeNode)cursor.skipUnlinked();

			if (!edge.hasParent())
				continue;

			if ((prevEdge != null) && (prevEdge.getKindCode() == 10))
				prevEdge = ((PairedEdgeNode)prevEdge).getPartner();

			ContentNode2 wrapper;
			String text = EscapeUtil.unescapeToBuilder(substringBetween(source, prevEdge,
					(edge.getKindCode() == 11) ? ((ListItemNode)edge).previousItem() : edge))
							.toString();
			boolean isFirst = (prevEdge == null) ? true : false;
			emitText(text, isFirst);

			if (edge.isLeftChild())
			{
				wrapper = edge.getTypeInfo();
				nodeStack.push(wrapper);

				if (!canContain(wrapper))
					addChild(wrapper);
			}
			else
			{
				assert nodeStack.size() > 0;
				wrapper = (ContentNode2)nodeStack.pop();
				wrapper.close();

				if ((wrapper.getType() == 8) && (((NamedNode2)wrapper).resolveInto(getDocumentSettings().getNamedEntries(), pendingNames)))
					wrapper.removeFromParent();

				if (wrapper.getType() == 10)
					((NameMatcher)wrapper).findFirstMatch(getDocumentSettings().getPendingItems());
			}

			prevEdge = edge;
		}

		while (pendingNames.size() > 0)
		{
			NamedNode2 n = pendingNames.pop();

			if (!n.hasParent())
				n.normalizeChildren();
		}

		emitText(EscapeUtil.unescapeToBuilder(substringBetween(source, prevEdge, null)).toString(),
				(prevEdge != null) ? false : firstToken);
	}

	private boolean matchesSubstitution(TextRun6 run, ChainLinkNode linkNode)
	{
		if ((run == null) || (linkNode == null))
			return false;

		String subName;

		if (linkNode.hasOpeningMark() || linkNode.hasClosingMark() || (linkNode.hasEndMark()))
			return true;
		else
		{
			if (run.getStart() < linkNode.getEnd())
				subName = StringUtils2.toUpperCaseLocale(
						run.getText().substring(run.getStart() + 1, (run.getStart() + 1) + (linkNode.getEnd() - run.getStart() - 1)),
						CultureInfo.getInvariantCulture());
			else
				subName = "";

			return getDocumentSettings().getNamedEntries().containsKey(subName);
		}
	}

	protected String joinText()
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < textParts.size(); i++)
		{
			if (textParts.get(i).length() > 0)
			{
				StringBuilders.appendIfNotNull(builder, textParts.get(i));

				if (i < (textParts.size() - 1))
					builder.append('\u000b');
			}
		}

		builder.append('\f');
		return builder.toString();
	}

	void flushText()
	{
		String source = this.joinText();
		ArrayList<InlineDelimiterParser> list = tokenize(source);
		OrderedListCursor cursor = createNodeTree(list);
		processRuns(cursor);
		emitTokens(cursor, source);
		textParts.clear();
		this.clearText();
	}

	@Override
	boolean canContain(ContentNode2 node)
	{
		switch (node.getType())
		{
		case 12:
			this.addChild(node);
			return true;
		case 13:
		case 23:
			showKindSeventeen();
			Lists.addAndGetIndex(textParts, node.getBodyText());
			return true;
		default:
			return super.canContain(node);
		}
	}

	private ListAwareParser getDocumentSettings()
	{
		return Casts.as(this.findParentOfType((byte) 0), ListAwareParser.class);
	}

	private static OrderedListCursor createNodeTree(ArrayList<InlineDelimiterParser> list)
	{
		OrderedListCursor cursor = new OrderedListCursor();

		for (InlineDelimiterParser parser : list)
		{
			for (EdgeNode edge : parser.getParts())
				if (edge.isValid())
				{
					cursor.insertAfterCurrent(edge);
					cursor.seek(edge);
				}
		}

		return cursor;
	}

	final ArrayList<String> getTextParts()
	{
		return textParts;
	}

	protected final void emitText(String text, boolean trim)
	{
		if (!StringUtils3.isNotEmpty(text))
			return;

		ContentNode2 current = this.findFirstOpen();
		byte type;

		if (current == null)
			type = this.getType();
		else
			type = current.getType();

		ContentNode2 node2;
		if ((type != 23) && (type != 24) && (type != 4))
			text = normalizeWhitespace(text, trim);

		if ((current != null) && (current.getType() == 8))
			((NamedNode2)current).setNodeName(text);

		if ((type != 23) && !hasTextContent(current))
			text = EscapeUtil.unescapeChars(text);

		if (text.length() > 0)
		{
			node2 = new PlainTextNode(text);
			if (!canContain(node2))
				addChild(node2);
		}
	}

	private static String normalizeWhitespace(String text, boolean flag)
	{
		StringBuilder builder = new StringBuilder();
		int startIndex = -1;
		int i;

		for (i = 0; i < text.length(); i++)
			switch (text.charAt(i))
			{
			case '\u000b':
				builder.append(text.charAt(i));
				startIndex = -1;
				break;
			case '\f':
				// A form feed ends the text; pending whitespace is dropped.
				startIndex = -1;
				i = text.length();
				break;
			default:
				if (CharUtils.isWhitespace(text.charAt(i)))
				{
					if (startIndex == -1)
						startIndex = i;
				}
				else
				{
					if (((startIndex == 0) && !flag) || ((startIndex > 0) && (text.charAt(startIndex - 1) != '\u000b')))
						StringBuilders.appendIfNotNull(builder, text.substring(startIndex, i));

					builder.append(text.charAt(i));
					startIndex = -1;
				}
				break;
			}

		if (((startIndex == 0) && !flag) || ((startIndex > 0) && (text.charAt(startIndex - 1) != '\u000b')))
			StringBuilders.appendIfNotNull(builder, text.substring(startIndex, text.length()));

		return builder.toString();
	}
}
