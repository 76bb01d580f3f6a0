package app.layout2;

/**
 * A run (node type 21): a piece of text that shares one set of run properties.
 */
public class TextRun2 extends TextRunBase2 {
    private String text;

    public TextRun2(DocumentNode2 document) {
        this(document, "", new RunSource());
    }

    public TextRun2(DocumentNode2 document, String text) {
        this(document, text, new RunSource());
    }

    TextRun2(DocumentNode2 document, String text, RunSource runProps) {
        super(document, runProps);
        this.text = text == null ? "" : text;
    }

    /**
     * Whether the text is made only of characters of the private use block U+F000 to U+F0FF,
     * where symbol and dingbat fonts place their glyphs.
     */
    static boolean isSpecialText(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0xF000 || c > 0xF0FF) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getNodeType() {
        return 21;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return isContinueAction(visitor.visitTextRun(this));
    }

    @Override
    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * The number of characters of the text.
     */
    public int getLength() {
        return this.text.length();
    }
}
