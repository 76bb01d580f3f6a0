package app.layout;

/**
 * The stops of a gradient (TimeValue: position and colour), in the order they are drawn: the
 * chart formats' gradient stops (SeriesCodec reads and writes them, ChartSeries keeps them). The
 * stops resolve their colours in the owner workbook's context (TimeOwner).
 */
class TimeValueList extends AbstractItemList implements TimeOwner {

    private final Workbook2 owner;

    TimeValueList(Workbook2 owner) {
        this.owner = owner;
    }

    /** The workbook the stops belong to. */
    Workbook2 getOwner() {
        return this.owner;
    }

    @Override
    public Workbook2 getContext() {
        return this.owner;
    }

    @Override
    public TimeValue get(int index) {
        return (TimeValue) this.items.get(index);
    }

    /** Inserts the stop at index (0 puts it first). */
    void insert(int index, TimeValue stop) {
        this.items.add(index, stop);
    }

    /** Adds the stop after the last one. */
    void append(TimeValue stop) {
        this.items.add(stop);
    }

    /** Same as append (the binary chart reader's name). */
    void addItem(TimeValue stop) {
        this.append(stop);
    }
}
