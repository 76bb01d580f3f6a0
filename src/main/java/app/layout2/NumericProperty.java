/*
 * Describes a length-valued attribute whose default is the zero length, and reads such values into
 * doubles. readValue converts one CSS value and reports whether a length came out, and readDouble
 * applies it to a list that holds exactly one value.
 */
package app.layout2;

import app.core.MathUtil;

abstract class NumericProperty extends AttributeBase {
   protected NumericProperty(String name) {
      super(name, false, CssValue.ZERO_LENGTH, MatcherFactory.allOf(MatcherFactory.ANY_LENGTH, MatcherFactory.LOOSE_HEAVY));
   }

   /**
    * A list with zero values or with two or more values gives 0.0 without reading anything.
    */
   static double readDouble(ValueList part) {
      int count = part.getCount();
      double result = 0.0D;
      if(count == 1) {
         MutableDouble holder = new MutableDouble(0.0D);
         readValue(part.first(), holder);
         result = holder.getValue();
      }

      return result;
   }

   protected static boolean readValue(CssValue value, MutableDouble holder) {
      double length = CssConverter.getLength(value);
      // If getLength yields -Double.MAX_VALUE, the holder gets 0.0 and the method returns false.
      if(MathUtil.isEqual(length, -1.7976931348623157E308D)) {
         holder.setValue(0.0D);
         return false;
      } else {
         holder.setValue(length);
         return true;
      }
   }
}
