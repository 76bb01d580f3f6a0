/*
 * Describes a layout part with no content. isEmpty is true and the other flags are false, except
 * isVisible, which follows setSelected. The start node and paragraph are null, getBorderStyle
 * builds a new PageRange on each call, and the remaining getters and resolve throw
 * IllegalStateException.
 */
package app.layout2;

final class EmptyPart implements LayoutInfo
{
	private boolean selected;

	@Override
	public final int getDepth()
	{
		throw new IllegalStateException();
	}

	@Override
	public final PageRange getBorderStyle()
	{
		return new PageRange();
	}

	@Override
	public final BookmarkRange getShading()
	{
		throw new IllegalStateException();
	}

	@Override
	public final boolean isEnabled()
	{
		return false;
	}

	@Override
	public final boolean isHidden()
	{
		return false;
	}

	@Override
	public final boolean isLocked()
	{
		return false;
	}

	@Override
	public final boolean isVisible()
	{
		// Reflects only the last setSelected call, and is false until then.
		return selected;
	}

	@Override
	public final String getTitle()
	{
		throw new IllegalStateException();
	}

	public final void setSelected(boolean value)
	{
		selected = value;
	}

	@Override
	public final GroupNode2 getStartNode()
	{
		return null;
	}

	@Override
	public final FlaggedShape getParagraph()
	{
		return null;
	}

	@Override
	public final boolean isEmpty()
	{
		return true;
	}

	@Override
	public final int resolve(StyledBox run, ElementNode options)
	{
		throw new IllegalStateException();
	}

	@Override
	public final boolean isValid()
	{
		return false;
	}

	@Override
	public final PageRange getBorders()
	{
		throw new IllegalStateException();
	}

	@Override
	public final String getUnlabeledSequenceName()
	{
		throw new IllegalStateException();
	}

	@Override
	public final boolean isDirty()
	{
		return false;
	}

	@Override
	public final boolean isReadOnly()
	{
		return false;
	}

	@Override
	public final boolean isSet()
	{
		return false;
	}
}
