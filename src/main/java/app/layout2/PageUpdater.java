package app.layout2;

final class PageUpdater extends Digest2
{
	@Override
	protected final void visitFlag(int index)
	{
		// Missing or unset entries write nothing. Set entries write a start and end pair.
		StyleSet2 resources = this.props.getEntry(index);

		if (resources != null && resources.isSet())
		{
			resources.getValue().writeStart(this.writer);
			resources.getValue().writeEnd(this.writer);
		}
	}
}
