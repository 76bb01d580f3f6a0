/*
 * Field type whose result and processor output are both an IntConstant holding the main document's
 * revision number, built by the shared buildConstant helper.
 */
package app.layout2;

public class ValueFactory extends FieldBase {
  static ElementProcessor2 processor = new ProcessorImpl();

  private static IntConstant buildConstant(Document m) {
    return new IntConstant(m.getDocumentProps().getRevision());
  }

  @Override
  final Evaluator createFieldHandle() {
    IntConstant constant = buildConstant(this.getStartNode().requireMainDocument());
    return new TextRunBuilder(this, constant);
  }

  private static final class ProcessorImpl implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
      return buildConstant(document);
    }

  }

}
