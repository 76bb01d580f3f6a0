package app.layout2;

import app.core.StringUtils2;

/**
 * The glossary document: a document whose children must be type 32 nodes. Its font resolver and
 * theme come from the document set through setContainer; without one, getSettings returns null.
 */
public class NodeList2 extends DocumentNode2<HeaderFooter>
{
   private Document container;
   private NodeCollection<HeaderFooter> collection;

   /**
    * Insert and remove notifications are ignored.
    */
   @Override
   final void beginUpdate(int value)
   {
   }

   @Override
   final void endUpdate(int value)
   {
   }

   @Override
   final boolean allowsChildren()
   {
      return false;
   }

   @Override
   final boolean isMultiPart()
   {
      return false;
   }

   @Override
   public boolean accept(NodeVisitor9 builder)
   {
      return this.acceptChildren(builder);
   }

   @Override
   final boolean canInsertChild(Node2 node)
   {
      // Only nodes of type 32 can be children.
      return node.getNodeType() == 32;
   }

   @Override
   final int visitStart(NodeVisitor9 dispatcher)
   {
      return dispatcher.visitNodeListBefore(this);
   }

   @Override
   final int visitEnd(NodeVisitor9 dispatcher)
   {
      return dispatcher.visitNodeListAfter(this);
   }

   @Override
   public int getNodeType()
   {
      return 31;
   }

   @Override
   final Node2 copyNode(boolean isDeepClone,
      PairVisitor listener)
   {
      // The copy does not share the cached references.
      NodeList2 copy
         = (NodeList2)super.copyNode(isDeepClone, listener);

      // The copy has no document until setContainer is called, and it builds its own collection on
      // first use.
      copy.collection = null;
      copy.container = null;

      return copy;
   }

   @Override
   final FontResolver getSettings()
   {
      if (this.container == null)
      {
         return null;
      }

      return this.container.getSettings();
   }

   @Override
   final Theme getLayoutEngine()
   {
      return this.container == null ? null : this.container.getLayoutEngine();
   }

   /**
    * The glossary computes nothing from its content, so there is nothing to drop.
    */
   @Override
   final void clearCaches()
   {
   }

   /**
    * Returns the first match, or null. Position must match, customType is checked only when
    * non-null, and name is always compared with equalsNullSafe.
    */
   public HeaderFooter findByTypeAndName(
      int position, String customType, String name)
   {
      for (HeaderFooter s : this)
      {
         if (s.getType() != position)
         {
            continue;
         }

         if (customType != null)
         {
            if (!StringUtils2.equalsNullSafe(
               s.getCategory(), customType))
            {
               continue;
            }
         }

         if (!StringUtils2.equalsNullSafe(s.getName(), name))
         {
            continue;
         }

         return s;
      }

      return null;
   }

   public NodeCollection<HeaderFooter> getCollection()
   {
      // Built on first use and then reused.
      if (this.collection == null)
      {
         this.collection = new NodeCollection<HeaderFooter>(this, 32, false);
      }

      return this.collection;
   }

   final Document getContainer()
   {
      return this.container;
   }

   final void setContainer(Document host)
   {
      this.container = host;
   }
}
