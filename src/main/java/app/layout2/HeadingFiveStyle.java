package app.layout2;

/**
 * Heading style node whose depth is always five.
 */
final class HeadingFiveStyle extends LayoutNode10 {

    /**
     * 获取深度
     */
    @Override
    final int depth() {
        return 5;
    }
}
