package app.layout2;

/**
 * Node type 29: the start of a structured document tag that spans a range of content rather than
 * holding it. It carries the tag (its properties) and the tag's key; the range ends at the
 * LevelNode (node type 30) whose level is that key.
 */
public class ListVisitor extends Node2
{
	private Section2 chart;
	private int chartKey;

	public ListVisitor(final DocumentNode2 document, final Section2 tag)
	{
		super(document);
		this.chart = tag;
		this.chartKey = tag.getKey();
	}

	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		// Like the range end, there is only a start visit.
		return Node2.isContinueAction(visitor.visitListVisitorBefore(this));
	}

	@Override
	public int getNodeType()
	{
		return 29;
	}

	/** The tag whose properties the range has. */
	final Section2 getChart()
	{
		return this.chart;
	}

	final void setChart(Section2 tag)
	{
		this.chart = tag;
	}

	/** The key that the range end (a LevelNode) repeats as its level. */
	final int getChartKey()
	{
		return this.chartKey;
	}

	final void setChartKey(int key)
	{
		this.chartKey = key;
	}

	/**
	 * The end of the range: the first following LevelNode, in document order, whose level is this
	 * range's key; null when there is none.
	 */
	final Node2 getRangeEnd()
	{
		for (Node2 node = getNextNode(null); node != null; node = node.getNextNode(null))
		{
			if (node.getNodeType() == 30 && ((LevelNode) node).getLevel() == this.chartKey)
			{
				return node;
			}
		}
		return null;
	}
}
