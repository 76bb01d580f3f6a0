package app.layout2;

/**
 * An Office Math object (node type 35): an equation, or one part of it such as a fraction, its
 * numerator or a bracket. Its math properties say which kind of object it is (getKind), and it
 * holds inline content: runs and nested math objects.
 */
public class MathElement extends ContentNode4<Node2> {
    private PropertyDefaults mathProps;
    private RunSource runProps;
    /** The encoding the math's WordML bytes are given in (DocumentSerializer); null for the default. */
    private app.core.TextEncoding charset;
    /** Set once the builder that made this math tree has finished it (finishBuild). */
    private boolean built;

    MathElement(DocumentNode2 document, PropertyDefaults mathProps) {
        this(document, mathProps, new RunSource());
    }

    MathElement(DocumentNode2 document, PropertyDefaults mathProps, RunSource runProps) {
        super(document);
        this.mathProps = mathProps;
        this.runProps = runProps;
    }

    @Override
    public int getNodeType() {
        return 35;
    }

    @Override
    final boolean canInsertChild(Node2 node) {
        return NodeUtils2.isInlineContent(node);
    }

    @Override
    public boolean accept(NodeVisitor9 visitor) {
        return this.acceptChildren(visitor);
    }

    @Override
    final int visitStart(NodeVisitor9 visitor) {
        return visitor.visitMathElementBefore(this);
    }

    @Override
    final int visitEnd(NodeVisitor9 visitor) {
        return visitor.visitMathElementAfter(this);
    }

    /**
     * The math properties; their kind tells which math object this is.
     */
    final PropertyDefaults getMathProperties() {
        return this.mathProps;
    }

    /**
     * Which math object this is, as its math properties report it; 0 is the equation itself.
     */
    final int getKind() {
        return this.mathProps.getKind();
    }

    final void setMathProperties(PropertyDefaults mathProps) {
        this.mathProps = mathProps;
    }

    /**
     * The run properties of the object's control character.
     */
    final RunSource getRunProperties() {
        return this.runProps;
    }

    final void setRunProperties(RunSource runProps) {
        this.runProps = runProps;
    }

    /**
     * The encoding the math's WordML bytes are transcoded from when the math is stored as an
     * object (DocumentSerializer.renderToBytes); null when none was set, and the caller then takes
     * code page 1251.
     */
    final app.core.TextEncoding getCharset() {
        return this.charset;
    }

    final void setCharset(app.core.TextEncoding charset) {
        this.charset = charset;
    }

    /**
     * Marks the math tree as complete: called by a builder (EquationField) once the tree is built
     * and before its content is appended.
     */
    final void finishBuild() {
        this.built = true;
    }

    /**
     * The outermost math object this one stands in; itself when its parent is no math object.
     */
    final MathElement getMathRoot() {
        MathElement root = this;
        while (root.getParentNode() instanceof MathElement) {
            root = (MathElement) root.getParentNode();
        }
        return root;
    }

    /**
     * Whether this is an outermost math object rather than a part nested in another one.
     */
    final boolean isTopLevel() {
        return !(this.getParentNode() instanceof MathElement);
    }

    /**
     * Whether this math object stands in running text: its outermost math object is no math
     * paragraph (m:oMathPara, the kind 1 LevelSetting) of its own.
     */
    final boolean isInline() {
        return this.getMathRoot().getKind() != 1;
    }

    /**
     * Whether this math object holds nothing but runs (node type 21) that carry the same run
     * properties as plain, a fresh run of the document: plain text without formatting.
     */
    final boolean isTextOnly(TextRun2 plain) {
        for (Node2 child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() != 21 || !((TextRun2) child).getRunProps().equalsSet(plain.getRunProps())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the control character is marked as inserted (w:ins) by a tracked change.
     */
    final boolean isInsertRevision() {
        return this.runProps.hasInsertion();
    }

    /**
     * Whether the control character is marked as deleted (w:del) by a tracked change.
     */
    /**
     * Whether the object's text is normal text rather than math (m:nor in its math run
     * properties, which the run properties carry as the strike flag).
     */
    final boolean isNormalText() {
        return this.runProps.isStrikeFlag();
    }

    /**
     * Whether the object's operators are literal: no automatic operator spacing or breaking (m:lit
     * in its math run properties, which the run properties carry as the bold flag).
     */
    final boolean isLiteral() {
        return this.runProps.isBoldFlag();
    }

    final boolean isDeleteRevision() {
        return this.runProps.hasDeletion();
    }

    /** The math properties of the object, for the kinds whose layout reads them as options. */
    final PropertyDefaults getCharOptions() {
        return this.mathProps;
    }

    /** Makes node the only content of this math object. */
    final void setContent(Node2 node) {
        removeAllChildren();
        appendChild(node);
    }

    /**
     * The justification of a math paragraph (m:oMathPara's m:jc, see StyleValue.getAlignment);
     * other math objects report the default.
     */
    final int getAlignment() {
        return (this.mathProps instanceof LevelSetting ? (LevelSetting) this.mathProps : new LevelSetting()).getLevel();
    }

    /** Adds the node as this element's last child; same as appendChild. */
    final void addChild(Node2 child) {
        this.appendChild(child);
    }
}
