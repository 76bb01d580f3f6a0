/*
 * Provides a document view for a SmartArt drawing. It uses the document already held by the
 * drawing's data holder, or else lays out the SmartArt from its data and paints it into shapes.
 * Unsupported layouts and layouts that fail report a message to the owner's error listener and
 * yield an empty `Options` view. Supported drawings go through `ShapeContentBuilder`.
 */
package app.layout2;

import app.core.Document;
import app.core.FloatPacker;
import app.core.Options;

final class SmartArtConverter implements ViewProvider {
   private VmlShape drawing;

   SmartArtConverter(VmlShape drawing) {
      this.drawing = drawing;
   }

   private ShapeBase buildSmartArt(StatsHolder stats) {
      // The SmartArt can only be built when all four parts of the drawing are present; otherwise
      // this returns null.
      if (this.drawing.getDataHolder() != null && this.drawing.getShapeInfo2() != null && this.drawing.getWrapInfo() != null && this.drawing.getTextInfo() != null) {
         DocumentContext6 smartArt = new DocumentContext6(stats, this.drawing);
         if (SmartArtLayoutRegistry.isOtherLayout(smartArt.getSession().getShapeInfo2().getStyleId())) {
            smartArt.getState().getOwner().getErrorListener().onMessage(1, 2, "SmartArt layout is not supported by cold rendering engine.");
            return null;
         } else {
            if (SmartArtLayoutRegistry.isModernLayout(smartArt.getSession().getShapeInfo2().getStyleId())) {
               smartArt.getState().getOwner().getErrorListener().onMessage(2, 2, "SmartArt layout is partially supported by cold rendering engine. There may be issues with SmartArt rendering.");
            }

            // The list context's flag is set to the inverse of the drawing's flag.
            smartArt.getListContext().setFlagged(!this.drawing.isFlagged());

            LayoutItem2 layout;
            try {
               // The order is fixed. The layout is built, sized and laid out first. It is then
               // measured through two markers and relaid out with that extent. Only then is it
               // painted into the shape list.
               layout = (new LayoutBuilder(smartArt)).build();
               smartArt.getFrameHandler().addBitsOp(smartArt.getSizeMm(), layout);
               layout.getLayoutManager().applyLayout();
               ShadingLimit firstLimit = layout.findMarker(61);
               ShadingLimit secondLimit = layout.findMarker(16);
               // The two marker limit values are packed into one long extent.
               long extent = FloatPacker.pack(firstLimit.getLimitValue(), secondLimit.getLimitValue());
               layout.relayout();
               layout.onExtentChanged(extent);
               BucketedList shapes = new BucketedList();
               layout.paint(shapes);
               return buildShapeTree(shapes, smartArt);
            } catch (Exception e) {
               smartArt.getState().getOwner().getErrorListener().onMessage(1, 2, "SmartArt definition is incorrect and it will not be rendered.");
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Each painted shape becomes the container of its own `ChartPart`, and those parts are added in
    * paint order as children of a single new `GroupShape`.
    */
   private static ShapeBase buildShapeTree(BucketedList shapes, DocumentContext6 smartArt) {
      GroupShape group = new GroupShape(smartArt.getRootNode(), (byte)0);
      group.setContainer(new ShapeGroup3(4));

      for (DmlShape shape : shapes.flatten()) {
         ShapeBase part = new ChartPart(smartArt.getRootNode(), (byte)0);
         part.setContainer(shape);
         group.getChildNodes().add(part);
      }

      return group;
   }

   @Override
   public final Document createView(StatsHolder stats) {
      if (this.drawing.getDataHolder() == null) {
         return new Options();
      } else {
         ShapeBase shape = this.drawing.getDataHolder().getDocument();
         // A stored document is shown expanded unless its data holder is locked. A SmartArt
         // rebuilt here is never expanded.
         boolean expanded = !this.drawing.getDataHolder().isLocked();
         if (shape == null) {
            shape = this.buildSmartArt(stats);
            expanded = false;
         }

         // A null here means the drawing was not usable or could not be built, and the caller then
         // gets an empty view.
         if (shape == null) {
            return new Options();
         } else {
            ShapeContentBuilder contentBuilder = new ShapeContentBuilder(this.drawing);
            return contentBuilder.buildContent(stats, shape, expanded);
         }
      }
   }
}
