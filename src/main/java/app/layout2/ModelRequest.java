/*
 * Evaluates to the page count kept in the document properties. createFieldHandle wraps the count
 * in a TextRunBuilder for this field. The shared factory returns the same kind of constant as a
 * processor and ignores the name table.
 */
package app.layout2;

public class ModelRequest extends FieldBase {
  /**
   * Built through the byte constructor, which only forwards to the private one.
   */
  static ElementProcessor2 factory = new ModelRequest.Factory((byte) 0);

  private static IntConstant buildModel(Document document) {
    columnMode props = document.getDocumentProps();
    // Field type 25 (NUMPAGES as an INFO field): the page count the document properties keep.
    int value = props.getPages();
    return new IntConstant(value);
  }

  @Override
  final Evaluator createFieldHandle() {
    Document doc = (Document) this.getStartNode().getOwnerDocument();
    IntConstant model = buildModel(doc);
    return new TextRunBuilder(this, model);
  }

  private static final class Factory implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
      return ModelRequest.buildModel(document);
    }

    private Factory() {
    }

    Factory(byte unused) {
      this();
    }
  }
}
