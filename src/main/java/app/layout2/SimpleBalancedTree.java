/*
 * A balanced tree whose copyBox returns a new instance of this type.
 */
package app.layout2;

final class SimpleBalancedTree extends BalancedTreeBase {
    @Override
    final CellIterable copyBox() {
        return new SimpleBalancedTree();
    }
}
