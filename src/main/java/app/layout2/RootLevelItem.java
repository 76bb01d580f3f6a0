/*
 * An ItemBase whose depth is fixed at 0.
 */
package app.layout2;

final class RootLevelItem extends ItemBase {

    @Override
    final int depth() {
        return 0;
    }
}
