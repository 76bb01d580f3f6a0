package app.layout2;

import app.core.Options;
import app.core.Rectangle;

/**
 * Base of the writers that receive a document as a stream of visits (paragraphs, runs, shapes,
 * pictures, OLE objects, ranges). As with NodeVisitor9, every visit does nothing by default and the
 * int visits answer 0 (go on); a writer overrides what it writes.
 */
abstract class ShapeVisitor {

    protected ShapeVisitor() {
    }

    /**
     * Whether the writer wants more content.
     */
    boolean hasNext() {
        return true;
    }

    void beginSection() {
    }

    int visitSection(Section section) {
        return 0;
    }

    int visitRangeStart(Section section) {
        return 0;
    }

    int visitRangeEnd(Section node) {
        return 0;
    }

    int visitPageNode(TextGroup node) {
        return 0;
    }

    int visitContentBlock(ContentBlock block) {
        return 0;
    }

    int visitParagraphStart(StyledBox paragraph) {
        return 0;
    }

    int visitParagraphEnd(StyledBox paragraph) {
        return 0;
    }

    int visitStyledBoxBefore(StyledBox paragraph) {
        return 0;
    }

    int visitStyledBoxAfter(StyledBox paragraph) {
        return 0;
    }

    int visitRun(TextRunBase2 run) {
        return 0;
    }

    int visitTextRun(TextRunBase2 run) {
        return 0;
    }

    int visitCommentBefore(Comment comment) {
        return 0;
    }

    int visitCommentAfter(Comment comment) {
        return 0;
    }

    int visitFootnoteBefore(Footnote footnote) {
        return 0;
    }

    int visitFootnoteAfter(Footnote footnote) {
        return 0;
    }

    int visitMath(MathElement math) {
        return 0;
    }

    int visitMathElement(MathElement math) {
        return 0;
    }

    void visitChart(Section2 tag) {
    }

    void visitStructuredTagStart(Section2 tag) {
    }

    void visitCharacterProperties(CharacterProperties properties) {
    }

    void visitAnchor(Shape anchor) {
    }

    void beginGroup() {
    }

    void endGroup() {
    }

    void visitGroupNode(GroupNode2 node) {
    }

    void visitOffset(double x, double y) {
    }

    void visitChartPart(ChartPart shape) {
    }

    void visitHorizontalRule(ChartPart rule) {
    }

    /**
     * A picture of a shape stored as a separate image: url is where the image was saved.
     */
    void visitText(ShapeBase shape, boolean linked, String url, int index, Rectangle bounds, Options options) {
    }

    /**
     * A picture of a shape written as bytes.
     */
    void visitBinary(ShapeBase shape, byte[] data, Rectangle bounds, boolean compressed) {
    }

    void visitOleObject(OleObjectHandler object) {
    }
}
