/*
 * Container renderer of layout kind 4. Its first and last children come from inside its first and
 * last entries, and its root block is built as an ordinary block.
 */
package app.layout2;

final class DelegatingStyle2 extends ContainerRenderer
{
	DelegatingStyle2(DocumentLayout renderer)
	{
		super(renderer);
	}

	@Override
	final int getLayoutKind()
	{
		return 4;
	}

	@Override
	final LayoutEntity getFirstChild()
	{
		return getFirst().getFirstChild();
	}

	@Override
	final boolean isPassThrough()
	{
		return false;
	}

	@Override
	final LayoutEntity getLastChild()
	{
		return getLast().getLastChild();
	}

	@Override
	final ContainerBox buildRootBlock(BreakElement2 breakElement)
	{
		return buildBlock(breakElement);
	}
}
