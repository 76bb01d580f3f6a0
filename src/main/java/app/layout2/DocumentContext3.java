package app.layout2;

/**
 * A table (node type 5): a sequence of rows ({@link LayoutNode}), each holding cells.
 */
public class DocumentContext3 extends ContentNode4<LayoutNode>
{
	/** The table's own properties: the grid (5103), the grid before a change (5107), ... */
	private ParseContext properties = ParseContext.createDefault();

	public DocumentContext3(DocumentNode2 document)
	{
		super(document);
	}

	final ParseContext getProperties()
	{
		return properties;
	}

	/** The first row, or null when the table has none. */
	public LayoutNode getFirstRow()
	{
		return (LayoutNode) getChild(6, 0, false);
	}

	/** The last row, or null when the table has none. */
	public LayoutNode getLastRow()
	{
		return (LayoutNode) getChild(6, -1, false);
	}

	/** The rows, in order. */
	public NodeCollection<LayoutNode> getRows()
	{
		return (NodeCollection<LayoutNode>) getChildNodes(6, false);
	}

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return acceptChildren(visitor);
	}

	/** A table holds rows, and what may stand in a row's place (row-level tags, bookmarks, ...). */
	@Override
	final boolean canInsertChild(Node2 node)
	{
		return NodeUtils2.isNodeKindThree(node);
	}

	@Override
	final int visitStart(NodeVisitor9 visitor)
	{
		return visitor.visitDocumentContextBefore(this);
	}

	@Override
	final int visitEnd(NodeVisitor9 visitor)
	{
		return visitor.visitDocumentContextAfter(this);
	}

	@Override
	public int getNodeType()
	{
		return 5;
	}
}
