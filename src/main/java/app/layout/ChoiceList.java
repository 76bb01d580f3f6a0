package app.layout;

/**
 * The items of a pivot field (Choice), in the order the field lists them.
 */
class ChoiceList extends AbstractItemList {

    @Override
    public Choice get(int index) {
        return (Choice) this.items.get(index);
    }

    void add(Choice choice) {
        ListUtil.add(this.items, choice);
    }

    /** The number of items that are hidden. */
    int getHiddenCount() {
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.get(i).isHidden()) {
                count++;
            }
        }
        return count;
    }

    /** The pivot field the items belong to (their values are its cache field's items); null when unknown. */
    PivotField field;
}
