package app.layout2;

/**
 * Renderer that resolves its outline from the first item and its last node from the last item.
 */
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
	final LayoutEntity resolveOutline()
	{
		return getFirstItem().resolveOutline();
	}

	@Override
	final boolean isPassThrough()
	{
		return false;
	}

	@Override
	final LayoutEntity resolveLast()
	{
		return getLastItem().resolveLast();
	}

	@Override
	final ContainerBox buildRootBlock(BreakElement2 breakElement)
	{
		// The root block is built exactly like an ordinary block.
		return buildBlock(breakElement);
	}
}
