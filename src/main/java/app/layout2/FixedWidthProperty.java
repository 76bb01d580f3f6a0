/*
 * A node whose measure is a constant 8 and that always reports itself as tall.
 */
package app.layout2;

final class FixedWidthProperty extends BaseNode {
    @Override
    final int measure() {
        return 8;
    }

    @Override
    final boolean isTall() {
        return true;
    }
}
