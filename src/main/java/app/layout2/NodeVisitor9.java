/*
 * A base for node visitors in which every visit hook returns 0 by default, so a subclass overrides
 * only the node types it handles. Most node types get a Before and an After hook. A depth counter,
 * changed only through the final enter and leave methods, answers isNested, and shouldVisit
 * defaults to true.
 */
package app.layout2;

public abstract class NodeVisitor9
{
    /**
     * Counts enter calls not yet matched by leave; the constructor starts it at 0.
     */
    private int depth;
    
    protected NodeVisitor9() {
        this.depth = 0;
    }
    
    /**
     * Four hooks take Section2: visitChartBefore, visitChartAfter, visitStructuredDocumentTag and
     * visitStructuredDocumentTagEnd. Overriding one leaves the other three at their default.
     */
    public int visitChartBefore(final Section2 node) {
        return 0;
    }
    
    /**
     * Called when a field run is entered.
     */
    public int visitFieldNodeBefore(final FieldNode node) {
        return 0;
    }
    
    /**
     * Called when a field run is left.
     */
    public int visitFieldNodeAfter(final FieldNode node) {
        return 0;
    }
    
    /**
     * Called for the start of a moved-from range (node type 13).
     */
    public int visitTextNode(final TextNode2 node) {
        return 0;
    }
    
    /**
     * Called for the end of a moved-from range (node type 14).
     */
    public int visitFloatingShape(final FloatingShapeNode node) {
        return 0;
    }
    
    /**
     * Called for the end of a moved-to range (node type 16).
     */
    public int visitTextBoxEnd(final TextBoxEnd node) {
        return 0;
    }
    
    /**
     * LevelNode, ListVisitor and ListItem get a Before hook with no After counterpart, as does
     * FlaggedShape.
     */
    public int visitLevelNodeBefore(final LevelNode node) {
        return 0;
    }
    
    public int visitListVisitorBefore(final ListVisitor node) {
        return 0;
    }
    
    public int visitChartAfter(final Section2 node) {
        return 0;
    }
    
    public int visitListItemBefore(final ListItem node) {
        return 0;
    }
    
    public int visitDocumentContextBefore(final DocumentContext3 node) {
        return 0;
    }
    
    /**
     * True between an enter and its matching leave, including nested enters; after two enters and
     * one leave it is still true.
     */
    final boolean isNested() {
        return this.depth > 0;
    }
    
    public int visitDocumentContextAfter(final DocumentContext3 node) {
        return 0;
    }
    
    final void enter() {
        ++this.depth;
    }
    
    /**
     * Package-private, like the other NamedEntry and BoundedNode hooks and shouldVisit, so only
     * subclasses in this package can override them.
     */
    int visitNamedEntryBefore(final NamedEntry node) {
        return 0;
    }
    
    final void leave() {
        // Extra leave calls at depth 0 are ignored, so the counter never goes negative and a later
        // enter makes isNested true again at once.
        if (this.depth > 0) {
            --this.depth;
        }
    }
    
    int visitBoundedNodeBefore(final BoundedNode node) {
        return 0;
    }
    
    /**
     * TabContext is passed where a Shape is expected, so it is a Shape subtype. A subclass that
     * overrides only visitShape therefore also handles TabContext nodes and returns whatever
     * visitShape returns.
     */
    public int visitTabContext(final TabContext node) {
        return this.visitShape(node);
    }
    
    int visitNamedEntryAfter(final NamedEntry node) {
        return 0;
    }
    
    public int visitHeaderFooterBuilderBefore(final HeaderFooterBuilder node) {
        return 0;
    }
    
    int visitBoundedNodeAfter(final BoundedNode node) {
        return 0;
    }
    
    public int visitHeaderFooterBuilderAfter(final HeaderFooterBuilder node) {
        return 0;
    }
    
    /**
     * The default accepts; a subclass in this package can override it to return false.
     */
    boolean shouldVisit() {
        return true;
    }
    
    public int visitNamedOption(final NamedOption2 node) {
        return 0;
    }
    
    public int visitBookmarkField(final BookmarkField node) {
        return 0;
    }
    
    public int visitHeaderFooterBefore(final HeaderFooter node) {
        return 0;
    }
    
    public int visitHeaderFooterAfter(final HeaderFooter node) {
        return 0;
    }
    
    public int visitPropertyElementBefore(final PropertyElement node) {
        return 0;
    }
    
    public int visitPropertyElementAfter(final PropertyElement node) {
        return 0;
    }
    
    public int visitCommentBefore(final Comment node) {
        return 0;
    }
    
    public int visitSection(final Section node) {
        return 0;
    }
    
    public int visitTextGroup(final TextGroup node) {
        return 0;
    }

    public int visitSubDocument(final SubDocumentNode node) {
        return 0;
    }
    
    public int visitCommentAfter(final Comment node) {
        return 0;
    }
    
    public int visitDocumentBefore(final Document node) {
        return 0;
    }
    
    public int visitDocumentAfter(final Document node) {
        return 0;
    }
    
    public int visitDocumentStyle(final DocumentStyle node) {
        return 0;
    }
    
    public int visitTextSpan(final TextSpan2 node) {
        return 0;
    }
    
    /**
     * NodeFactory3 builds a FlaggedShape as a field's end node, a GroupNode2 (visitGroupNode) as
     * its start marker and an ElementNode2 (visitElementNode) as its separator.
     */
    public int visitFlaggedShapeBefore(final FlaggedShape node) {
        return 0;
    }
    
    public int visitElementNode(final ElementNode2 node) {
        return 0;
    }
    
    public int visitGroupNode(final GroupNode2 node) {
        return 0;
    }
    
    public int visitFootnoteBefore(final Footnote node) {
        return 0;
    }
    
    public int visitFootnoteAfter(final Footnote node) {
        return 0;
    }
    
    public int visitFormTextField(final FormTextField node) {
        return 0;
    }
    
    public int visitNodeListBefore(final NodeList2 node) {
        return 0;
    }
    
    public int visitNodeListAfter(final NodeList2 node) {
        return 0;
    }
    
    public int visitGroupShapeBefore(final GroupShape node) {
        return 0;
    }
    
    public int visitGroupShapeAfter(final GroupShape node) {
        return 0;
    }
    
    public int visitContentBlockBefore(final ContentBlock node) {
        return 0;
    }
    
    public int visitContentBlockAfter(final ContentBlock node) {
        return 0;
    }
    
    public int visitMathElementBefore(final MathElement node) {
        return 0;
    }
    
    public int visitMathElementAfter(final MathElement node) {
        return 0;
    }
    
    public int visitStyledBoxBefore(final StyledBox node) {
        return 0;
    }
    
    public int visitStyledBoxAfter(final StyledBox node) {
        return 0;
    }
    
    public int visitLayoutNodeBefore(final LayoutNode node) {
        return 0;
    }
    
    public int visitLayoutNodeAfter(final LayoutNode node) {
        return 0;
    }
    
    /**
     * NodeFactory3 inserts field code and result text as TextRun2 nodes, the type this hook takes.
     */
    public int visitTextRun(final TextRun2 node) {
        return 0;
    }
    
    public int visitFieldResultBefore(final FieldResult node) {
        return 0;
    }
    
    public int visitFieldResultAfter(final FieldResult node) {
        return 0;
    }
    
    public int visitChartPartBefore(final ChartPart node) {
        return 0;
    }
    
    public int visitChartPartAfter(final ChartPart node) {
        return 0;
    }
    
    public int visitXmlElementBefore(final XmlElement node) {
        return 0;
    }
    
    public int visitXmlElementAfter(final XmlElement node) {
        return 0;
    }
    
    /**
     * Overriding this also changes the default of visitTabContext.
     */
    public int visitShape(final Shape node) {
        return 0;
    }

    /**
     * Called before the content of a structured document tag is visited.
     */
    public int visitStructuredDocumentTag(final Section2 node) {
        return 0;
    }

    /**
     * Called after the content of a structured document tag is visited.
     */
    public int visitStructuredDocumentTagEnd(final Section2 node) {
        return 0;
    }
}
