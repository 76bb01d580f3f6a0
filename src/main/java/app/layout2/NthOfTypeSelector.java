package app.layout2;

import app.core.StringUtils2;

/**
 * The CSS :nth-of-type() pseudo-class: the position is counted from the start among the
 * siblings that share the node's tag and label.
 */
final class NthOfTypeSelector extends SpacingBase
{
    private ListLevelSpec countPredicate;

    NthOfTypeSelector(final ListLevelSpec countPredicate) {
        this.countPredicate = countPredicate;
    }

    @Override
    protected final String getName() {
        return "nth-of-type(" + this.countPredicate.describe() + ")";
    }

    @Override
    final String toSelectorText() {
        return ":nth-of-type(" + this.countPredicate.describe() + ")";
    }

    /**
     * The node's first child stands for its parent here, as in NthLastOfTypeSelector. False when
     * there is none or the node is not among its children.
     */
    @Override
    final boolean matches(final NamedNode namedNode, final int n) {
        final NamedNode firstChild = namedNode.getFirstChild();
        if (firstChild == null) {
            return false;
        }
        int index = 0;
        for (final NamedNode sibling : firstChild.getChildren()) {
            if (sibling == namedNode) {
                return this.countPredicate.matchesIndex(index);
            }
            if (StringUtils2.equalsNullSafe(sibling.getTag(), namedNode.getTag()) && StringUtils2.equalsNullSafe(sibling.getLabel(), namedNode.getLabel())) {
                ++index;
            }
        }
        return false;
    }
}
