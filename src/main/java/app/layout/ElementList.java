/*
 * Keeps CustomView elements in the inherited item list; addElement reports size minus one, the
 * last slot, as the new element's index.
 */
package app.layout;


class ElementList extends AbstractItemList {
   int addElement(CustomView element) {
      ListUtil.add(this.items, element);
      return this.items.size() - 1;
   }

   public CustomView getElement(int index) {
      return (CustomView)this.items.get(index);
   }

    @Override
    public Object get(int index) {
        return this.getElement(index);
    }
}
