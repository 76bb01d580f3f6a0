/*
 * Visits the shapes of a document and converts them to suit the target save format. Shapes that
 * pass canConvert get a DrawingML drawing, either attached as fallback content or put in their
 * place. When the format or the fallback flag calls for it, shapes are converted back, and each
 * original and its replacement are recorded in replacements. beginVisit reads that map to carry
 * linked text boxes over to the replacements, so it only has an effect after visit or useFallback
 * have added pairs. Warnings go to the workbook's exporter handler when one is set.
 */
package app.layout2;

import app.core.Casts;
import app.core.Lists;
import app.core.MapUtil;
import app.core.StringUtils2;
import java.util.ArrayList;
import java.util.HashMap;

final class ShapeConverter3 implements ElementVisitor4 {
   private NodeVisitor9 formatOptions;
   /**
    * Maps each processed original shape to the node that stands in for it, which is its converted
    * shape or, in useFallback, its parent group.
    */
   private HashMap<Node2, Node2> replacements;
   /**
    * Only bit 64 is read, through hasFallbackFlag.
    */
   private int flags;
   private SheetCalcState context;

   ShapeConverter3(SheetCalcState context, int flags, NodeVisitor9 formatOptions) {
      this.context = context;
      this.flags = flags;
      this.formatOptions = formatOptions;
      this.replacements = new HashMap<Node2, Node2>();
   }

   private void convertShape(ShapeBase shape) {
      // Only top-level shapes are converted; other shapes pass through unchanged.
      if (shape.isTopLevel()) {
         shape.applyPendingHeight();
         ShapeBase drawing = ShapeBuilder2.wrap(shape, false, this.context);
         // A placeholder drawing with children and object type 9 causes the original to be removed
         // instead of converted.
         if (drawing.isPlaceholder() && drawing.hasChildNodes() && drawing.getCanvasSnapshot().getObjectType() == 9) {
            shape.remove();
         } else {
            // Shapes that pass isVmlShape keep their original and get the drawing as fallback
            // content; the others are replaced by the drawing, and a warning is raised.
            if (this.isVmlShape(shape)) {
               attachDrawing(drawing, shape);
            } else {
               replaceShape(shape, drawing);
               this.reportWarning(4, "VML shape is not supported in Strict Open XML Document format and will be converted to DrawingML.");
            }

            drawing.accept(this.formatOptions);
            // Node type 17 keeps its size; every other type gets the drawing's default size.
            if (shape.getNodeType() != 17) {
               drawing.applyDefaultSize();
            }
         }
      }
   }

   private boolean canConvert(ShapeBase shape) {
      // Needs shape type 1, a parent group that is absent or not of type 0, SaveOptions2 as the
      // owner, and format mode 2.
      return shape.getShapeType() == 1
         && (shape.getParentGroup() == null || shape.getParentGroup().getShapeType() != 0)
         && this.context.owner instanceof SaveOptions2
         && this.getFormatMode() == 2;
   }

   private boolean isVmlShape(ShapeBase shape) {
      return this.canConvert(shape) && (shape.isGrouped() || shape.isSpecialCode() || shape.isHeaderWatermark());
   }

   private void useFallback(ShapeBase shape) {
      ShapeBase fallback = shape.getParentGroup();
      if (ShapeConverter4.replaceWithChild(shape, this.formatOptions)) {
         this.reportWarning(2, "DrawingML shape is replaced with fallback Shape, some formatting might be lost.");
         // The pair is recorded only when replaceWithChild reports success, and the parent group
         // is stored as the replacement.
         MapUtil.add(this.replacements, shape, fallback);
      }
   }

   private void applyFallback(ShapeBase shape) {
      // Format mode 0 swaps in the fallback; any other mode only runs the format options over the
      // parent group.
      if (this.getFormatMode() == 0) {
         this.useFallback(shape);
      } else {
         shape.getParentGroup().accept(this.formatOptions);
      }
   }

   private void reportWarning(int level, String message) {
      // With no handler set, the warning is dropped.
      EventHandler handler = this.context.workbook.getExporterValue();
      if (handler != null) {
         handler.handle(new FormatMapper(65536, level, message));
      }
   }

   private void fallbackIfUnsupported(ShapeBase shape) {
      // Fallback applies only at compatibility mode 12 or higher.
      if (!(this.context.workbook.getCompatibilityOptions().getCompatMode() < 12)) {
         this.useFallback(shape);
      }
   }

   private static void fixTextBoxes(ShapeBase shape) {
      // Applies only to grouped shapes whose canvas object type is 8.
      if (shape.getParentGroup() != null && shape.getCanvasSnapshot() != null && shape.getCanvasSnapshot().getObjectType() == 8) {
         ContentHolder holder = shape.getFallback();
         int[] kinds = new int[]{9, 10, 22, 24, 19, 33, 34, 21, 26, 35};
         // If the fallback content holds fewer nodes of these kinds than the shape itself, the
         // fallback content is cleared.
         if (holder.getContent().findMatching(kinds).getCount() < shape.findMatching(kinds).getCount()) {
            holder.setContent((ContentNode4)null);
         }
      }
   }

   private void convertAnchored(ChartPart part) {
      ShapeBase drawing = ShapeBuilder2.wrap(part, false, this.context);
      // The size code is set to 0 before the drawing is attached as fallback.
      drawing.setSizeCode4097(0);
      attachDrawing(drawing, part);
   }

   private void handleRun(DocumentNode2 document) {
      ShapeBase background = document.getBackgroundShape();
      ShapeBase parent = background.getParentGroup();
      // A type-0 background takes its parent of type 1 when it has one, and otherwise a converted
      // copy; a background with a type-0 parent only loses run property 790.
      if (background.getShapeType() == 0) {
         if (parent != null && parent.getShapeType() == 1) {
            parent.remove();
            document.setBackgroundInternal((ChartPart)parent);
         } else {
            document.setBackgroundInternal((ChartPart)ShapeConverter4.convertNode(background, this.context, this.hasFallbackFlag()));
         }
      } else if (parent != null && parent.getShapeType() == 0) {
         background.getRunProperties().removeValue(790);
      }
   }

   private static ShapeBase replaceShape(ShapeBase original, ShapeBase replacement) {
      // The replacement is inserted before the original, which is then removed; a null replacement
      // leaves the original in place.
      if (replacement != null) {
         NodeUtils2.reparentBefore(replacement, original);
         original.remove();
      }

      return replacement;
   }

   private void convertChild(ListCollection collection, int index) {
      ShapeBase shape = collection.getPictureBullet(index);
      ShapeBase parent = shape.getParentGroup();
      // Same rules as handleRun, applied to the picture bullet at this index of the list
      // collection.
      if (shape.getShapeType() == 0) {
         if (parent != null && parent.getShapeType() == 1) {
            parent.remove();
            collection.setPictureBullet(index, (ChartPart)parent);
         } else {
            collection.setPictureBullet(index, (ChartPart)ShapeConverter4.convertNode(shape, this.context, this.hasFallbackFlag()));
         }
      } else if (parent != null && parent.getShapeType() == 0) {
         shape.getRunProperties().removeValue(790);
      }
   }

   private static void attachDrawing(ShapeBase drawing, ShapeBase shape) {
      // A null drawing leaves the shape without fallback content.
      if (drawing != null) {
         StyledBox box = new StyledBox(shape.getOwnerNode());
         box.appendChild(drawing);
         ContentHolder holder = new ContentHolder();
         holder.setContent(box);
         shape.setFallback(holder);
      }
   }

   private boolean hasFallbackFlag() {
      return (this.flags & 64) == 64;
   }

   private boolean isStrictFormat() {
      // Strict when the context is a pie type or the save format is 60 or 61.
      return this.context.isPieType() || this.context.owner.getSaveFormat() == 60 || this.context.owner.getSaveFormat() == 61;
   }

   private int getFormatMode() {
      return NumberingState.resolveFormatMode(this.context.workbook.getCompatibilityOptions().getCompatMode(), Casts.cast(this.context.owner, SaveOptions2.class));
   }

   @Override
   public final void beginVisit() {
      ArrayList shapes = Lists.newArrayList(this.replacements.keySet());
      int outer = 0;

      // Carry text box links between original shapes over to their replacements.
      while (outer < shapes.size() - 1) {
         // Each unordered pair is taken once, and links are checked in both directions.
         for (int inner = outer + 1; inner < shapes.size(); inner++) {
            if (((ShapeBase)shapes.get(outer)).isConnectorShape() && ((ShapeBase)shapes.get(inner)).isConnectorShape()) {
               ChartPart first = (ChartPart)shapes.get(outer);
               ChartPart second = (ChartPart)shapes.get(inner);
               ChartPart firstReplacement = (ChartPart)this.replacements.get(first);
               ChartPart secondReplacement = (ChartPart)this.replacements.get(second);
               // A link is made only when the originals are linked and their replacements are not
               // yet linked, so an existing link is not added twice.
               if (LinkedTextbox.isLinkable(first, second) && !LinkedTextbox.isLinkable(firstReplacement, secondReplacement)) {
                  firstReplacement.getTextbox().linkNext(secondReplacement.getTextbox());
               }

               if (LinkedTextbox.isLinkable(second, first) && !LinkedTextbox.isLinkable(secondReplacement, firstReplacement)) {
                  secondReplacement.getTextbox().linkNext(firstReplacement.getTextbox());
               }
            }
         }

         outer++;
      }
   }

   @Override
   public final boolean canVisit(ShapeBase shape) {
      // Conversion happens here as a side effect, and true tells the caller the shape was handled.
      if (this.canConvert(shape)) {
         this.convertShape(shape);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public final void visit(ShapeBase shape) {
      // A changed shape inside a group has its fallback content cleared first.
      if (shape.isStateChanged() && shape.getParentGroup() != null) {
         shape.getFallback().setContent((ContentNode4)null);
      }

      fixTextBoxes(shape);
      shape.ensureParentLink();
      boolean hasFallback = this.hasFallbackFlag();
      boolean strict = this.isStrictFormat();
      // Outside strict formats, a shape is kept when the fallback flag is off or it already has a
      // fallback shape; otherwise it falls through to conversion below.
      if (!strict && (!hasFallback || shape.getFallbackShape() != null)) {
         if (this.context.isPlotType()) {
            if (shape.hasPendingAdjustments()) {
               NumberingState.refreshNumbering(this.context.workbook);
            }

            if (shape.getParentGroup() != null) {
               // A grouped shape drops its fallback when its parent group can be converted;
               // otherwise the fallback rules are applied.
               if (this.canConvert(shape.getParentGroup())) {
                  shape.getFallback().setContent((ContentNode4)null);
               } else {
                  this.applyFallback(shape);
               }
               return;
            }

            // Inline candidates get a converted copy wrapped as fallback content before the
            // fallback rules run.
            if (ShapeConverter4.isInlineCandidate(shape, this.getFormatMode())) {
               ShapeBase converted = ShapeConverter4.convertNode(shape, this.context, true);
               if (converted != null) {
                  StyledBox box = new StyledBox(shape.getOwnerNode());
                  box.appendChild(converted);
                  ContentHolder holder = new ContentHolder();
                  holder.setContent(box);
                  shape.setFallback(holder);
                  this.applyFallback(shape);
               }
               return;
            }
         } else if (!this.context.owner.isFlagged()) {
            // Rendering mode 0 always checks compatibility, mode 1 checks it only for unsupported
            // shapes, and other modes do nothing.
            switch(this.context.owner.getDmlRenderingMode()) {
               case 0:
                  this.fallbackIfUnsupported(shape);
                  break;
               case 1:
                  if (UnsupportedFeatureChecker.isUnsupported(shape, this.context.owner.getInkRenderingMode() == 1)) {
                     this.fallbackIfUnsupported(shape);
                  }
            }
         }

         return;
      }

      // Reached in strict formats, or when the fallback flag is set and there is no fallback
      // shape.
      Node2 replacement = ShapeConverter4.convertAndApply(shape, this.context, hasFallback);
      if (replacement != null) {
         replacement.accept(this.formatOptions);
      }

      // The pair is recorded even when the replacement is null.
      MapUtil.add(this.replacements, shape, replacement);
      this.reportWarning(2, StringUtils2.format("DrawingML is not supported in {0} format and will be converted to shape.", CodeTables.nameOf(this.context.owner.getSaveFormat())));
   }

   @Override
   public final void visitNode(ListCollection collection) {
      for (int index = 0; index < collection.getPictureBulletCount(); index++) {
         ChartPart part = collection.getPictureBullet(index);
         if (this.canConvert(part)) {
            this.convertAnchored(part);
         } else if (this.isStrictFormat() || this.context.isPlotType() && this.getFormatMode() == 0) {
            this.convertChild(collection, index);
         }
      }
   }

   @Override
   public final ChartPart resolve(DocumentNode2 document, ChartPart part) {
      if (ChartPart.isShapeLike(part)) {
         if (this.canConvert(part)) {
            ShapeBase drawing = ShapeBuilder2.wrap(part, true, this.context);
            attachDrawing(drawing, part);
         } else if (this.isStrictFormat() || this.context.isPlotType() && this.getFormatMode() == 0) {
            this.handleRun(document);
         }
      }

      // The part is returned as is; all changes are side effects on the document and the part.
      return part;
   }
}
