/*
 * A field that shows the document's subject. A non-null first argument is written to the subject
 * before it is read, so evaluating the field can change the document's properties.
 */
package app.layout2;

public class TextElement3 extends FieldBase {
    /**
     * The shared factory builds the same text wrapped as a FontRef2 value, with the same side
     * effect on the subject.
     */
    static ElementProcessor2 factory = new DefaultElementFactory();

    @Override
    final Evaluator createFieldHandle() {
        return new TextRunBuilder(this, buildText(this.getStartNode().requireMainDocument(), this.getResultObject()));
    }

    private static String buildText(Document document, NameTable2 args) {
        columnMode builder = document.getDocumentProps();
        String argument = args.nameAt(0);
        // A missing first argument leaves the document's subject in place.
        if (argument != null) {
            builder.setSubject(argument);
        }

        return builder.getSubject();
    }

    private static final class DefaultElementFactory implements ElementProcessor2 {
        private DefaultElementFactory() {
        }

        @Override
        public final AbstractEncoding createProcessor(Document document, NameTable2 args) {
            return new FontRef2(buildText(document, args));
        }
    }
}
