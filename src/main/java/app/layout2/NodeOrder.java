/*
 * Gives layout entities a two-part sort key and compares them: the first part is nesting depth for
 * types 1 and 2 and 0 for type 16, and the second is a position that ties are broken on. Any other
 * node type gets the shared `infinity` key, which is Integer.MAX_VALUE in both parts. `precedes`
 * builds the key for an entity and `precedesPosition` checks it against the key of a `ChartItem`.
 * Comparison is lexicographic: depth first, then position.
 */
package app.layout2;

class NodeOrder {
   private int level;
   private int order;
   /**
    * `origin` is (0, 0), the lowest key, so it sorts before every other key except another (0, 0).
    */
   static NodeOrder origin = new NodeOrder(0, 0);
   private static NodeOrder infinity = new NodeOrder(Integer.MAX_VALUE, Integer.MAX_VALUE);

   private NodeOrder(int level, int order) {
      this.level = level;
      this.order = order;
   }

   /**
    * The `level` field takes the value from `computeOrder` (depth) and `order` takes the value
    * from `computeLevel` (position), so each field holds the other method's result.
    */
   NodeOrder(CompositeLayoutEntity entity) {
      this.level = computeOrder(entity);
      this.order = computeLevel(entity);
   }

   /**
    * Type 1 goes through the switch and hits `break`, so it gets MAX_VALUE as its position. Type 2
    * counts back from the parent's last child. With three siblings, the last is 1 and the first is
    * 3. Type 16 counts itself and every node that follows it through `getNextNode`, so a layer
    * with two after it gets 3.
    */
   private static int computeLevel(CompositeLayoutEntity entity) {
      int type = entity.getNodeType();
      switch(type) {
      case 1:
      case 2:
         if (type == 2) {
            BlockNode2 current = (BlockNode2) entity.getParent().getLastChild();
            int position = 1;

            while(true) {
               LayoutEntity sibling = current;
               if (sibling == entity) {
                  return position;
               }

               ++position;
               current = (BlockNode2)sibling.getPreviousSibling();
            }
         }
         break;
      case 16:
         int count = 0;

         for(GroupLayer layer = (GroupLayer)entity; layer != null; count++) {
            layer = (GroupLayer)layer.getNextNode();
         }

         return count;
      }

      return infinity.order;
   }

   private static int computeOrder(CompositeLayoutEntity entity) {
      int type = entity.getNodeType();
      switch(type) {
      case 1:
      case 2:
         return depthOf(entity);
      case 16:
         return 0;
      default:
         return infinity.level;
      }
   }

   /** The nesting depth of a layout entity: how many parents it has (a top-level block has 0). */
   private static int depthOf(LayoutEntity entity) {
      int depth = 0;
      for (CompositeLayoutEntity p = entity.getParent(); p != null; p = p.getParent()) {
         depth++;
      }
      return depth;
   }

   static NodeOrder forNode(CompositeLayoutEntity entity) {
      int type = entity.getNodeType();
      switch(type) {
      case 1:
      case 2:
      case 16:
         return new NodeOrder(entity);
      default:
         return infinity;
      }
   }

   static boolean precedes(CompositeLayoutEntity entity, ChartItem item) {
      NodeOrder nodeOrder = forNode(entity);
      return precedesPosition(nodeOrder, item);
   }

   static boolean precedesPosition(NodeOrder nodeOrder, ChartItem item) {
      // The given order decides (a ShapeSkipFilter passed in adds its own matches): the item
      // comes after it, as every line (order infinity) comes after its column.
      return nodeOrder.isGreaterThan(forNode(item), item);
   }

   /**
    * This is true when `other` is lexicographically below this key. For example, `other` (1, 5)
    * against this (2, 0) is true because its depth is smaller. `other` (2, 3) against this (2, 4)
    * is true because depths tie and its order is smaller.
    */
   final boolean isLessThan(NodeOrder other) {
      return other.level < this.level || other.level == this.level && other.order < this.order;
   }

   /**
    * The result is true when this key is strictly below `other`. Equal keys, such as two
    * `infinity` keys, give false.
    */
   protected boolean isGreaterThan(NodeOrder other, ChartItem item) {
      return other.isLessThan(this);
   }
}
