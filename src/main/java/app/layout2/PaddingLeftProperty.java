/*
 * Applies the padding-left property. Both visitors read the first value of the list as a number
 * and apply it only if parsing succeeds: one sets the left padding of a section context, the other
 * that of a text settings accessor.
 */
package app.layout2;


final class PaddingLeftProperty extends NumericProperty {
   @Override
   final void visitSection(ValueList width, DocumentContext3 param) {
      width.getCount();
      CssValue value = width.first();
      MutableDouble valueEditor = new MutableDouble(0.0);
      boolean success = NumericProperty.readValue(value, valueEditor);
      double val = valueEditor.get();
      // When parsing fails the target keeps its previous padding and is not set to the 0.0 the
      // holder starts with.
      if (success) {
         param.setPaddingLeft(val);
      }

   }

   @Override
   final void visitText(ValueList width, SettingsAccessor param) {
      width.getCount();
      CssValue value = width.first();
      MutableDouble valueEditor = new MutableDouble(0.0);
      boolean success = NumericProperty.readValue(value, valueEditor);
      double val = valueEditor.get();
      if (success) {
         param.setLeftPadding(val);
      }

   }

   PaddingLeftProperty() {
      super("padding-left");
   }
}
