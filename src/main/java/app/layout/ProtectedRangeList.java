package app.layout;

/**
 * The protected ranges of a sheet (the ranges users may edit when the sheet is protected:
 * BrtRangeProtection / BrtRangeProtectionIso records, XLSX protectedRange), in record order.
 */
class ProtectedRangeList extends AbstractItemList {

    void add(ListEntry2 range) {
        ListUtil.add(this.items, range);
    }

    @Override
    public ListEntry2 get(int index) {
        return (ListEntry2) this.items.get(index);
    }

    /** Removes the range at index; the later ranges move down by one. */
    void remove(int index) {
        this.removeAt(index);
    }
}
