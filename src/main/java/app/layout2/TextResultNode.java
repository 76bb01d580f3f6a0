package app.layout2;

public class TextResultNode extends FieldBase {
   @Override
   final NodeRange getRangeOverride() {
      FormTextField formField = this.getFieldStart().getFormTextField();
      // With no form text field, null is returned and no range override applies.
      if (null == formField) {
         return null;
      } else {
         Document document = this.getFieldStart().getDocument();
         LabelSource labelSource = new LabelSource(this);
         return RangeBuilder.build(formField.getContent(), document, labelSource, false);
      }
   }
}
