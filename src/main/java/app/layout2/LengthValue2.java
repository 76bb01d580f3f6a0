/*
 * A ShapeTextProps whose getType() always reports the fixed code 14.
 */
package app.layout2;

final class LengthValue2 extends ShapeTextProps {
   @Override
   final int getType() {
      return 14;
   }
}
