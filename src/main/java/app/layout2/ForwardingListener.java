/*
 * Adapts the item-visitor callback to a bookmark table: each visit passes only its count to
 * addOverride and ignores the reader and marker.
 */
package app.layout2;

import app.core.DataReader;

final class ForwardingListener implements ItemVisitor {
   private BookmarkTable delegate;

   public ForwardingListener(BookmarkTable destination) {
      this.delegate = destination;
   }

   @Override
   public final void visit(DataReader input, int count, int marker) {
      this.delegate.addOverride(count);
   }
}
