/*
 * For each visited flag index, copies the style set's line set and tab set, whichever exist, into
 * the visitor's writer.
 */
package app.layout2;

final class PageUpdater extends FlagVisitor
{
	@Override
	protected final void visitFlag(int index)
	{
		StyleSet2 resources = this.props.getStyleSet(index);

		if (resources != null && (resources.hasLineSet() || resources.hasTabSet()))
		{
			if (resources.hasLineSet()) resources.getLineSet().copyAllInto(this.writer);
			if (resources.hasTabSet()) resources.getTabSet().copyAllInto(this.writer);

		}
	}
}
