/*
 * Rebuilds fields from field-character elements. parseFieldChars reads each one: a begin pushes a
 * start node onto the reader's node stack, a separate pushes a separator, and an end makes
 * processField pop them into an ElementRange closed by a new end marker. dispatchField then picks
 * an equation field, a form text field or a picture result by the start node's kind. Field data
 * goes into the start node's bytes in binary mode, or waits in the reader's elementName for
 * addTextResult.
 */
package app.layout2;

abstract class FieldProcessor
{
	/**
	 * One lookup serves names and values: indexOf positions 0 to 2 are attribute names, 3 to 5
	 * fldCharType values and 6 the child element name.
	 */
	private static final app.core.StringIndexMap2 fieldNames = new app.core.StringIndexMap2("fldCharType", "dirty", "fldLock",
		"begin", "separate", "end", "fldData");

	/**
	 * Decodes the reader's next string from Base64 into the current node's first type-22 child;
	 * with no such child the string is not read.
	 */
	static void applyFieldFormat(ScoreLayoutBase context)
	{
		context.getCurrentNode();
		app.layout2.GroupNode2 code = (app.layout2.GroupNode2)context.getCurrentNode().getChild(22, 0, false);
		if (code != null)
		{
			code.setBytes(app.core.Base64Codec3.decode(context.getFonts().readString()));
		}
	}

	/**
	 * The end marker is appended first, so it stays in the document even when the stack holds no
	 * open field and nothing else happens.
	 */
	private static void processField(ScoreLayoutBase context, RunSource runSource)
	{
		ElementReader reader = context.getFonts();
		boolean flag = false;
		app.layout2.FlaggedShape marker = new app.layout2.FlaggedShape(context.getStyles(), runSource, 0, false);
		context.appendNode(marker);
		if (reader.getNodeStack().size() == 0)
		{
			return;
		}
		ElementRange range = new ElementRange();
		range.setEndElement(marker);
		if (reader.getNodeStack().peek() instanceof app.layout2.ElementNode2)
		{
			range.setMiddleElement((app.layout2.ElementNode2)reader.getNodeStack().pop());
		}
		// A separator with no start below it: the range releases what it holds and no field is
		// built.
		if (reader.getNodeStack().size() == 0)
		{
			range.releaseNodes();
			return;
		}
		range.setStartElement((app.layout2.GroupNode2)reader.getNodeStack().pop());
		int i = Flags.codeOf(range.toMarkup(true));
		range.setLevel(i);
		// When no separator was read and the type shows a result, one is created and linked in
		// before the marker.
		if (range.getMiddleElement() == null && Flags.getSeparatorCount(i) != 0)
		{
			range.setMiddleElement(new app.layout2.ElementNode2(context.getStyles(), runSource, i));
			context.appendLinkedNode(context.getCurrentNode(), range.getMiddleElement(), range.getEndElement());
		}
		// flag is never set in this method, so the end is flagged exactly when the range has a
		// separator.
		range.getEndElement().setFlagged(range.getMiddleElement() != null ? true : flag);
		range.syncFlags();
		dispatchField(context, range);
	}

	private static void removeUnusedNodes(ElementRange range)
	{
		Node2 next;
		// From the field start through its end; the shapes of the result stay.
		for (Node2 node = range.getStartElement(); node != range.getEndElement().getNextSibling(); node = next)
		{
			// Taken before the node may be removed, so the walk does not rely on a removed node's
			// links.
			next = node.getNextSibling();
			int i = node.getNodeType();
			if (i != 17 && i != 18)
			{
				node.remove();
			}
		}
	}

	/**
	 * When a separator already sits on top of the stack, a repeated separate character adds
	 * nothing.
	 */
	private static void pushFieldBegin(ScoreLayoutBase context, RunSource runSource)
	{
		if (context.getFonts().getNodeStack().size() > 0 && context.getFonts().getNodeStack().peek() instanceof app.layout2.ElementNode2)
		{
			return;
		}
		app.layout2.ElementNode2 separator = new app.layout2.ElementNode2(context.getStyles(), runSource, 0);
		context.appendNode(separator);
		context.getFonts().getNodeStack().push(separator);
	}

	private static void pushFieldInstruction(ScoreLayoutBase context, RunSource runSource)
	{
		app.layout2.GroupNode2 code = new app.layout2.GroupNode2(context.getStyles(), runSource, 0);
		context.appendNode(code);
		context.getFonts().getNodeStack().push(code);
	}

	private static void buildFieldResult(ScoreLayoutBase context, ElementRange range)
	{
		if (range.getStartElement().getKind() != 67)
		{
			range.getStartElement().getKind();
		}
		// The first node of the result. A missing one, or the field end right after the separator (an
		// empty result), makes a 1x1 placeholder shape in the result.
		Node2 next = range.getMiddleElement().getNextSibling();
		// Example: a separator that is its parent's last child gives 24, the placeholder case; any
		// type other than 9, 17, 18 or 24 returns and leaves the field as read.
		int i = next != null ? next.getNodeType() : 24;
		app.layout2.ChartPart shape;
		switch (i)
		{
		case 9:
			// The picture stands right after the bookmark that opens the result.
			shape = (app.layout2.ChartPart)next.getNextSibling();
			app.layout2.BookmarkField bookmark = (app.layout2.BookmarkField)next;
			// The bookmark is linked in before the field start, so the removal below, which begins
			// at the start, keeps it.
			context.appendLinkedNode(range.getStartElement().getParentNode(), bookmark, range.getStartElement());
			break;
		case 17:
			shape = (app.layout2.ChartPart)next.getNextSibling();
			break;
		case 18:
			shape = (app.layout2.ChartPart)next;
			break;
		case 24:
			shape = new app.layout2.ChartPart(context.getStyles(), 75);
			shape.setWidth(1.0D);
			shape.setHeight(1.0D);
			shape.setWrapType(0);
			context.insertNode(range.getMiddleElement().getParentNode(), shape, range.getMiddleElement());
			break;
		default:
			return;
		}
		if (!shape.hasWrapType())
		{
			shape.setWrapType(0);
		}
		// A picture without a source takes the INCLUDEPICTURE file name as its linked source.
		if (app.core.StringUtils2.isNullOrEmpty(shape.getImageData().getAltText()))
		{
			app.layout2.TitledFlag titled = app.layout2.TitledFlag.read(range);
			shape.getImageData().setAltText(titled.getText());
		}
		removeUnusedNodes(range);
	}

	private static void addTextResult(ScoreLayoutBase context, ElementRange range)
	{
		boolean flag = context.hasBinaryData();
		ElementReader reader = context.getFonts();
		app.layout2.ViewSettings2 pending = reader.peekContext();
		// Binary mode needs pending settings on the reader's context stack; text mode needs the
		// encoded settings parseFieldChars left in elementName.
		if (pending == null && flag || reader.elementName == null && !flag)
		{
			return;
		}
		RunSource runSource = (RunSource)range.getStartElement().getRunProps().copyResolved();
		app.layout2.ViewSettings2 settings;
		if (flag)
		{
			settings = pending;
		}
		else
		{
			settings = app.layout2.FormFieldCodec.fromBytes(app.core.Base64Codec3.decode(reader.elementName));
		}
		if (!flag && range.getKind() == 71 && context.getHost().getMswVersion() > 5)
		{
			settings.setShowSubtitle(settings.isShowSubtitle() & app.core.StringUtils2.contains(reader.elementName, "\r\n",
				app.core.SequenceConstants.FIVE));
		}
		app.layout2.FormTextField formField = new app.layout2.FormTextField(context.getStyles(), settings, runSource);
		Node2 node = range.getTailElement();
		context.appendLinkedNode(node.getParentNode(), formField, node);
		// Popped whenever one was peeked, even in text mode where the decoded settings were used
		// instead.
		if (pending != null)
		{
			reader.popContext();
		}
	}

	private static void dispatchField(ScoreLayoutBase context, ElementRange range)
	{
		switch (range.getStartElement().getKind())
		{
		case 49:
			EquationField.insertField(range);
			break;
		case 83:
		case 70:
		case 71:
			addTextResult(context, range);
			break;
		case 55:
		case 67:
			// With embedded content skipped, the picture field's nodes stay as read.
			if (context.getHost().isSkippingEmbedded())
			{
				break;
			}
			else
			{
				buildFieldResult(context, range);
				break;
			}
		}
	}

	final void parseFieldChars(ScoreLayoutBase context, RunSource runSource)
	{
		ElementReader reader = context.getFonts();
		boolean flag = false;
		// Attributes are read in full before the end is processed, so dirty and lock flags on an
		// end character still reach the open field's node on the stack.
		while (reader.moveToNextAttribute())
		{
			switch (fieldNames.indexOf(reader.currentName()))
			{
			case 0:
				switch (fieldNames.indexOf(reader.currentValue()))
				{
				case 3:
					pushFieldInstruction(context, runSource);
					break;
				case 4:
					pushFieldBegin(context, runSource);
					break;
				case 5:
					flag = true;
					break;
				}
				continue;
			case 1:
				if (context.getFonts().getNodeStack().size() > 0)
				{
					((app.layout2.FieldNode2)reader.getNodeStack().peek()).setFlagY(reader.readOnOff());
				}
				continue;
			case 2:
				if (context.getFonts().getNodeStack().size() > 0)
				{
					((app.layout2.FieldNode2)reader.getNodeStack().peek()).setFlagX(reader.readOnOff());
				}
				continue;
			}
		}
		if (flag)
		{
			processField(context, runSource);
		}
		while (reader.nextChild("fldChar"))
		{
			int i = fieldNames.indexOf(reader.currentName());
			if (i != 6)
			{
				if (!handleFieldInstruction(reader.currentName(), context))
				{
					reader.skip();
				}
				continue;
			}
			String s = reader.readString();
			// Binary data is decoded at once into the type-22 start node on top of the stack and
			// dropped if a separator is on top; in text mode the raw string waits for
			// addTextResult.
			if (context.hasBinaryData())
			{
				app.layout2.FieldNode2 current = (app.layout2.FieldNode2)reader.getNodeStack().peek();
				if (current.getNodeType() == 22)
				{
					((app.layout2.GroupNode2)current).setBytes(app.core.Base64Codec3.decode(s));
				}
				continue;
			}
			reader.elementName = s;
		}
	}

	/**
	 * Returns true when it consumed the named child element; false makes parseFieldChars skip it.
	 */
	protected abstract boolean handleFieldInstruction(String s, ScoreLayoutBase context);
}
