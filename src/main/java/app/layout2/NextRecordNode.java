/*
 * A field node whose handle always shows the fixed label «Next Record».
 */
package app.layout2;

public class NextRecordNode extends FieldBase {
   @Override
   final Evaluator createFieldHandle() {
      return ItemFactory.fromItem(this, "«Next Record»");
   }
}
