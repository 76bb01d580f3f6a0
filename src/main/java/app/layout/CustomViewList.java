package app.layout;

/** The custom views of a sheet (BrtBeginCustomSheetViews / XLSX customSheetViews), in record order. */
class CustomViewList extends AbstractItemList {

    void add(CustomView view) {
        ListUtil.add(this.items, view);
    }

    @Override
    public CustomView get(int index) {
        return (CustomView) this.items.get(index);
    }
}
