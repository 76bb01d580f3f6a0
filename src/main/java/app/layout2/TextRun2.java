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

    /** The character formatting of the run (its font, size, style index, ...). */
    public CharacterProperties getFont() {
        return getHelper();
    }

    /** Same as {@link #getFont()}. */
    public CharacterProperties getStyle() {
        return getHelper();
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
     * Splits the run at index: a copy of the run holding the text before index is inserted in
     * front of it, and this run keeps the text from index on. Returns the new run.
     */
    public TextRun2 splitAt(int index) {
        TextRun2 head = (TextRun2) this.copy(false);
        head.setText(this.text.substring(0, index));
        this.text = this.text.substring(index);
        if (this.getParentNode() != null) {
            this.getParentNode().insertBefore(head, this);
        }
        return head;
    }

    /**
     * The number of characters of the text.
     */
    public int getLength() {
        return this.text.length();
    }
}
