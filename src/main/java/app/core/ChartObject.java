package app.core;

/**
 * One-component space written as /DeviceGray (operators g and G); a colour's value is its
 * luminance from 0 to 1.
 */
final class ChartObject extends ColorSpace {
   @Override
   final String getName() {
      return "g";
   }

   @Override
   final String getDescription() {
      return "G";
   }

   @Override
   final int getComponents() {
      return 1;
   }

   @Override
   final String getOperator() {
      return "/DeviceGray";
   }

   @Override
   final String getValue(Color2 color) {
      double level = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255.0;
      return PdfWriter.formatNumber(Math.min(1.0, level));
   }
}
