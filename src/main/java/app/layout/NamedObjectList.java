package app.layout;

/**
 * The named objects of a sheet (Sheet.getNamedObjects), in the order they were added.
 */
class NamedObjectList extends AbstractItemList {

    @Override
    public NamedSheetObject get(int index) {
        return (NamedSheetObject) this.items.get(index);
    }
}
