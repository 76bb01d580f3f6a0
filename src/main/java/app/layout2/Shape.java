package app.layout2;

/**
 * A special character (node type 26): one control character, such as a page number, a footnote
 * reference mark or a field character, held with its run properties. Field characters derive from
 * it and report their own node types.
 */
public class Shape extends TextRunBase2 {
    private char character;

    Shape(DocumentNode2 document, char character, RunSource runProps) {
        super(document, runProps);
        this.character = character;
    }

    public char getCharacter() {
        return this.character;
    }

    @Override
    public int getNodeType() {
        return 26;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return isContinueAction(visitor.visitShape(this));
    }

    @Override
    public String getText() {
        return String.valueOf(this.character);
    }
}
