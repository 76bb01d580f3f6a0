/*
 * Supplies the style properties of kind 1 from the field's start node, fetched through MergeUtil
 * on every call.
 */
package app.layout2;

final class LabelSource implements ResourceProvider
{
	private FieldBase owner;

	LabelSource(FieldBase owner)
	{
		this.owner = owner;
	}

	@Override
	public final RunSource getSource()
	{
		return MergeUtil.getStyleProperties(owner.getStartNode(), 1);
	}
}
