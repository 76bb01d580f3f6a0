/*
 * Calls beginUpdate on a document node at construction and the matching endUpdate for the same
 * index in finish; the index defaults to 0.
 */
package app.layout2;

import app.core.Finishable;

final class ScopedIndexLock implements Finishable {
   private DocumentNode2 owner;
   private int index;

   ScopedIndexLock(DocumentNode2 owner) {
      this(owner, 0);
   }

   ScopedIndexLock(DocumentNode2 owner, int index) {
      this.owner = owner;
      owner.beginUpdate(index);
      this.index = index;
   }

   @Override
   public final void finish() {
      this.owner.endUpdate(this.index);
   }
}
