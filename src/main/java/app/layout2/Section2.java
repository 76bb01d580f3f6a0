package app.layout2;

/**
 * A structured document tag (content control, node type 28). Its level tells where it stands and
 * what it may hold: 1 inline content inside a paragraph, 2 block content (paragraphs and
 * tables), 3 table rows, 4 table cells; 0 while unknown. The control type tells what kind of
 * control it is (plain text, rich text, picture, date, drop-down list and so on).
 */
public class Section2 extends ContentNode4<Node2> {
    private int level;
    private int controlType;
    private String tag = "";
    private boolean contentsLocked;
    private boolean sdtLocked;
    private CopyableBase control;

    Section2(DocumentNode2 document, int level) {
        super(document);
        this.level = level;
    }

    @Override
    public int getNodeType() {
        return 28;
    }

    /**
     * Inline tags take inline content, block tags paragraphs, tables and block tags, row tags
     * rows and cell tags cells; a tag of unknown level takes anything but whole sections.
     */
    @Override
    final boolean canInsertChild(Node2 node) {
        switch (this.level) {
            case 1:
                return NodeUtils2.isInlineContent(node);
            case 2:
                return node.getNodeType() == 8 || node.getNodeType() == 5 || node.getNodeType() == 28
                        || node.getNodeType() == 33 || node.getNodeType() == 34 || node.getNodeType() == 9
                        || node.getNodeType() == 10;
            case 3:
                return node.getNodeType() == 6 || node.getNodeType() == 28;
            case 4:
                return node.getNodeType() == 7;
            default:
                return node.getNodeType() != 2 && node.getNodeType() != 1;
        }
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitStructuredDocumentTag(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitStructuredDocumentTagEnd(this);
    }

    /**
     * The markup level: 0 unknown, 1 inline, 2 block, 3 row, 4 cell.
     */
    public int getSectionType() {
        return this.level;
    }

    public int getControlType() {
        return this.controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag == null ? "" : tag;
    }

    /**
     * Whether the contents of the control cannot be edited.
     */
    public boolean isContentsLocked() {
        return this.contentsLocked;
    }

    public void setContentsLocked(boolean contentsLocked) {
        this.contentsLocked = contentsLocked;
    }

    /**
     * Whether the control itself cannot be deleted.
     */
    public boolean isSdtLocked() {
        return this.sdtLocked;
    }

    public void setSdtLocked(boolean sdtLocked) {
        this.sdtLocked = sdtLocked;
    }

    /**
     * The settings of the control kind (list items, date format, check box symbols and so on);
     * null when none were read.
     */
    CopyableBase getControl() {
        return this.control;
    }

    void setControl(CopyableBase control) {
        this.control = control;
    }
}
