/*
 * Inserts the held chart part at the field's paragraph through a builder reset to default
 * settings; the owner's handle is finished in the finally block even when insertion throws, and
 * null content inserts nothing.
 */
package app.layout2;

final class DocumentWriteTask extends Evaluator {
    private ChartPart content;

    DocumentWriteTask(FieldBase writer, ChartPart content) {
        super(writer);
        this.content = content;
    }

    @Override
    final void execute() {
        app.core.Finishable finishable = getField().getOwner2().getHandle();
        try {
            // The builder stands at the field's paragraph, as for the other field results.
            DocumentBuilder builder = new DocumentBuilder(getDocument());
            builder.moveCursorToNode(getField().getParagraph());
            builder.applySettingsToDefault();
            ChartPart part = this.content;
            if (part != null) builder.insertNode(part);
        } finally {
            finishable.finish();
        }
    }
}
