/*
 * Maps a layout entity of node type 8 or 32 to the primary composite of the owning AxisSlot, and
 * throws for any other type.
 */
package app.layout2;

final class PartReader extends AbstractStory {
	@Override
	final CompositeLayoutEntity layoutNode(LayoutEntity element) {
		int nodeType = element.getNodeType();
		if (nodeType != 8 && nodeType != 32) {
			throw new IllegalStateException("Unexpected part type.");
		}

		element.getParent();

		AxisSlot layout = (AxisSlot) owner();
		return layout.getOrCreatePrimary();
	}
}
