/*
 * A document node carrying an integer level and reporting node type 30. Accepting a visitor calls
 * only visitLevelNodeBefore, and that result decides whether visiting continues.
 */
package app.layout2;

public class LevelNode extends Node2
{
	private int level;
	
	public LevelNode(final DocumentNode2 document, final int level)
	{
		super(document);
		this.level = level;
	}
	
	@Override
	public boolean accept(NodeVisitor9 visitor)
	{
		return Node2.isContinueAction(visitor.visitLevelNodeBefore(this));
	}
	
	@Override
	public int getNodeType()
	{
		return 30;
	}
	
	final void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getLevel()
	{
		return this.level;
	}
}
