package app.layout;

/** The sparkline groups of a sheet (BrtBeginSparklineGroups, XLSX x14:sparklineGroups), in record order. */
class SparklineGroupList extends AbstractItemList {

    void add(SparklineGroup group) {
        ListUtil.add(this.items, group);
    }

    @Override
    public SparklineGroup get(int index) {
        return (SparklineGroup) this.items.get(index);
    }
}
