package app.layout2;

final class DocumentWriteTask extends Evaluator {
    private ChartPart content;

    DocumentWriteTask(FieldBase writer, ChartPart content) {
        super(writer);
        this.content = content;
    }

    @Override
    final void execute() {
        // The update is finished even if applying settings or inserting throws. With null content,
        // only the settings are applied.
        app.core.Finishable finishable = getDocument().getState().beginUpdate();
        try {
            DocumentBuilder builder = new DocumentBuilder(getField());
            builder.applySettings(getDocument().getSettings());
            ChartPart part = this.content;
            if (part != null) builder.insert(part);
        } finally {
            finishable.finish();
        }
    }
}
