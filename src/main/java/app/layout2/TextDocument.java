/*
 * Takes the field's range from section 1 of its result object, as converted by ExpressionRewriter.
 */
package app.layout2;

public class TextDocument extends FieldBase {

   @Override
   final NodeRange getRangeOverride() {
      return ExpressionRewriter.convert(this.getResultObject().getSection(1));
   }
}
