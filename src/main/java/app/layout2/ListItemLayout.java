/*
 * Shape-layout properties of type 11 whose content is the chart cell at the level stored under
 * setting 2; a missing setting gives level -1.
 */
package app.layout2;

final class ListItemLayout extends ShapeLayoutProps implements ContentProvider2 {
    private int readLevel() {
        Object obj = getSettings().get(2);
        return obj != null ? (Integer) obj : -1;
    }

    @Override
    final int getType() {
        return 11;
    }

    @Override // app.layout2.ContentProvider2
    public final ChartSeries2 getContent() {
        return getChart().getCell(readLevel());
    }
}
