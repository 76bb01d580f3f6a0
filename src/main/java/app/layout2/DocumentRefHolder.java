/*
 * A style source whose fill is the root given at construction and whose line is always null.
 */
package app.layout2;

final class DocumentRefHolder implements ShapeStyleSource
{
	DocumentRefHolder(AbstractEncoding root)
	{
		this.root = root;
	}

	private AbstractEncoding root;

	@Override
	public final AbstractEncoding getFill()
	{
		return root;
	}

	@Override
	public final NodeRange getLine()
	{
		return null;
	}
}
