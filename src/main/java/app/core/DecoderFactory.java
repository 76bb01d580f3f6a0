/*
 * Chooses which SegmentBuilder splits a PathElement into drawn parts, from the element's state and
 * the options.
 */
package app.core;

public final class DecoderFactory {
   /**
    * True only for a state whose composite mode isn't 1, whose width FixedMath accepts, and whose
    * join and cap are not both 2.
    */
   private static boolean needsSpecialDecoder(PathElement element) {
      if(element.getState() != null && element.getState().getCompositeMode() != 1) {
         if(!FixedMath.isValid(element.getState().getWidth())) {
            return false;
         } else {
            return element.getState().getJoin() != 2 || element.getState().getCap() != 2;
         }
      } else {
         return false;
      }
   }

   /** The element split into its drawn parts: create(element, options).split(). */
   public static java.util.ArrayList<PathElement> decode(PathElement element, PointOptions options) {
      return create(element, options).split();
   }

   public static SegmentBuilder create(PathElement element, PointOptions options) {
      // Options are read only when a state exists, so with no state they may be null. Plain
      // options give FilteredPointList, the special case LayoutCollector, join 0 FilteredPointList
      // and any other join ShapeGroupCollector.
      if(element.getState() != null && !options.isPlain()) {
         if(needsSpecialDecoder(element)) {
            return new LayoutCollector(element, options);
         } else {
            return element.getState().getJoin() != 0?new ShapeGroupCollector(element, options):new FilteredPointList(element, options);
         }
      } else {
         return new FilteredPointList(element, options);
      }
   }
}
