/*
 * Resolves author text for a field and writes it back into the document properties. The first
 * positional name wins; otherwise a non-empty author is kept; otherwise the table helper's title
 * is used. createFieldHandle and the factory both resolve and write back, so evaluating the field
 * changes the document's author as a side effect.
 */
package app.layout2;

import app.core.StringUtils3;

public class TextRequest extends FieldBase {
  static ElementProcessor2 factory = new TextRequest.Factory((byte) 0);

  private static void applyText(Document document, String text) {
    document.getDocumentProps().setAuthor(text);
  }

  private static String resolveText(Document document, NameTable2 names) {
    String text = names.nameAt(0);
    if (text != null) {
      return text;
    } else {
      columnMode props = document.getDocumentProps();
      if (StringUtils3.isNotEmpty(props.getAuthor())) {
        return props.getAuthor();
      } else {
        return document.getTableHelper().getTitle();
      }
    }
  }

  private static String resolveAndApply(Document document, NameTable2 names) {
    String text = resolveText(document, names);
    // A null result leaves the author untouched. E.g. with no argument, an empty author and the
    // title "Report", the author becomes "Report".
    if (text != null) {
      applyText(document, text);
    }

    return text;
  }

  @Override
  final Evaluator createFieldHandle() {
    String text = resolveAndApply(this.getStartNode().requireMainDocument(), this.getResultObject());
    return new TextRunBuilder(this, text);
  }

  private static final class Factory implements ElementProcessor2 {
    @Override
    public final AbstractEncoding createProcessor(Document document, NameTable2 names) {
      return new FontRef2(TextRequest.resolveAndApply(document, names));
    }

    private Factory() {
    }

    Factory(byte unused) {
      this();
    }
  }
}
