package app.layout2;

/**
 * A filter that accepts every field node except those of one field kind (84 is ADVANCE, which a
 * table of contents entry leaves out).
 */
final class DepthLimit implements ShapePredicate
{
	private final int excludedKind;

	DepthLimit(int excludedKind)
	{
		this.excludedKind = excludedKind;
	}

	@Override
	public final boolean accepts(FieldNode2 node)
	{
		return node.getKind() != this.excludedKind;
	}
}
