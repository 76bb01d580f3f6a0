/*
 * An immutable pairing of a NodeRange with an integer index, both fixed at construction.
 */
package app.layout2;

final class StyledRef
{
    private int index;
    private NodeRange node;
    
    StyledRef(final NodeRange node, final int index) {
        this.node = node;
        this.index = index;
    }
    
    final int getIndex() {
        return this.index;
    }
    
    final NodeRange getNode() {
        return this.node;
    }
}
