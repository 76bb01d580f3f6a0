/*
 * Pairs a BookmarkField with an index and an optional parent link, and builds qualified bookmark
 * names. Inside a header or footer, a name gets the hash of that ancestor as a prefix, so that
 * bookmarks with the same name stay distinct.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;
import app.core.StringUtils3;

final class NodeRef {
   private BookmarkField node;
   private NamedOption2 parentLink = null;
   private int index;

   /**
    * When the document is not a NodeList2, or the node has no ancestor of type 32, the plain name
    * is returned. Otherwise the ancestor's hashCode is the prefix: hash 123 and name "B" give
    * "123;B".
    */
   static String qualifiedName(NamedElement bookmark) {
      Node2 documentNode = (Node2)bookmark;
      NodeList2 document = (NodeList2)Casts.castOrNull(documentNode.getDocument(), NodeList2.class);
      if (document == null) {
         return bookmark.getName();
      } else {
         HeaderFooter headerFooter = (HeaderFooter)documentNode.getAncestorOfType(32);
         String prefix;
         if (headerFooter != null) {
            prefix = Integer.toString(headerFooter.hashCode());
         } else {
            prefix = "";
         }

         if (StringUtils3.isNotEmpty(prefix)) {
            return StringUtils2.format("{0};{1}", prefix, bookmark.getName());
         } else {
            return bookmark.getName();
         }
      }
   }

   final BookmarkField getNode() {
      return this.node;
   }

   final void setParentLink(NamedOption2 value) {
      this.parentLink = value;
   }

   final int getIndex() {
      return this.index;
   }

   /**
    * Returns false whenever a parent link is set. Otherwise it returns true exactly when the node
    * has a parent node.
    */
   final boolean isUnlinked() {
      if (this.parentLink != null) {
         return false;
      } else {
         return this.node.getParentNode() != null;
      }
   }

   NodeRef(BookmarkField node, int index) {
      this.node = node;
      this.index = index;
   }
}
