package app.layout2;

// a formatter which reuses a single style sheet
final class ReadableFormatter implements Formatter2 {
    private StyleSheet styleSheet;

    ReadableFormatter() {
        styleSheet = new StyleSheet();
    }

    @Override
    public final String format(Node2 text) {
        return new TextFlowVisitor().render(text, styleSheet);
    }
}
