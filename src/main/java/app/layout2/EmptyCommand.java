/*
 * Represents a field whose value is an IntConstant holding the document's character count. The
 * static factory builds that constant from the document it is given. createFieldHandle builds it
 * from the start node's main document and wraps it in a TextRunBuilder.
 */
package app.layout2;

public class EmptyCommand extends FieldBase {

   /**
    * Field processor that creates the constant value.
    */
   static ElementProcessor2 factory = new ConstantFactory();
   private static final class ConstantFactory implements ElementProcessor2 {
      @Override public final AbstractEncoding createProcessor(
         Document doc, NameTable2 props) {
         return createConstant(doc);
      }
   }

   private static IntConstant createConstant(Document doc) {
      return new IntConstant(doc.getDocumentProps().getCharacters());
   }

   @Override final TextRunBuilder createFieldHandle() {
      IntConstant value = createConstant(this.getStartNode().requireMainDocument());
      return new TextRunBuilder(this, value);
   }

}
