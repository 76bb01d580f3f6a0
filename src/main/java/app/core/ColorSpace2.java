/*
 * Base for color spaces that carry a type code and a component count, where every component ranges
 * from 0 to 1. getInstance hands out one shared instance per supported id. Each instance is
 * created on the first request, under a lock on the class, so concurrent callers get the same
 * object. Subclasses supply toRgb.
 */
package app.core;

public abstract class ColorSpace2 {
   static ColorSpace2 rgbSpace;
   static ColorSpace2 grayScaleSpace;
   static ColorSpace2 cmykSpace;
   private int spaceType;
   private int componentCount;

   protected ColorSpace2(int spaceType, int componentCount) {
      this.spaceType = spaceType;
      this.componentCount = componentCount;
   }

   /**
    * Only ids 1000, 1003 and 1004 are known; any other id throws IllegalArgumentException.
    */
   public static ColorSpace2 getInstance(int id) {
      switch(id) {
      case 1000:
         synchronized(ColorSpace2.class) {
            if(rgbSpace == null) {
               rgbSpace = new EnvelopeFunction(5, 3);
            }

            return rgbSpace;
         }
      case 1003:
         synchronized(ColorSpace2.class) {
            if(grayScaleSpace == null) {
               grayScaleSpace = new EnvelopeFunction(6, 1);
            }

            return grayScaleSpace;
         }
      case 1004:
         synchronized(ColorSpace2.class) {
            if(cmykSpace == null) {
               cmykSpace = new EnvelopeFunction(5, 3, true);
            }

            return cmykSpace;
         }
      default:
         throw new IllegalArgumentException("Unknown color space");
      }
   }

   public abstract float[] toRgb(float[] components);

   public final int getComponentCount() {
      return this.componentCount;
   }

   /**
    * Valid indexes run from 0 to componentCount - 1; outside that range both bound getters throw
    * instead of returning a bound.
    */
   public final float getComponentMax(int component) {
      if(component >= 0 && component <= this.componentCount - 1) {
         return 1.0F;
      } else {
         throw new IllegalArgumentException("Component index out of range: " + component);
      }
   }

   public final float getComponentMin(int component) {
      if(component >= 0 && component <= this.componentCount - 1) {
         return 0.0F;
      } else {
         throw new IllegalArgumentException("Component index out of range: " + component);
      }
   }

   public final int getSpaceType() {
      return this.spaceType;
   }
}
