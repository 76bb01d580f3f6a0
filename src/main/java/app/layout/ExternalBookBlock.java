package app.layout;

/**
 * The source of a pivot cache built from multiple consolidation ranges (source kind 4): its
 * ranges (filters, each a worksheet range source with its page-field positions), the item names
 * of the page fields (pageItems), and whether the single page field is made automatically, one
 * item per range (multiSheet). ArrayUtil2 builds the Row, Column, Value and Page fields from it.
 * The Codec calls are answered for every range in order.
 */
class ExternalBookBlock extends Codec {
    /** The pivot cache the block is the source of. */
    final ArrayUtil2 owner;
    /** The cache the block's extra records are loaded into (the owner). */
    final AbstractPart part;
    /** The source ranges. */
    Filter[] filters = new Filter[0];
    /** The item names of each page field; null when there are no page fields. */
    String[][] pageItems;
    /** One page field made automatically, with one item per range. */
    boolean multiSheet;

    /** An empty block of owner; the reader fills it. */
    ExternalBookBlock(ArrayUtil2 owner) {
        this.owner = owner;
        this.part = owner;
    }

    /**
     * A block over the ranges names (their reference texts), with the page fields reader gives, or
     * one automatic page field (autoPage) whose items are the ranges in order.
     */
    ExternalBookBlock(ArrayUtil2 owner, String[] names, InputReader reader, boolean autoPage) {
        this(owner);
        int count = names == null ? 0 : names.length;
        this.multiSheet = autoPage;
        if (autoPage) {
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = "Item" + (i + 1);
            }
            this.pageItems = new String[][] {items};
        } else if (reader != null && reader.getPageItems() != null && reader.getPageItems().length > 0) {
            this.pageItems = reader.getPageItems();
        }
        int pageCount = this.pageItems == null ? 0 : this.pageItems.length;
        this.filters = new Filter[count];
        for (int i = 0; i < count; i++) {
            this.filters[i] = new Filter(this, pageCount);
            if (autoPage) {
                this.filters[i].positions[0] = i;
            } else if (pageCount > 0) {
                int[] indexes = reader.getItemIndexes(i);
                if (indexes != null) {
                    System.arraycopy(indexes, 0, this.filters[i].positions, 0, Math.min(indexes.length, pageCount));
                }
            }
        }
    }

    /** Reads each range from its reference text names[i] in context. */
    void init(String[] names, ParseContext context) {
        for (int i = 0; i < this.filters.length && names != null && i < names.length; i++) {
            this.filters[i].source.init(new String[] {names[i]}, context);
        }
    }

    /** Finishes every range once all are read. */
    void complete() {
        for (Filter filter : this.filters) {
            filter.source.complete();
        }
    }

    @Override
    ParseContext transform(ParseContext context, int value) {
        for (Filter filter : this.filters) {
            context = filter.source.transform(context, value);
        }
        return context;
    }

    @Override
    void reset() {
        for (Filter filter : this.filters) {
            filter.source.reset();
        }
    }

    /** The reference texts of all ranges, in order. */
    @Override
    String[] getNames(FormulaPrinter printer) {
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (Filter filter : this.filters) {
            String[] own = filter.source.getNames(printer);
            if (own != null) {
                for (String name : own) {
                    names.add(name);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    @Override
    byte getKind() {
        return 4;
    }

    @Override
    void write(int first, int second, Sheet sheet) {
        for (Filter filter : this.filters) {
            filter.source.write(first, second, sheet);
        }
    }
}
