package app.layout;

/** The filter columns of an AutoFilter (ColorRef.columns), in record order. */
class FilterColumnList extends AbstractItemList {
    /** The AutoFilter the columns belong to. */
    private final ColorRef owner;

    FilterColumnList(ColorRef owner) {
        this.owner = owner;
    }

    ColorRef getOwner() {
        return this.owner;
    }

    void add(FormulaCell column) {
        ListUtil.add(this.items, column);
    }

    @Override
    public FormulaCell get(int index) {
        return (FormulaCell) this.items.get(index);
    }

    void clear() {
        this.items.clear();
    }
}
