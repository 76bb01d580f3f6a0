/*
 * Works out shape sizes in points and the bounds they must fit. In fitToPage, clampSize fills
 * non-positive sides and needsFit decides whether page or cell limits apply. computePageSize
 * supplies those limits, or a 1584-point square is used, and scaleToFit shrinks the size keeping
 * its aspect ratio. checkShapeLimit separately validates one dimension against zero and the 1584
 * cap.
 */
package app.layout2;

import app.core.Casts;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.PageBox;
import app.core.StringUtils2;

final class PageSizing {
   /**
    * A chart part (property 18) gives width as the first value and height as the second. Otherwise
    * an element (property 7) gives a width, and the second value is fixed at 1584.
    */
   static DoublePair computePageSize(ShapeBase shape, StyledBox box) {
      DoublePair result = new DoublePair();
      ChartPart chartPart = (ChartPart)box.getProperty(18);
      PropertyElement element = (PropertyElement)box.getProperty(7);
      double second;
      if (chartPart != null) {
         result.setFirst(chartPart.getWidth());
         second = chartPart.getHeight();
      } else {
         if (element == null) {
            // With neither a chart part nor an element, the derived size is used only when its
            // isFinite reports false; otherwise the empty pair is returned.
            DoublePair defaultSize = computeDefaultSize(shape, box);
            if (!defaultSize.isFinite()) {
               result = defaultSize;
            }

            return result;
         }

         SettingsAccessor settings = element.getSiblingView();
         if (settings.getBorder().isAbsolute()) {
            // Absolute border width minus both paddings; for example, 500 − 10 − 20 gives 470.
            result.setFirst(settings.getBorder().getValue() - settings.getLeftPadding() - settings.getRightPadding());
         } else {
            result.setFirst(element.getSiblingView().getWidth());
         }

         second = 1584.0D;
      }

      result.setSecond(second);
      return result;
   }

   private static double sumOffsetY(ShapeBase shape, PageSettings settings) {
      // Kinds 1, 4 and 6 use the top as is, 5 and 7 add the content X offset, and every other kind
      // adds the left offset.
      switch(shape.getVerticalRelativeKind()) {
      case 1:
      case 4:
      case 6:
         return shape.getTop();
      case 2:
      case 3:
      default:
         return shape.getTop() + settings.getLeftOffset();
      case 5:
      case 7:
         return shape.getTop() + settings.getContentOffsetX();
      }
   }

   private static DoublePair clampSize(ShapeBase shape, double first, double second, DoublePair fallback) {
      // Two positive sides are kept as given. Otherwise a fallback wins, and without one each
      // non-positive side takes the image size, so (0, 50) with a 100×80 image becomes (100, 50).
      if (first > 0.0D && second > 0.0D) {
         return new DoublePair(first, second);
      } else if (fallback != null) {
         return fallback;
      } else {
         PageBox fillMatrix = shape.getImageSizeOrDefault();
         if (first <= 0.0D) {
            first = fillMatrix.getWidthPoints();
         }

         if (second <= 0.0D) {
            second = fillMatrix.getHeightPoints();
         }

         return new DoublePair(first, second);
      }
   }

   private static DoublePair computeDefaultSize(ShapeBase shape, StyledBox box) {
      FieldResult field = (FieldResult)box.getProperty(2);
      if (field == null) {
         return new DoublePair();
      } else {
         PageSettings settings = field.getPageSetup();
         double offsetX = sumOffsetX(shape, settings);
         double offsetY = sumOffsetY(shape, settings);
         double remainingWidth = settings.getContentOffsetY() - offsetX;
         boolean usePage = false;
         // 2.834645669291339 points is one millimetre
         if (remainingWidth > 2.834645669291339D || settings.getLeftOffset() - offsetY > 2.834645669291339D) {
            usePage = true;
         }

         // When usePage is set, the full page width and height replace the content edges. For
         // example, content edge 500 with offset 100 leaves 400, so first becomes page width −
         // 100.
         double first = (usePage ? settings.getWidth() : settings.getContentOffsetY()) - offsetX;
         double second = (usePage ? settings.getPageHeight() : settings.getContentOffsetX()) - offsetY;
         // Each non-NaN item under key 2380 can only lower the width.
         ItemList13 items = (ItemList13)field.getSettings().get(2380);
         if (items != null) {
            for(int i = 0; i < items.size(); ++i) {
               double value = items.getItem(i).getValue();
               if (!Double.isNaN(value)) {
                  first = Math.min(first, value);
               }
            }
         }

         return new DoublePair(first, second);
      }
   }

   static double checkShapeLimit(ShapeBase shape, double value, boolean throwOnError, String what) {
      // Negative values throw or become 0. Above 1584 on a top-level shape, zero cached bounds
      // passes the value unchanged (2000 stays 2000); otherwise it throws or returns 0.75.
      if (value < 0.0D) {
         if (throwOnError) {
            throw new IllegalArgumentException(StringUtils2.format("Shape {0} cannot be less than 0.", new Object[]{what}) + "\r\nParameter name: value");
         } else {
            return 0.0D;
         }
      } else if (value > 1584.0D && shape.isTopLevel()) {
         if (shape.getCachedBounds() == 0L) {
            return value;
         } else if (throwOnError) {
            throw new IllegalArgumentException(StringUtils2.format("Shape {0} cannot be greater than {1} points.", new Object[]{what, NumberFormatHelper.formatDoubleR(1584.0D)}) + "\r\nParameter name: value");
         } else {
            return 0.75D;
         }
      } else {
         return value;
      }
   }

   private static double sumOffsetX(ShapeBase shape, PageSettings settings) {
      switch(shape.getHorizontalRelativeKind()) {
      case 1:
      case 4:
      case 6:
         return shape.getLeft();
      case 2:
      case 3:
      default:
         return shape.getLeft() + settings.getContentOffsetY();
      case 5:
      case 7:
         return shape.getLeft() + settings.getContentOffsetY();
      }
   }

   static DoublePair fitToPage(ShapeBase shape, double first, double second, DoublePair fallback, double rotation) {
      DoublePair size = clampSize(shape, first, second, fallback);
      // The original sides go in as well as the clamped size, since two positive sides skip
      // fitting.
      boolean fit = needsFit(shape, first, second, size);
      DoublePair bounds = fit ? computePageSize(shape, (StyledBox)shape.getAncestorOfType(8)) : new DoublePair(1584.0D, 1584.0D);
      return scaleToFit(size, bounds, rotation);
   }

   static DoublePair scaleToFit(DoublePair size, DoublePair bounds, double rotation) {
      // When bounds.isFinite() is true the size passes through. When size.isFinite() is true, the
      // size becomes 432×252 and is then scaled.
      if (bounds.isFinite()) {
         return size;
      } else {
         if (size.isFinite()) {
            size = new DoublePair(432.0D, 252.0D);
         } else if (size.getFirst() <= bounds.getFirst() && size.getSecond() <= bounds.getSecond()) {
            return size;
         }

         DoublePair result = new DoublePair();
         int angle = (int) MathUtil.normalizeAngle(MathUtil.roundToInt(rotation));
         double boundsSecond = bounds.getSecond();
         double boundsFirst = bounds.getFirst();
         // a quarter turn swaps the bounds
         if (angle == 90 || angle == 270) {
            boundsSecond = bounds.getFirst();
            boundsFirst = bounds.getSecond();
         }

         double firstRatio = size.getFirst() / boundsFirst;
         double secondRatio = size.getSecond() / boundsSecond;
         // The larger ratio pins its side to the bound and the other side scales with it. For
         // example, 800×400 into 600×600 gives ratios 1.33 and 0.67, so the result is 600×300.
         if (firstRatio > secondRatio) {
            result.setSecond(boundsSecond * (secondRatio / firstRatio));
            result.setFirst(boundsFirst);
         } else {
            result.setFirst(boundsFirst * (firstRatio / secondRatio));
            result.setSecond(boundsSecond);
         }

         return result;
      }
   }

   private static boolean needsFit(ShapeBase shape, double first, double second, DoublePair size) {
      boolean fit = false;
      // Positive sides never need fitting, a connector chart ancestor always does, and zero cached
      // bounds never does.
      if (first > 0.0D && second > 0.0D) {
         return false;
      } else {
         ChartPart chartPart = (ChartPart)Casts.cast(shape.getAncestorOfType(18), ChartPart.class);
         if (chartPart != null && chartPart.isConnectorShape()) {
            return true;
         } else if (shape.getCachedBounds() != 0L) {
            PropertyElement element = (PropertyElement)shape.getAncestorOfType(7);
            // Oversized shapes fit unless the table allows autofit. Inside a cell without autofit,
            // a shape fits only when it is wider than an absolute border. Outside a cell, it fits
            // only when it exceeds the default size and that size's isFinite is false.
            if (exceedsPage(size)) {
               if (element != null && element.getParentLayoutNode().getParentTable().getAllowAutoFit()) {
                  return fit;
               }
            } else {
               if (element != null) {
                  if (element.getParentLayoutNode().getParentTable().getAllowAutoFit()) {
                     return fit;
                  }

                  PreferredWidth border = element.getSiblingView().getBorder();
                  if (!border.isAbsolute() || !(size.getFirst() > border.getValue())) {
                     return fit;
                  }
               } else {
                  DoublePair defaultSize = computeDefaultSize(shape, (StyledBox)shape.getAncestorOfType(8));
                  if (!size.exceeds(defaultSize) || defaultSize.isFinite()) {
                     return fit;
                  }
               }
            }

            fit = true;
            return fit;
         } else {
            return false;
         }
      }
   }

   private static boolean exceedsPage(DoublePair size) {
      // Exactly 1584 on either side already counts as exceeding.
      return size.getFirst() >= 1584.0D || size.getSecond() >= 1584.0D;
   }
}
