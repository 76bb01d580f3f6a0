/*
 * Typed list of TextRecord3 entries stored in the inherited items list, plus two label strings.
 */
package app.layout;


class ElementList3 extends AbstractItemList {
    String primaryLabel;
    String secondaryLabel;

    public int addItem(TextRecord3 value) {
        ListUtil.add(items, value);
        // The result is the last position after the add.
        return items.size() - 1;
    }

    public TextRecord3 itemAt(int index) {
        return (TextRecord3) items.get(index);
    }

    @Override
    public Object get(int index) {
        return itemAt(index);
    }

}
