package app.layout2;

/**
 * What updating a field does to the document once its result is known: inserting text, a picture
 * or a document at the field. Each field kind returns its own action from createFieldHandle, and
 * execute carries it out.
 */
abstract class Evaluator {
    private final FieldBase field;

    Evaluator(FieldBase field) {
        this.field = field;
    }

    abstract void execute();

    final FieldBase getField() {
        return this.field;
    }

    /**
     * The document the field belongs to.
     */
    final Document getDocument() {
        return (Document) this.field.getStartNode().getDocument();
    }
}
