package app.layout;

/** The sparklines of one sparkline group, in record order. */
class SparklineList extends AbstractItemList {

    /** The group the sparklines belong to. */
    final SparklineGroup group;

    SparklineList(SparklineGroup group) {
        this.group = group;
    }

    void add(Sparkline sparkline) {
        ListUtil.add(this.items, sparkline);
    }

    @Override
    public Sparkline get(int index) {
        return (Sparkline) this.items.get(index);
    }
}
