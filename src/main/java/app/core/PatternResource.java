/*
 * A ColorSpace that supplies only the /Pattern operator; it reports zero components, and its name,
 * description and per-color value strings are empty.
 */
package app.core;

final class PatternResource extends ColorSpace {
   @Override
   final String getName() {
      return "";
   }

   @Override
   final String getDescription() {
      return "";
   }

   @Override
   final int getComponents() {
      return 0;
   }

   @Override
   final String getOperator() {
      return "/Pattern";
   }

   @Override
   final String getValue(Color2 color) {
      return "";
   }
}
