package app.layout2;

import app.core.MathUtil;

/**
 * Limits the size of an imported picture or shape after its width and height are set: first to
 * the CSS max-width and max-height, then, for an inline shape already in a section, to the width
 * left for it in the text column (the column width less the horizontal spacing of the boxes the
 * shape sits in). A side that is limited scales the other side too, so the aspect ratio is kept.
 */
final class ShapeSizeApplier {
   private ShapeSizeApplier() {
   }

   static void apply(ComputedStyle style, ChartPart shape, BoxMetricsBuilder metrics) {
      double maxWidth = style.getLength("max-width");
      if (!MathUtil.isUnspecified(maxWidth)) {
         fitWidth(shape, maxWidth);
      }

      double maxHeight = style.getLength("max-height");
      if (!MathUtil.isUnspecified(maxHeight)) {
         fitHeight(shape, maxHeight);
      }

      FieldResult section = (FieldResult)shape.getAncestorOfType(2);
      if (section != null && metrics != null && shape.isInline()) {
         // Example: a 500 pt picture in a 450 pt column inside a block indented 30 pt on the left
         // becomes 420 pt wide.
         double available = section.getPageSetup().getContentWidth() - metrics.getLeft().getValue() - metrics.getRight().getValue();
         if (available > 0.0) {
            fitWidth(shape, available);
         }
      }
   }

   /** Scales the shape down so that it is at most limit wide; a narrower shape is left as it is. */
   private static void fitWidth(ChartPart shape, double limit) {
      double width = shape.getWidth();
      if (limit > 0.0 && width > limit && !MathUtil.isZero(width)) {
         shape.setSize(limit, shape.getHeight() * (limit / width));
      }
   }

   /** Scales the shape down so that it is at most limit high; a lower shape is left as it is. */
   private static void fitHeight(ChartPart shape, double limit) {
      double height = shape.getHeight();
      if (limit > 0.0 && height > limit && !MathUtil.isZero(height)) {
         shape.setSize(shape.getWidth() * (limit / height), limit);
      }
   }
}
