package app.layout2;

final class DocumentRefHolder implements ShapeStyleSource
{
	DocumentRefHolder(AbstractValue root)
	{
		this.root = root;
	}

	private AbstractValue root;

	/**
	 * The fill is always the wrapped root value.
	 */
	@Override
	public final AbstractValue getFill()
	{
		return root;
	}

	/**
	 * This holder never supplies a line.
	 */
	@Override
	public final NodeRange getLine()
	{
		return null;
	}
}
