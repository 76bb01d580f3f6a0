/*
 * Id selector: it matches a node whose "id" value equals the stored id, or for match type 2 passes
 * StringUtils3.startsWith with the stored id first. It prints as "#" plus the escaped id and
 * always reports the shared sort key 1, 0, 0.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;

final class BookmarkAnchor extends BaseNodeAdapter {
   private static SortKey DEFAULT_VERSION;
   private String anchorId;

   BookmarkAnchor(String id) {
      StringUtils3.isNotEmpty(id);
      this.anchorId = id;
   }

   @Override
   protected final String getName() {
      return this.anchorId;
   }

   @Override
   final SortKey getSortKey() {
      return DEFAULT_VERSION;
   }

   @Override
   final String toSelectorText() {
      return "#" + RtfEscaper.escapeName(this.anchorId);
   }

   @Override
   final boolean matches(NamedNode item, int matchType) {
      String itemId = item.format("id");
      // An item with no id never matches, whatever the match type.
      if (itemId == null) {
         return false;
      } else {
         return matchType == 2 ? StringUtils3.startsWith(this.anchorId, itemId) : StringUtils2.equalsNullSafe(this.anchorId, itemId);
      }
   }

   final String getId() {
      return this.anchorId;
   }

   static {
      DEFAULT_VERSION = new SortKey(1, 0, 0);
   }
}
