package app.layout2;

// a formatter which reuses a single style sheet
final class ReadableFormatter implements Formatter2 {
    private TextSaveOptions styleSheet;

    ReadableFormatter() {
        styleSheet = new TextSaveOptions();
    }

    @Override
    public final String format(Node2 text) {
        return new TextFlowVisitor().render(text, styleSheet);
    }
}
