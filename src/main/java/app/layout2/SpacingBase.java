/*
 * Gives every subclass one shared sort key, (0, 1, 0).
 */
package app.layout2;

abstract class SpacingBase extends BaseNodeAdapter {
    private static SortKey defaultSpacing = new SortKey(0, 1, 0);

    @Override
    SortKey getSortKey() {
        return defaultSpacing;
    }
}
