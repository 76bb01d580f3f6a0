package app.layout2;

class LinkResolver extends AbstractStory {
	/**
	 * The first call creates a single story node that serves as both header and footer. Later
	 * calls return a neighbour's parent, falling back to that story.
	 */
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity node) {
		if (this.getHeaderStory() == null) {
			// The story node is the text box's column; it belongs to this story, whose renderer is
			// the text box's FieldRangeSync.
			this.setHeaderStory(((FieldRangeSync)this.owner()).getSourceRange().getOrCreateColumn(true));
			this.setFooterStory(this.getHeaderStory());
			this.getHeaderStory().setSession(this);
		} else {
			// The neighbours in the text flow decide: the part that holds the node before, else
			// the one that holds the node after.
			LayoutEntity sibling = node.getPreviousNode();
			if (sibling != null)
				return sibling.getParent();
			sibling = node.getNextNode();
			if (sibling != null)
				return sibling.getParent();
		}
		return (CompositeLayoutEntity)this.getHeaderStory();
	}
}
