/*
 * Represents an image dimension as a scale plus a unit index and applies it to an original size.
 * parse turns a number string and a unit string into an instance, or returns null when either
 * cannot be read; resolveDimension then either returns the scale as an absolute size or takes it
 * as a percentage of the original. A negative scale marks an unset value, and isValid lets
 * resolveDimension fall back to the original unchanged in that case.
 */
package app.layout2;

import app.layout2.NumberFormatHelper;
import app.core.StringIndexMap;
import app.core.StringUtils3;

public class IndexUtils implements Cloneable {
   private static StringIndexMap unitMap = createUnitMap();
   private double scale;
   private int unit = 0;

   IndexUtils() {
      // -1 makes a freshly built instance fail isValid until parse or setScale gives it a
      // non-negative scale.
      this.setScale(-1.0D);
   }

   static boolean isValid(IndexUtils dim) {
      return dim != null && dim.getScale() >= 0.0D;
   }

   // Unit 0 is an absolute value, unit 1 a percentage.
   private static StringIndexMap createUnitMap() {
      StringIndexMap map = new StringIndexMap();
      map.put("", 0);
      map.put("%", 1);
      return map;
   }

   static IndexUtils parse(String scale, String unit) {
      double value = NumberFormatHelper.parseDoubleValue(scale);
      if(Double.isNaN(value)) {
         return null;
      } else {
         int unitIndex = 0;
         if(StringUtils3.isNotEmpty(unit)) {
            unitIndex = unitMap.get(unit);
            if(StringIndexMap.isMissing(unitIndex)) {
               return null;
            }
         }

         IndexUtils dim = new IndexUtils();
         dim.setScale(value);
         dim.unit = unitIndex;
         return dim;
      }
   }

   static double resolveDimension(IndexUtils dim, double original) {
      if(!isValid(dim)) {
         return original;
      } else {
         switch(dim.unit) {
         case 0:
            return dim.getScale();
         case 1:
            // For original 200 and scale 50 this gives 200 * 50 / 100 = 100.
            return original * dim.getScale() / 100.0D;
         default:
            throw new IllegalStateException("Undefined MergeFieldImageDimensionUnit has been encountered.");
         }
      }
   }

   /** The unit of the scale: 0 an absolute size in points, 1 a percentage of the image's own size. */
   final int getUnit() {
      return this.unit;
   }

   public double getScale() {
      return this.scale;
   }

   protected Object cloneValue() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   public void setScale(double scale) {
      this.scale = scale;
   }

   final IndexUtils copy() {
      return (IndexUtils)this.cloneValue();
   }
}
