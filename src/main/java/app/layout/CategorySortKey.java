package app.layout;

/**
 * The sort key CanvasSnapshot orders a flat axis's categories by: the category's position and the
 * data type of its value (ValueFormatter's type code); keys compare by the data type only, so a
 * stable sort keeps categories of the same type in their order.
 */
final class CategorySortKey implements Comparable<CategorySortKey> {

    private final int index;
    private final int dataType;

    CategorySortKey(int index, int dataType) {
        this.index = index;
        this.dataType = dataType;
    }

    /** The category's position before sorting. */
    int getIndex() {
        return this.index;
    }

    int getDataType() {
        return this.dataType;
    }

    @Override
    public int compareTo(CategorySortKey other) {
        return Integer.compare(this.dataType, other.dataType);
    }
}
