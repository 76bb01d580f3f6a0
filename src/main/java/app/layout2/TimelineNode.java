/*
 * Container with record type 61442. create fills it with a fixed tree: a DrawingGroupRecord2
 * holding statistics, with first id mode + 1, then a ReferenceElement holding a GroupRecord with a
 * bounds record and shape 0. accumulateStats walks the whole tree recursively and adds shape
 * totals to that statistics record.
 */
package app.layout2;

final class TimelineNode extends ContainerNode3 {
   private int mode;

   TimelineNode() {
      super(61442);
   }

   static TimelineNode create(int mode) {
      TimelineNode node = new TimelineNode();
      node.setMode(mode);
      DrawingGroupRecord2 drawing = new DrawingGroupRecord2();
      node.getChildren().add(drawing);
      drawing.setFirstId(mode + 1);
      ContainerNode3 referenceNode = new ReferenceElement();
      node.getChildren().add(referenceNode);
      ContainerNode3 group = new GroupRecord();
      referenceNode.getChildren().add(group);
      BoundsRecord bounds = new BoundsRecord();
      group.getChildren().add(bounds);
      ShapeRecord shape = new ShapeRecord();
      shape.setShapeId(0);
      shape.applyFlipIndex(0);
      shape.setAbsolute(true);
      shape.setStroked();
      group.getChildren().add(shape);
      return node;
   }

   /**
    * Counts shapes that are neither filled nor locked, and raises the last id to the highest id of
    * any unfilled shape. Counts are added to existing values, so a repeated pass counts shapes
    * again.
    */
   private static void accumulate(ContainerNode3 node, DrawingGroupRecord2 stats) {
      for (int i = 0; i < node.getChildren().getCount(); i++) {
         Action action = node.getChildren().getItem(i);
         if (action instanceof ShapeRecord) {
            ShapeRecord shape = (ShapeRecord)action;
            if (!shape.isFilled() && !shape.isLocked()) {
               stats.setShapeCount(stats.getShapeCount() + 1);
            }

            if (!shape.isFilled()) {
               stats.setSpidLast(Math.max(stats.getSpidLast(), shape.getShapeId()));
            }
         }

         // Checked separately from ShapeRecord, so a nested container is always searched.
         if (action instanceof ContainerNode3) {
            accumulate((ContainerNode3)action, stats);
         }
      }
   }

   final void setMode(int mode) {
      this.mode = mode;
   }

   final ReferenceElement getHeaderNode() {
      return (ReferenceElement)this.findChildOfType(ReferenceElement.class);
   }

   final int getMode() {
      return this.mode;
   }

   /**
    * create adds no ContentLayer, so a child of that type must be added elsewhere.
    */
   final ContentLayer getMarkerNode() {
      return (ContentLayer)this.findChildOfType(ContentLayer.class);
   }

   final DrawingGroupRecord2 getStatsNode() {
      return (DrawingGroupRecord2)this.findChildOfType(DrawingGroupRecord2.class);
   }

   final void accumulateStats() {
      accumulate(this, this.getStatsNode());
   }
}
