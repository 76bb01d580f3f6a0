/*
 * Matches a node by its position, for a CSS :nth-child selector, by finding it among the children
 * of the node that target.getFirstChild() returns.
 */
package app.layout2;

final class NthChildSelector extends SpacingBase {

	private ListLevelSpec position;
	
	NthChildSelector(ListLevelSpec position) {
		this.position = position;
	}

	@Override
	protected final String getName() {
		return "nth-child(" + position.describe() + ")";
	}

	@Override
	final String toSelectorText() {
		return ":nth-child(" + position.describe()	+ ")";
	}

	@Override
	final boolean matches(NamedNode target, int ctx) {
		NamedNode parent = target.getFirstChild();
		if (parent == null) {
			return false;
		}
		NamedNode[] children = parent.getChildren();
		// The target is found by identity, and its zero-based index is passed to matchesIndex.
		for (int i = 0; i < children.length; i++) {
			if (children[i] == target) {
				return position.matchesIndex(i);
			}
		}
		return false;
	}

}
