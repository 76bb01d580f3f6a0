/*
 * Typed list of DocumentInfo items: appendItem adds to the end and returns the new item's index,
 * which get later takes.
 */
package app.layout;

public class ItemList6 extends AbstractItemList {
   int appendItem(DocumentInfo item) {
      ListUtil.add(this.items, item);
      return this.getCount() - 1;
   }

   @Override
   public DocumentInfo get(int index) {
      return (DocumentInfo) this.items.get(index);
   }
}
