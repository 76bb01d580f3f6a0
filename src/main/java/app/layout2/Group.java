/*
 * An item kind whose depth is fixed at 2.
 */
package app.layout2;

final class Group extends ItemBase {
    @Override
    final int depth() {
        return 2;
    }
}
