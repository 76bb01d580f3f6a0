package app.layout;

/**
 * Timelines (PeriodColumn) in order: the timelines a timeline cache serves (SeriesConfig.getColumns)
 * and the timelines a timelines part is written from (TimelinesXmlWriter).
 */
class PeriodColumnCollection extends AbstractItemList {

    @Override
    public PeriodColumn get(int index) {
        return (PeriodColumn) this.items.get(index);
    }

    /** Adds the timeline (once) and returns its index. */
    int addColumn(PeriodColumn column) {
        int index = this.items.indexOf(column);
        if (index >= 0) {
            return index;
        }
        this.items.add(column);
        return this.items.size() - 1;
    }
}
