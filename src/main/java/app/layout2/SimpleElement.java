/*
 * Its factory builds a processor that holds the document's page count as an integer constant at
 * creation time.
 */
package app.layout2;

public class SimpleElement extends FieldBase {
  static ElementProcessor2 FACTORY = new Factory();

  private static final class Factory implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
      int numberOfPages = document.getPageCount();
      return new IntConstant(numberOfPages);
    }
  }

}
