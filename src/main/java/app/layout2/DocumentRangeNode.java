/*
 * A field whose formatting is the notes style of its field state.
 */
package app.layout2;

public class DocumentRangeNode extends FieldBase {
   @Override
   final FieldResult getFormatting() {
      return this.getFieldState().getNotes().getStyle(this);
   }
}
