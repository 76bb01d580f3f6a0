/*
 * Decides whether a shape uses content that is rendered only through a fallback, and sends a
 * warning event when it finds such content. isUnsupported wraps the document's event handler in a
 * new checker and tests the shape; for object type 9 it then tests each descendant of node type
 * 18. checkPart branches on the snapshot's object type. Type 8 goes through checkShape and
 * checkDrawingFeatures, types 11 and 13 are reported directly, and any other type passes. Each
 * check stops at its first finding.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;

final class UnsupportedFeatureChecker {
   private EventHandler sink;

   private UnsupportedFeatureChecker(EventHandler sink) {
      super();
      this.sink = sink;
   }

   private void report(String text) {
      EventHandler eventSink = this.sink;
      if (eventSink != null) {
         // Each event carries 65536, 2 and the message. With a null sink no event is sent, but the
         // check still returns true.
         FormatMapper event = new FormatMapper(65536, 2, text);
         eventSink.handle(event);
      }
   }

   private boolean checkPart(ShapeBase shape, boolean flag) {
      // Only shapes whose getShapeType is 0 are examined at all.
      if (shape.getShapeType() != 0) {
         return false;
      } else {
         ShapeElement shapeData = shape.getCanvasSnapshot();
         String message;
         if (shapeData.getObjectType() == 8) {
            return this.checkShape(shape);
         }

         if (shapeData.getObjectType() == 11) {
            // When flag is set, content parts with the inkml content type are accepted instead of
            // reported.
            if (flag && "application/inkml+xml".equals(((StyleState2)shapeData).getSnapshot().getContentType())) {
               return false;
            }

            message = "Content part is not supported and will be replaced with its fallback shape.";
         } else {
            if (shapeData.getObjectType() != 13) {
               return false;
            }

            message = "New chart types of MS Word 2016 are not supported: the chart will be rendered with using its fallback shape.";
         }

         this.report(message);
         return true;
      }
   }

   private boolean checkPartOrChildren(ShapeBase shape, boolean flag) {
      if (this.checkPart(shape, flag)) {
         return true;
      } else if (shape.getCanvasSnapshot().getObjectType() != 9) {
         return false;
      } else {
         Node2[] nodes = shape.getChildNodes(18, true).toArray2();
         int length = nodes.length;

         for (int i = 0; i < length; ++i) {
            ChartPart group = (ChartPart) nodes[i];
            if (group.getCanvasSnapshot() != null && this.checkPart(group, flag)) {
               return true;
            }
         }

         return false;
      }
   }

   static boolean isUnsupported(ShapeBase shape, boolean flag) {
      return new UnsupportedFeatureChecker(shape.getDocument().getExporterValue()).checkPartOrChildren(shape, flag);
   }

   /**
    * True when key 1985 or key 1984 holds a non-zero value; a missing key counts as zero.
    */
   private static boolean hasEffectFlag(ShapeBase shape) {
      return shape.getPropertyValue(1985) != null && (Integer)shape.getPropertyValue(1985) != 0
         || shape.getPropertyValue(1984) != null && (Integer)shape.getPropertyValue(1984) != 0;
   }

   /**
    * Presets 27 to 38 are always reported. Presets 0, 2, 6, 8, 10, 11, 15 and 16 are reported only
    * when hasEffectFlag is true, and any other preset passes. Example: preset 6 with key 1984 set
    * to 1 is reported, while preset 5 never is.
    */
   private boolean checkDrawingFeatures(ShapeBase shape) {
      int presetType = ((DmlShape)shape.getCanvasSnapshot())
         .getShapeProperties()
         .getBorders()
         .getPreset();
      switch (presetType) {
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
            this.report(
               "Some of DrawingML shape features are not supported upon rendering.DrawingML shape will be replaced with its fallback VML shape."
            );
            return true;
         default:
            if (presetType != 0 && presetType != 2 && presetType != 6 && presetType != 8
                  && presetType != 10 && presetType != 11 && presetType != 15 && presetType != 16
                  || !hasEffectFlag(shape)) {
               return false;
            }
            this.report(
               "Some of DrawingML shape features are not supported upon rendering.DrawingML shape will be replaced with its fallback VML shape."
            );
            return true;
      }
   }

   /**
    * True only when the document is a Document whose settings map holds the key, whatever its
    * value.
    */
   private static boolean hasNoFlipIndents(ShapeBase shape) {
      Document doc = Casts.cast(shape.getDocument(), Document.class);
      return doc != null
         && doc.getViewSettings().getExtraElements().findByName("doNotFlipMirrorIndents")
            != null;
   }

   /**
    * Runs its checks in order and returns at the first hit. A linked-text shape is reported first
    * when its wrap type is 6 or 7, MathUtil.isPositiveOrNull accepts getMinimum, and the document
    * settings hold doNotFlipMirrorIndents. The drawing-feature and vertical-text checks follow.
    */
   private boolean checkShape(ShapeBase shape) {
      ShapeElement shapeData = shape.getCanvasSnapshot();
      if (shape.hasLinkedText()) {
         int wrapType = shape.getWrapType();
         if ((wrapType == 6 || wrapType == 7) && MathUtil.isPositiveOrNull(shapeData.getMinimum()) && hasNoFlipIndents(shape)) {
            this.report(
               "Some of DrawingML shape features are not supported upon rendering.DrawingML shape will be replaced with its fallback VML shape."
            );
            return true;
         }
      }

      DmlShape dmlShape = (DmlShape)shapeData;
      // A DmlShape without shape properties passes once the linked-text check has not reported it.
      if (dmlShape.getShapeProperties() != null) {
         if (this.checkDrawingFeatures(shape)) {
            return true;
         }

         // Linked-text shapes with vertical text type 5 (mongolianVert) are reported unless their fill type is 255.
         if (shape.hasLinkedText() && dmlShape.getShapeProperties().getVerticalType() == 5
               && (dmlShape.getFill() == null || dmlShape.getFill().getFillType() != 255)) {
            this.report(
               "Some of DrawingML shape features are not supported upon rendering.DrawingML shape will be replaced with its fallback VML shape."
            );
            return true;
         }
      }

      return false;
   }
}
