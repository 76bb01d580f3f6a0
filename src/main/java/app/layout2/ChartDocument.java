/*
 * Produces the main document's word count, read from its document properties, as an IntConstant.
 * createFieldHandle wraps that count in a TextRunBuilder for this field. The shared factory
 * returns the same constant as the processor for any document it is given.
 */
package app.layout2;

public class ChartDocument extends FieldBase {

   static ElementProcessor2 factory = new ChartDocument.DefaultFactory((byte) 0);

   private static IntConstant createDataSource(Document document) {
      return new IntConstant(document.getDocumentProps().getWords());
   }

   @Override
   final Evaluator createFieldHandle() {
      IntConstant source = createDataSource(this.getStartNode().requireMainDocument());
      return new TextRunBuilder(this, source);
   }

   private static final class DefaultFactory implements ElementProcessor2 {

      private DefaultFactory() {
      }

      /**
       * The byte argument is ignored and only delegates to the private constructor.
       */
      DefaultFactory(byte unused) {
         this();
      }

      @Override
      public final AbstractEncoding createProcessor(Document document, NameTable2 context) {
         return ChartDocument.createDataSource(document);
      }
   }
}
