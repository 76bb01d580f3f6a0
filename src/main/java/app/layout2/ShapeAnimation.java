package app.layout2;

/**
 * An animation entry of a shape's property bag (ByteTransforms key 13). An entry may be linked to
 * another entry of the same list, the one it runs with; ByteTransforms.copy re-links the copies so
 * a copied list links only inside itself. (ChartContext, the name the bag's code once used, is the
 * unrelated chart series.)
 */
final class ShapeAnimation implements Cloneable
{
	private ShapeAnimation linked;

	final ShapeAnimation getLinked()
	{
		return this.linked;
	}

	final void setLinked(ShapeAnimation linked)
	{
		this.linked = linked;
	}

	/** A shallow copy; its link still points at this entry's linked entry until it is re-linked. */
	final ShapeAnimation cloneContext()
	{
		try
		{
			return (ShapeAnimation) clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
