package app.layout2;

import app.core.CharUtils;
import app.core.StringBuilders;
import app.core.StringUtils2;

/** 
 Text range of a field run.
*/
final class TextFieldRange implements LevelledElement
{
	private StyledBox owner;
	private Node2 startNode;
	private NodeRange range;
	private Node2 endNode;
	private int level;

	private static int[] sizes = new int[] {30, 40};

	TextFieldRange(StyledBox aRun, BorderSpec2 border)
	{
		this.owner = aRun;
		this.level = border.getWidth();

		this.startNode = border.getLeft();
		this.endNode = border.getRight();

		if (!border.isDefaulted())
		{
			// if either was null, use the run's own nodes
			if (this.startNode == null)
				this.startNode = this.owner.getFirstChild();
			if (this.endNode == null)
				this.endNode = this.owner.getLastChild();
		}
	}

	private static boolean isBreakable(FieldNode2 field, int level)
	{
		return (level == 0 && ReferenceResolver2.isSupportedOperation(field.getKind()) && !field.isDeleted());
	}

	private static boolean isWordChar(char value)
	{
		return !CharUtils.isWhitespace(value) && value != '\f' && value != '\u000e';
	}

	private Node2 findEnd()
	{
		return findNode(-1, this.endNode, this.startNode);
	}
	private Node2 findStart()
	{
		return findNode(1, this.startNode, this.endNode);
	}
	
	private void resolveRange()
	{
		if (this.resolved)
			return;
	
		this.resolved = true;
	
		Node2 start = this.findStart();
	
		Node2 end = this.findEnd();
		
		if (start != null && end != null)
		{
			this.range = new NodeRange(start, end);
			return;
		}
		else if (!this.owner.isListItem())
		{
			return;
		}
		else if (this.owner.getStyleProps().hasDeletion())
		{
			return;
		}
		// an empty list paragraph (no runs, so no field and no text) has no label range
		else if (this.owner.isEmpty())
		{
			return;
		}
		
		// otherwise the range is the run itself
		
		this.range = new NodeRange(this.owner, this.owner);
	}
	
	/** 
	 Creates a copy of the run's properties with the listed sizes removed.
	*/
	private RunSource buildIgnoreStyles()
	{
		RunSource props = (RunSource)this.owner.getListLabel().buildProperties(true, 8).copy();
		for (int size: sizes)
			props.delete(size);
		return props;
	}
	
    /** 
     Finds a node in the specified direction between the start and end nodes.

     @param dir 1 to search from start towards end, -1 to search from end towards start
     @param start
     @param end
     @return the node found or null, if not found
    */
    private static Node2 findNode(int dir, Node2 start, Node2 end)
    {
        boolean found = false;
        int index = 0;
        Node2 node = start;
        while (node != null && !found)
        {
            switch (node.getNodeType())
            {
                case 17:
                    if (((GroupShape)node).isInline())
                    {
                        return node;
                    }
                    break;

                case 18:
                    if (((ChartPart)node).isInline())
                    {
                        return node;
                    }
                    break;

                case 35:
                    return node;

                case 21:
                    if (index == 0)
                    {
                        TextRun2 text = (TextRun2)node;
						
                        if (!text.isDeleted())
                        {
                            int ichWordChar = TextFieldRange.findWordChar(text.getText(), dir);
								
                            if ((ichWordChar != -1))
                            {
                                TextFieldRange.setIndex(text, dir, ichWordChar);
                                return text;
                            }
                        }
                    }
                    break;

                case 22:
                    if (dir == 1 && isBreakable((GroupNode2)node, index))
                    {
                        return node;
                    }
                    index++;
                    break;

                case 23:
                    index--;
                    break;

                case 24:
                {
                    FlaggedShape marker = (FlaggedShape)node;
                    if (!marker.isFlagged())
                    {
                        if (dir == -1 && isBreakable(marker, index))
                        {
                            return node;
                        }
                        index--;
                    }
                    break;
                }

                default:
                    break;
            }

            found = (node == end);

            if (dir == 1)
                node = node.getPreviousNodeInFlow();
            else
                node = node.getNextNodeInFlow();
        }
        return null;
    }
	
	private static void attachStartNode(Node2 node, NamedOption2 bookmarkEnd)
	{
		while (node.getParentNode().getNodeType() != 8)
			node = node.getParentNode();

		node.getParentNode().insertAfter(bookmarkEnd, node);
	}

	private static void attachEndNode(Node2 node, BookmarkField bookmarkStart)
	{
		while (node.getParentNode().getNodeType() != 8)
			node = node.getParentNode();

		node.getParentNode().insertBefore(bookmarkStart, node);
	}

	private static void setIndex(TextRun2 text, int dir, int index)
	{
        if (dir == 1)
            text.setStartIndex(index);
        else
            text.setEndIndex(index + 1);
	}

	/** 
	 Finds the word char in a string in the specified direction.
	 
	 @param buffer String to scan
	 @param direction 1 forward, -1 backward
	 @return index into the string, or -1 if none found
	*/
	private static int findWordChar(String buffer, int direction)
	{
		boolean found = false;

		int index;
		int end;
		
		if (direction == -1)
		{
			index = buffer.length() - 1;
			end = -1;
		}
		else if (direction == 1)
		{
			index = 0;
			end = buffer.length();
		}
		else
		{
			throw new IllegalArgumentException("step");
		}

		while (index != end)
		{
			found = TextFieldRange.isWordChar(buffer.charAt(index));
	
			if (found)
				break;
			
			index += direction;
		}

		return (found ? index : -1);
	}

	/** 
	 Gets the resolved node range of the field text.
	*/
	private NodeRange getRange()
	{
		this.resolveRange();
		return this.range;
	}

    @Override
	public final boolean isExpanded()
	{
		return false;
	}

    @Override
	public final int getOrder()
	{
		throw new IllegalStateException();
	}

	/** 
	 Gets the entry text: the label, a separator and the field text.
	*/
    @Override
	public final String getTitle()
	{
		if (((Integer)this.owner.getPropertyOrDefault(1280, 1)).intValue() == 9)
			return null;

		StringBuilder buffer = new StringBuilder();
		NodeRange core = (this.getRange() != null) ? this.getRange() : NodeRange.EMPTY;

		VisibilityFlags flags = new VisibilityFlags();
		flags.setVisible(false);
		flags.setHidden(true);
		String value = StringUtils2.replaceChar(StringUtils2.trim(TextExtractor2.extract(core, flags)), '\u000b', ' ');
	
		// include auto number if necessary
	
		if (this.owner.isListItem())
		{
			StringBuilders.appendIfNotNull(buffer, this.owner.getListLabel().getLabelText());
		}
	
		// separator between the number and the text
	
		if (this.owner.isListItem() && !StringUtils2.isEmpty(value))
		{
			switch (this.owner.getListFormat().getCurrentFormat().getLeftIndent())
			{
				case 0:
					StringBuilders.appendIfNotNull(buffer, ControlChars.charTab);
	
					break;
	
				case 1:
				case 2:
					buffer.append(' ');
	
					break;
	
				default:
					throw new IllegalArgumentException();
			}
		}
	
		StringBuilders.appendIfNotNull(buffer, value);
	
		return buffer.toString();
	}

    @Override
	public final StyledBox getOwner()
	{
		return this.owner;
	}

	/** 
	 Encloses the range in a pair of bookmark nodes with the given key and returns their range.
	*/
    @Override
	public final NodeRange findChild(String key)
	{
		NodeRange range = this.getRange();
	
		if (range == null)
		{
			return null;
		}
		
		BookmarkField bookmarkStart = new BookmarkField(this.owner.getDocument(),  key);
		NamedOption2 bookmarkEnd = new NamedOption2(this.owner.getDocument(), key);
	
		if (range.getStartPos().getNode().getNodeType() == 8)
		{
			((StyledBox)range.getStartPos().getNode()).appendChild(bookmarkStart);
			((StyledBox)range.getStartPos().getNode()).appendChild(bookmarkEnd);
		}
		else
		{
			attachEndNode(range.getStartPos().getNode(), bookmarkStart);
			attachStartNode(range.getEndPos().getNode(), bookmarkEnd);
		}
	
		return BookmarkRange.computeRange(bookmarkStart, bookmarkEnd);
	}

    @Override
	public final int getLevel()
	{
		return this.level;
	}

    @Override
	public final boolean isLeaf()
	{
		return true;
	}

	/** 
	 Builds a new run holding the label text and the separator and returns their range.
	*/
    @Override
	public final NodeRange getRoot()
	{
		if (!this.owner.isListItem())
		{
			return null;
		}
	
		TextRun2 leftText = new TextRun2(this.owner.getDocument(), StringUtils2.trim(this.owner.getListLabel().getLabelText()), this.buildIgnoreStyles());
		
		StyledBox run = new StyledBox(this.owner.getDocument());
		// The label paragraph takes the owner's paragraph style (key 1000).
		run.getProps().setStyleId(this.owner.getOrCreateStyle(1).getStyleId());
		run.appendChild(leftText);
		
		String text;
		switch (this.owner.getListFormat().getCurrentFormat().getLeftIndent())
		{
			case 0:
				text = ControlChars.charTab;
	
				break;
	
			case 1:
			case 2:
				text = ControlChars.charSpace;
	
				break;
	
			default:
				throw new IllegalArgumentException();
		}
	
		TextRun2 right = new TextRun2(this.owner.getDocument(), text, this.buildIgnoreStyles());
		
		run.appendChild(right);
	
		return new NodeRange(leftText, right);
	}

    @Override
	public final boolean isVisible()
	{
		return false;
	}

    @Override
	public final int indexOfChild(String name)
	{
		throw new IllegalStateException();
	}
	
	private boolean resolved;
}
