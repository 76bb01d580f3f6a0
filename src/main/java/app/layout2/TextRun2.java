package app.layout2;

/**
 * A run (node type 21): a piece of text that shares one set of run properties.
 */
public class TextRun2 extends TextRunBase2 {
    /**
     * The run property keys that shape the glyph outlines of a right-to-left run (key 265 set):
     * complex script bold (250), italic (260), font (270) and size (350), with 265 itself.
     */
    static final int[] FLAGGED = {250, 260, 265, 270, 350};

    /**
     * The run property keys that shape the glyph outlines of a left-to-right run: bold (60),
     * italic (70), size (190), the ASCII, east Asian and high ANSI fonts (230, 235, 240) and 265.
     */
    static final int[] PLAIN = {60, 70, 190, 230, 235, 240, 265};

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
     * Splits the run at index the other way round from {@link #splitAt(int)}: this run keeps the
     * text before index, and a copy holding the text from index on is inserted after it. Returns
     * the new run.
     */
    public TextRun2 trimAt(int index) {
        TextRun2 tail = (TextRun2) this.copy(false);
        tail.setText(this.text.substring(index));
        this.text = this.text.substring(0, index);
        if (this.getParentNode() != null) {
            this.getParentNode().insertAfter(tail, this);
        }
        return tail;
    }

    /** Makes the run begin at index: the text before it is split off into a run in front. */
    public void setStartIndex(int index) {
        if (index > 0) {
            splitAt(index);
        }
    }

    /** Makes the run end at index: the text from index on is split off into a run after it. */
    public void setEndIndex(int index) {
        if (index < this.text.length()) {
            trimAt(index);
        }
    }

    /** Whether the run is hidden text (w:vanish, key 130). */
    public boolean isHidden() {
        return getHelper().isOutlineFlag();
    }

    /**
     * Whether a break held by this run ends the element that holds it: the run is the last child
     * of a parent other than a paragraph (type 8), so the break belongs to the enclosing line.
     */
    public boolean isOuterBreak() {
        Node2 parent = this.getParentNode();
        return parent != null && parent.getNodeType() != 8 && this.getNextSibling() == null;
    }

    /**
     * The number of characters of the text.
     */
    public int getLength() {
        return this.text.length();
    }
}
