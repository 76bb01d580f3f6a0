/*
 * Node type 1024 gets null; other nodes share one lazily created FloatSide, bound to this session
 * and set as both header and footer story.
 */
package app.layout2;

final class ElementResolver extends AbstractStory {
	ElementResolver() {
	}

	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity node) {
		if (node.getNodeType() == 1024) {
			return null;
		} else {
			if (this.getHeaderStory() == null) {
				this.setHeaderStory(new FloatSide());
				this.getHeaderStory().setSession(this);
				this.setFooterStory(this.getHeaderStory());
			}

			return (CompositeLayoutEntity)this.getHeaderStory();
		}
	}
}
