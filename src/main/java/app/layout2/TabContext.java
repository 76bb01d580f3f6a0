package app.layout2;

/**
 * An absolute position tab (w:ptab): a tab character that stops at a place given by its
 * alignment against the margins or the indents instead of by the paragraph's tab stops.
 */
public class TabContext extends Shape {
    private final int alignment;
    private final int indentMode;
    private final int leaderCode;

    /**
     * @param alignment 0 left, 1 center, 2 right
     * @param indentMode 0 when the tab is placed against the indents, otherwise against the margins
     * @param leaderCode the leader character code
     */
    TabContext(DocumentNode2 document, RunSource runProps, int alignment, int indentMode, int leaderCode) {
        super(document, '\t', runProps);
        this.alignment = alignment;
        this.indentMode = indentMode;
        this.leaderCode = leaderCode;
    }

    public int getAlignment() {
        return this.alignment;
    }

    public int getIndentMode() {
        return this.indentMode;
    }

    public int getLeaderCode() {
        return this.leaderCode;
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return isContinueAction(visitor.visitTabContext(this));
    }
}
