package app.layout;

/**
 * The sub views of a sheet view (ImageChartBuilder.getSubViews), painted after the view, each in
 * its own space at its offset.
 */
class SubViewList extends AbstractItemList {

    void add(ImageChartBuilder view) {
        ListUtil.add(this.items, view);
    }

    @Override
    public ImageChartBuilder get(int index) {
        return (ImageChartBuilder) this.items.get(index);
    }
}
