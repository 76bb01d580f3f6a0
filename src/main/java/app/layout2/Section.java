package app.layout2;

/**
 * Provides access to the properties of a section.
 */
public final class Section extends Node2 implements Dimensional, LevelHolder
{
	private int outlineLevel;
	private int level;

	public Section(DocumentNode2 doc, int level)
	{
		super(doc);
		// The outline level starts at 2 whatever level is passed.
		this.outlineLevel = 2;
		this.level = level;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final int getSize()
	{
		// getSize returns the level, and setOffset below writes the level.
		return level;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final void setSize(int size)
	{
		// Intentionally empty, so the size cannot be changed here.
		;
	}

	/**
	 * Returns the level.
	 */
	public final int getLevel()
	{
		return level;
	}

	/**
	 * Sets the level.
	 */
	public final void assignLevel(int level)
	{
		this.level = level;
	}

	/**
	 * Sets the outline level.
	 */
	final void forceOutlineLevel(int level)
	{
		outlineLevel = level;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final void setOffset(int offset)
	{
		level = offset;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final int getOffset()
	{
		// Always -1, whatever setOffset was given.
		return -1;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final int getOutlineLevelValue()
	{
		return outlineLevel;
	}

	/**
	 * @deprecated method.
	 */
	@Override
	@Deprecated
	public final void setOutlineLevel(int outlineLevel)
	{
		this.outlineLevel = outlineLevel;
	}

	@Override
	public final boolean accept(NodeVisitor9 visitor)
	{
		// Whether traversal continues depends on the visitor's answer for this section.
		return isContinueAction(visitor.visitSection(this));
	}

	@Override
	public final int getNodeType()
	{
		return 34;
	}
}
