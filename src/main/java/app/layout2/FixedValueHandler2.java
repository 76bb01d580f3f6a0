/*
 * A leaf node whose measure is always 9.
 */
package app.layout2;

final class FixedValueHandler2 extends BaseNode {
    @Override
    final int measure() {
        return 9;
    }

    @Override
    final boolean isLeaf() {
        return true;
    }
}
