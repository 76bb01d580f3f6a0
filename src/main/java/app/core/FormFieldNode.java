package app.core;

/**
 * Indexed space of palette images: one component, a palette index; the image writes it as
 * [/Indexed /DeviceRGB n palette]. A colour has no value of its own here, so colours are not set
 * in it.
 */
final class FormFieldNode extends ColorSpace {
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
      return 1;
   }

   @Override
   final String getOperator() {
      return "/Indexed";
   }

   @Override
   final String getValue(Color2 color) {
      return "";
   }
}
