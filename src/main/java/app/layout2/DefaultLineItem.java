/*
 * A field that hands name lookup and evaluator creation to FieldFactory and reads its text from
 * its result object.
 */
package app.layout2;

public class DefaultLineItem extends FieldBase implements NameResolver2 {
   @Override
   @Deprecated
   public int lookupIndex(String name) {
      return FieldFactory.typeOf(name);
   }

   @Override
   final Evaluator createFieldHandle() {
      return FieldFactory.createFieldFor(this);
   }

   public String getText() {
      return this.getResultObject().getText(0, true, false);
   }
}
