/*
 * Item whose depth is fixed at 1 through the ItemBase hook.
 */
package app.layout2;

final class UnitSpan2 extends ItemBase {
    @Override
    final int depth() {
        return 1;
    }
}
