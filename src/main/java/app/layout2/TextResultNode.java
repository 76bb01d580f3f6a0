package app.layout2;

public class TextResultNode extends FieldBase {
   @Override
   final NodeRange getRangeOverride() {
      FormTextField formField = this.getStartNode().parseGroup();
      // With no form text field, null is returned and no range override applies.
      if (null == formField) {
         return null;
      } else {
         Document document = this.getStartNode().requireMainDocument();
         LabelSource labelSource = new LabelSource(this);
         // The field's current text, or five en spaces for an empty text form field.
         String text = formField.getDisplayValue();
         return ReferenceBuilder.buildFormatting(text.isEmpty() ? FormTextField.blankValue : text, document, labelSource, false);
      }
   }
}
