package app.layout2;

/**
 * Both the field result and the processor read the main document's last author at the moment they
 * are created.
 */
public class TextElementFactory extends FieldBase {
  static ElementProcessor2 processor = new ProcessorImpl();

  @Override
  final Evaluator createFieldHandle() {
    return new TextRunBuilder(this,
        this.getStartNode().requireMainDocument().getDocumentProps().getLastAuthor());
  }

  private static final class ProcessorImpl implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 parameters) {
      return new FontRef2(document.getDocumentProps().getLastAuthor());
    }

  }

}
