/*
 * Describes the four-component CMYK device color space, naming it with the /DeviceCMYK operator
 * and formatting each color value through PdfWriter.toColorValue.
 */
package app.core;

final class CmykColorSpace extends ColorSpace {
   @Override
   final String getDescription() {
      return "K";
   }

   @Override
   final int getComponents() {
      return 4;
   }

   @Override
   final String getName() {
      return "k";
   }

   @Override
   final String getOperator() {
      return "/DeviceCMYK";
   }

   @Override
   final String getValue(Color2 color) {
      return PdfWriter.toColorValue(color);
   }
}
