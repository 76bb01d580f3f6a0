package app.layout2;

public class TextElement4 extends FieldBase {
  static ElementProcessor2 FACTORY = new FactoryImpl();

  /**
   * Stores the first name from the table, when it is not null, as the document's comments
   * and returns the comments.
   */
  private static String buildText(Document document, NameTable2 names) {
    columnMode props = document.getDocumentProps();
    String name = names.nameAt(0);

    if (name != null) {
      props.setComments(name);
    }

    return props.getComments();
  }

  @Override
  final Evaluator createFieldHandle() {
    Document document = getStartNode().requireMainDocument();
    return new TextRunBuilder(this, buildText(document, getResultObject()));
  }

  /**
   * Produces a FontRef2 holding the same text that createFieldHandle passes to TextRunBuilder.
   */
  private static final class FactoryImpl implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
      String result = buildText(document, names);
      return new FontRef2(result);
    }
  }

}
