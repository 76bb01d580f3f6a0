/*
 * Joins a head FrameSource and a list of NamedHolder parts into one PathFactory2 entry. The sort
 * key is summed once in the constructor from the head and each part's host. Key and value texts
 * are concatenated on every call, head first, through StringBuilders.appendIfNotNull.
 */
package app.layout2;

import app.core.StringBuilders;
import java.util.ArrayList;
import java.util.Iterator;

final class CompoundRun extends PathFactory2 {
   private FrameSource leading;
   private ArrayList<NamedHolder> parts;
   private SortKey combined;

   CompoundRun(FrameSource head, ArrayList<NamedHolder> tail) {
      tail.size();
      this.leading = head;
      this.parts = tail;
      this.combined = head.getSortKey();

      NamedHolder item;
      // The update clause adds each part's host sort key after the part is read; later changes to
      // the list do not alter combined.
      for(Iterator iterator = tail.iterator(); iterator.hasNext(); this.combined = this.combined.plus(item.getHost().getSortKey())) {
         item = (NamedHolder)iterator.next();
      }
   }

   @Override
   protected final String getKeyText() {
      StringBuilder sb = new StringBuilder();
      StringBuilders.appendIfNotNull(sb, this.leading.getKeyText());
      Iterator iterator = this.parts.iterator();

      while(iterator.hasNext()) {
         NamedHolder part = (NamedHolder)iterator.next();
         StringBuilders.appendIfNotNull(sb, part.getKey());
      }

      return sb.toString();
   }

   @Override
   final SortKey getSortKey() {
      return this.combined;
   }

   @Override
   final String getValueText() {
      StringBuilder sb = new StringBuilder();
      StringBuilders.appendIfNotNull(sb, this.leading.getValueText());
      Iterator iterator = this.parts.iterator();

      while(iterator.hasNext()) {
         NamedHolder part = (NamedHolder)iterator.next();
         StringBuilders.appendIfNotNull(sb, part.getValue());
      }

      return sb.toString();
   }

   @Override
   final AbstractOperation createMatcher(int childChar) {
      return new PathMatcher(this, childChar);
   }

   @Override
   final int getLength() {
      // Length is that of the last part's host alone; an empty parts list makes get(-1) throw.
      FrameSource last = ((NamedHolder)this.parts.get(this.parts.size() - 1)).getHost();
      return last.getLength();
   }

   /**
    * Returns size()+1 slots: the head wrapped in a SeparatorFormatter first, then the parts in
    * list order, so three parts give four names.
    */
   final NamedHolder[] partsWithHead() {
      int nameCount = this.parts.size() + 1;
      NamedHolder[] names = new NamedHolder[nameCount];
      int i = 0;
      names[i++] = new SeparatorFormatter(this.leading);

      NamedHolder item;
      for(Iterator iterator = this.parts.iterator(); iterator.hasNext(); names[i++] = item) {
         item = (NamedHolder)iterator.next();
      }

      return names;
   }
}
