package app.layout2;

/**
 * Marks where the text a comment refers to starts (node type 33). The matching end is a Section
 * node (type 34) with the same comment id.
 */
public final class TextGroup extends Node2
{
	private int id;

	public TextGroup(DocumentNode2 doc, int id)
	{
		super(doc);
		this.id = id;
	}

	/**
	 * Returns the id of the comment this range belongs to.
	 */
	public final int getId()
	{
		return id;
	}

	public final void setId(int id)
	{
		this.id = id;
	}

	@Override
	public final boolean accept(NodeVisitor9 visitor)
	{
		return isContinueAction(visitor.visitTextGroup(this));
	}

	@Override
	public final int getNodeType()
	{
		return 33;
	}
}
