/*
 * Implements an nth-last-of-type test. It counts the entries of a child array that come after the
 * candidate and share its tag and label, scanning from the end, and then asks the ListLevelSpec
 * whether that zero-based count matches.
 */
package app.layout2;

import app.core.StringUtils2;

final class NthLastOfTypeSelector extends SpacingBase
{
    private ListLevelSpec countPredicate;
    
    NthLastOfTypeSelector(final ListLevelSpec countPredicate) {
        this.countPredicate = countPredicate;
    }
    
    @Override
    protected final String getName() {
        return "nth-last-of-type(" + this.countPredicate.describe() + ")";
    }
    
    @Override
    final String toSelectorText() {
        return ":nth-last-of-type(" + this.countPredicate.describe() + ")";
    }
    
    @Override
    final boolean matches(final NamedNode namedNode, final int n) {
        final NamedNode firstChild = namedNode.getFirstChild();
        if (firstChild == null) {
            return false;
        }
        final NamedNode[] children = firstChild.getChildren();
        final int n2 = 0;
        int n3 = 0;
        // count same-type siblings from the end
        for (int i = n2; i < children.length; ++i) {
            // Reads the array back to front: for children [p, div, p, p] and the first p, two
            // later p nodes are counted, so matchesIndex receives 2. A node missing from the array
            // gives false.
            final NamedNode namedNode2 = children[children.length - i - 1];
            if (namedNode2 == namedNode) {
                return this.countPredicate.matchesIndex(n3);
            }
            if (StringUtils2.equalsNullSafe(namedNode2.getTag(), namedNode.getTag()) && StringUtils2.equalsNullSafe(namedNode2.getLabel(), namedNode.getLabel())) {
                ++n3;
            }
        }
        return false;
    }
}
