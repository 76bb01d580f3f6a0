package app.layout2;

/**
 * The CSS :nth-last-child() pseudo-class: the position among all siblings is counted from the
 * end, the last child being 0.
 */
final class NthLastChildSelector extends SpacingBase {

	private ListLevelSpec position;

	NthLastChildSelector(ListLevelSpec position) {
		this.position = position;
	}

	@Override
	protected final String getName() {
		return "nth-last-child(" + position.describe() + ")";
	}

	@Override
	final String toSelectorText() {
		return ":nth-last-child(" + position.describe() + ")";
	}

	/**
	 * The node's first child stands for its parent here, as in NthChildSelector.
	 */
	@Override
	final boolean matches(NamedNode target, int ctx) {
		NamedNode parent = target.getFirstChild();
		if (parent == null) {
			return false;
		}
		NamedNode[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[children.length - i - 1] == target) {
				return position.matchesIndex(i);
			}
		}
		return false;
	}
}
