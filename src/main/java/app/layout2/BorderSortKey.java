package app.layout2;

/**
 * One border competing for a place in a sorted list of borders (SortKeyComparator): the border's
 * line format with the level of the element it comes from, its rank among the borders of that
 * element and its order of appearance. SortKeyComparator packs the fields as decimal digits, so
 * rank and order stay below 10.
 */
final class BorderSortKey {
    private final LineFormat format;
    private final int level;
    private final int rank;
    private final int order;

    BorderSortKey(LineFormat format, int level, int rank, int order) {
        this.format = format;
        this.level = level;
        this.rank = rank;
        this.order = order;
    }

    final LineFormat getFormat() {
        return this.format;
    }

    final int getLevel() {
        return this.level;
    }

    final int getRank() {
        return this.rank;
    }

    final int getOrder() {
        return this.order;
    }
}
