package app.layout2;

/**
 * The settings of a content control that offers a list of items to choose from (a drop-down list
 * or a combo box).
 */
abstract class ListProperty extends CopyableBase {
    private StyleCollection3 items = new StyleCollection3();

    final StyleCollection3 getItems() {
        return this.items;
    }

    /**
     * The copy gets its own item list.
     */
    @Override
    CopyableBase copy() {
        ListProperty copy = (ListProperty) super.copy();
        copy.items = this.items.copy();
        return copy;
    }
}
