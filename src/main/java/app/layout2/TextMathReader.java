package app.layout2;

/**
 * Reads the math of a DrawingML text run (a14:m, holding an OMML m:oMathPara or m:oMath) as a
 * plain text run: the texts of its m:t elements, joined in document order. The math structure
 * (fractions, scripts, ...) is not kept.
 */
final class TextMathReader {
    private TextMathReader() {
    }

    /** Reads the current element whole and returns a run with the text of its math. */
    static TextPart read(AbstractBodyBuilder builder) {
        ElementReader reader = builder.getReader();
        StringBuilder text = new StringBuilder();
        collectText(reader, reader.getLocalName(), text);
        TextPart part = new TextPart();
        part.setText(text.toString());
        return part;
    }

    private static void collectText(ElementReader reader, String element, StringBuilder text) {
        while (reader.moveToNextChild(element)) {
            String name = reader.getLocalName();
            if ("t".equals(name)) {
                text.append(reader.readElementText());
            } else {
                collectText(reader, name, text);
            }
        }
    }
}
