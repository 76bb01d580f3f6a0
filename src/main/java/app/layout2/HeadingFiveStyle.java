/*
 * An ItemBase whose depth() is always 5.
 */
package app.layout2;

final class HeadingFiveStyle extends ItemBase {

    /**
     * 获取深度
     */
    @Override
    final int depth() {
        return 5;
    }
}
