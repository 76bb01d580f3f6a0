package app.layout2;


final class PaddingLeftProperty extends NumericProperty {
   @Override
   final void applyToNode(ValueList width, DocumentContext3 param) {
      width.getCount();
      CssValue value = width.first();
      MutableDouble valueEditor = new MutableDouble(0.0);
      boolean success = NumericProperty.readValue(value, valueEditor);
      double val = valueEditor.get();
      if (success) {
         param.setPaddingLeft(val);
      }

   }

   @Override
   final void applyToStyle(ValueList width, SettingsAccessor param) {
      width.getCount();
      CssValue value = width.first();
      MutableDouble valueEditor = new MutableDouble(0.0);
      boolean success = NumericProperty.readValue(value, valueEditor);
      double val = valueEditor.get();
      if (success) {
         param.setScaleA(val);
      }

   }

   PaddingLeftProperty() {
      super("padding-left");
   }
}
