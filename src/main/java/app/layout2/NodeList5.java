/*
 * Keeps an owner element's child nodes in order and maintains each node's owner, previous-sibling
 * and next-sibling links as nodes are appended, inserted or removed. Adjacent text nodes are
 * merged into a new node rather than stored side by side. Every change bumps a version counter
 * exposed through getVersion.
 */
package app.layout2;

import app.core.Lists;
import java.util.ArrayList;
import java.util.Iterator;

final class NodeList5 implements Iterable<LayoutNode4> {
   private HtmlElement owner;
   private ArrayList<LayoutNode4> nodes = new ArrayList();
   private long version = 1L;

   NodeList5(HtmlElement owner) {
      this.owner = owner;
   }

   private void reset() {
      this.nodes.clear();
      ++this.version;
   }

   final LayoutNode4 getNode(int index) {
      return (LayoutNode4)this.nodes.get(index);
   }

   final int indexOf(LayoutNode4 child) {
      return this.nodes.indexOf(child);
   }

   final void remove(LayoutNode4 child) {
      this.nodes.indexOf(child);
      child.setOwner((HtmlElement)null);
      // Here setParent and getParent2 carry the previous-sibling link, so the neighbours are
      // joined around the node before its own links are cleared.
      if (child.getParent2() != null) {
         child.getParent2().setNextSibling(child.getNextSibling());
      }

      if (child.getNextSibling() != null) {
         child.getNextSibling().setParent(child.getParent2());
      }

      child.setParent((LayoutNode4)null);
      child.setNextSibling((LayoutNode4)null);
      this.nodes.remove(child);
      ++this.version;
   }

   // Adjacent text nodes are merged into one.
   final void append(LayoutNode4 child) {
      HtmlTextNode newTn;
      if (child instanceof HtmlTextNode && this.nodes.size() > 0 && ((ArrayList)this.nodes).get(this.nodes.size() - 1) instanceof HtmlTextNode) {
         // The last node is removed and a new node holding both texts is appended. So "ab"
         // followed by "cd" leaves one node "abcd", and the passed child itself is never stored.
         newTn = (HtmlTextNode)((ArrayList)this.nodes).get(this.nodes.size() - 1);
         String nt = newTn.getText() + ((HtmlTextNode)child).getText();
         this.remove(newTn);
         this.append(new HtmlTextNode(nt));
      } else {
         child.setOwner(this.owner);
         LayoutNode4 prev = null;
         if (this.nodes.size() > 0) {
            prev = (LayoutNode4)((ArrayList)this.nodes).get(this.nodes.size() - 1);
            prev.setNextSibling(child);
         }

         child.setParent(prev);
         child.setNextSibling((LayoutNode4)((LayoutNode4)null));
         Lists.addAndGetIndex(this.nodes, child);
      }

      ++this.version;
   }

   final void insert(int index, LayoutNode4 child) {
      this.nodes.indexOf(child);
      this.nodes.size();
      HtmlTextNode ntn;
      // A text child merges first with a text node before index, else with one at index. The
      // merged node is placed back at index-1, where it may merge again with its new neighbour.
      if (child instanceof HtmlTextNode && index > 0 && ((ArrayList)this.nodes).get(index - 1) instanceof HtmlTextNode) {
         ntn = (HtmlTextNode)((ArrayList)this.nodes).get(index - 1);
         this.remove(ntn);
         String nt = ntn.getText() + ((HtmlTextNode)child).getText();
         // When the removed predecessor was the last node, index-1 now equals the count, so the
         // merged node is appended.
         if (index - 1 == this.nodes.size()) {
            this.append(new HtmlTextNode(nt));
         } else {
            this.insert(index - 1, new HtmlTextNode(nt));
         }
         ++this.version;
         return;
      } else if (child instanceof HtmlTextNode && this.nodes.get(index) instanceof HtmlTextNode) {
         ntn = (HtmlTextNode)this.nodes.get(index);
         this.remove(ntn);
         String nt = ((HtmlTextNode)child).getText() + ntn.getText();
         this.insert(index, new HtmlTextNode(nt));
      } else {
         // index must name an existing node here, since that node becomes the new child's next
         // sibling.
         child.setOwner(this.owner);
         LayoutNode4 prev = null;
         if (index > 0) {
            prev = (LayoutNode4)this.nodes.get(index - 1);
            prev.setNextSibling(child);
         }

         child.setParent(prev);
         child.setNextSibling((LayoutNode4)this.nodes.get(index));
         child.getNextSibling().setParent(child);
         this.nodes.add(index, child);
      }

      ++this.version;
   }

   final void appendAll(NodeList5 list) {
      int newCapacity = this.nodes.size() + list.nodes.size();
      this.nodes.ensureCapacity(newCapacity);
      // Nodes go through append one at a time, so owners change and text nodes merge across the
      // join. The source list is then emptied and its version bumped.
      Iterator it = list.iterator();

      while(it.hasNext()) {
         LayoutNode4 node = (LayoutNode4)it.next();
         this.append(node);
      }

      list.reset();
   }

   @Override
   public final Iterator<LayoutNode4> iterator() {
      return this.nodes.iterator();
   }

   final int getCount() {
      return this.nodes.size();
   }

   final long getVersion() {
      return this.version;
   }
}
