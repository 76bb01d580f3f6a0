/*
 * Iterates FormTextField items: a composite node yields its child nodes of type 25, any other node
 * iterates Defaults.instance.
 */
package app.layout2;

import java.util.Iterator;

public class ItemIterable implements Iterable<FormTextField> {
   private NodeCollection items;

   ItemIterable(Node2 model) {
      this.items = model.isComposite()?((ContentNode4)model).getChildNodes(25, true):Defaults.instance;
   }

   @Override
   public Iterator<FormTextField> iterator() {
      return this.items.nodeIterator();
   }
}
