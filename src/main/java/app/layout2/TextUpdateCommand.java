package app.layout2;

final class TextUpdateCommand extends Evaluator {
    private String text;

    TextUpdateCommand(FieldBase base, String text) {
        super(base);
        this.text = text;

    }

    @Override
    final void execute() {
        // The update scope is always ended, even if the write throws.
        var finishable = super.getField().getStartNode().requireMainDocument().beginUpdate();
        try {
            var builder = new DocumentBuilder(getDocument());
            builder.moveCursorToNode(super.getField().getStartNode());
            // Insert mode makes the text go in at the field start rather than replace it.
            builder.setInsertMode(true);
            builder.insertText(this.text);
        } finally {
            finishable.end();
        }
    }
}
