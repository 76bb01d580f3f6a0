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
        var finishable = super.getField().getOwner2().getHandle();
        try {
            // The builder stands in the field result (before the field end), as for the other
            // field results.
            var builder = ShapeTextHelper.createRunState(super.getField());
            builder.insertText(this.text);
        } finally {
            finishable.finish();
        }
    }
}
