package app.layout2;

import java.util.ArrayList;

/**
 * Edits the code of a field in the document: replaces or removes the text of an argument or a
 * switch, and appends switches and arguments. Text ranges come from FormatSwitches, which reloads
 * its lists after every edit.
 */
final class FieldEditor
{
	private FieldEditor()
	{
	}

	/**
	 * Replaces the text of an argument with newValue, in quotes when quote is set or the value
	 * holds a space or a quote.
	 */
	static void setFieldValue(FormatSwitches switches, FieldValueHolder value, String newValue, boolean quote)
	{
		replaceText(value.getPrimaryRef(), quoteIfNeeded(newValue == null ? "" : newValue, quote));
	}

	/** Removes a switch: its name and the argument that follows it. */
	static void removeSwitch(SwitchEntry entry)
	{
		if (entry.hasField())
			replaceText(entry.getField().getPrimaryRef(), "");
		replaceText(entry.getRange(), "");
	}

	/** Removes an argument. */
	static void removeSection(FieldValueHolder section)
	{
		replaceText(section.getPrimaryRef(), "");
	}

	/** Appends a switch with its value at the end of the field code. */
	static void addSwitchValue(FormatSwitches switches, String name, String value)
	{
		appendCode(switches.getDocument(), " " + name + " " + quoteIfNeeded(value, false));
	}

	/**
	 * Appends positional arguments after the last one (at the end of the code when there is none);
	 * a null argument is written as empty quotes, so the ones after it keep their positions.
	 */
	static void addArguments(FormatSwitches switches, String[] args, boolean quote)
	{
		StringBuilder text = new StringBuilder();
		for (String arg : args)
		{
			text.append(' ');
			text.append(arg == null ? "\"\"" : quoteIfNeeded(arg, quote));
		}
		ArrayList<FieldValueHolder> sections = switches.getSections();
		if (sections.isEmpty())
		{
			appendCode(switches.getDocument(), text.toString());
			return;
		}
		NodeCursor2 end = sections.get(sections.size() - 1).getPrimaryRef().getEndPos();
		insertText(end.getNode(), end.getOffset(), text.toString());
	}

	private static String quoteIfNeeded(String value, boolean quote)
	{
		boolean needsQuotes = quote || value.isEmpty() || value.indexOf(' ') >= 0 || value.indexOf('"') >= 0;
		if (!needsQuotes)
			return value;
		return "\"" + value.replace("\"", "\\\"") + "\"";
	}

	/** Inserts text at the end of the field code: before the separator, else before the field end. */
	private static void appendCode(FieldBase field, String text)
	{
		Node2 boundary = field.getSeparator() != null ? field.getSeparator() : field.getParagraph();
		Node2 previous = boundary.getPreviousSibling();
		if (previous instanceof TextRun2)
		{
			TextRun2 run = (TextRun2) previous;
			run.setText(run.getText() + text);
			return;
		}
		TextRun2 run = new TextRun2(field.getStartNode().getDocument(), text,
				(RunSource) field.getStartNode().getRunProps().copyResolved());
		((ContentNode4<Node2>) boundary.getParentNode()).insertBefore(run, boundary);
	}

	/** Inserts text at a position: into a text run at the offset, else as a run after the node. */
	private static void insertText(Node2 node, int offset, String text)
	{
		if (node instanceof TextRun2)
		{
			TextRun2 run = (TextRun2) node;
			String current = run.getText();
			int at = Math.max(0, Math.min(offset, current.length()));
			run.setText(current.substring(0, at) + text + current.substring(at));
			return;
		}
		TextRun2 run = new TextRun2(node.getDocument(), text);
		((ContentNode4<Node2>) node.getParentNode()).insertAfter(run, node);
	}

	/**
	 * Replaces the text between the two cursors of a range: the start run keeps its text before
	 * the start offset followed by the new text, the end run keeps its text after the end offset,
	 * and the nodes between them are removed.
	 */
	private static void replaceText(NodeRange range, String text)
	{
		if (range == null || range.isInvalid())
			return;
		Node2 startNode = range.getStartPos().getNode();
		Node2 endNode = range.getEndPos().getNode();
		int startOffset = range.getStartPos().getOffset();
		int endOffset = range.getEndPos().getOffset();

		if (startNode == endNode)
		{
			if (startNode instanceof TextRun2)
			{
				TextRun2 run = (TextRun2) startNode;
				String current = run.getText();
				int from = Math.max(0, Math.min(startOffset, current.length()));
				int to = Math.max(from, Math.min(endOffset, current.length()));
				run.setText(current.substring(0, from) + text + current.substring(to));
			}
			else if (!text.isEmpty())
			{
				insertText(startNode, startOffset, text);
			}
			return;
		}

		boolean inserted = false;
		if (startNode instanceof TextRun2)
		{
			TextRun2 run = (TextRun2) startNode;
			String current = run.getText();
			run.setText(current.substring(0, Math.max(0, Math.min(startOffset, current.length()))) + text);
			inserted = true;
		}

		// The nodes between the two ends go; the walk stops at the end node or where the siblings
		// run out (an end in another paragraph).
		Node2 node = startNode.getNextSibling();
		while (node != null && node != endNode)
		{
			Node2 next = node.getNextSibling();
			node.remove();
			node = next;
		}

		if (endNode instanceof TextRun2)
		{
			TextRun2 run = (TextRun2) endNode;
			String current = run.getText();
			String rest = current.substring(Math.max(0, Math.min(endOffset, current.length())));
			run.setText(inserted ? rest : text + rest);
			inserted = true;
		}
		if (!inserted && !text.isEmpty())
			insertText(startNode, startOffset, text);
	}
}
