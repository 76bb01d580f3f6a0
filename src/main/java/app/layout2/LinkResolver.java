package app.layout2;

class LinkResolver extends AbstractStory {
	/**
	 * The first call creates a single story node that serves as both header and footer. Later
	 * calls return a neighbour's parent, falling back to that story.
	 */
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity node) {
		if (this.getHeaderStory() == null) {
			this.setHeaderStory(((FieldRangeSync)this.owner()).getSourceRange().createStoryNode(true));
			this.setFooterStory(this.getHeaderStory());
			this.getHeaderStory().setOwnerStory(this);
			this.getHeaderStory().setContainer((ContainerRenderer)this.owner());
		} else {
			LayoutEntity sibling = node.getOwner().findPrevious(node);
			if (sibling != null)
				return sibling.getParent();
			sibling = node.getOwner().findNext(node);
			if (sibling != null)
				return sibling.getParent();
		}
		return (CompositeLayoutEntity)this.getHeaderStory();
	}
}
