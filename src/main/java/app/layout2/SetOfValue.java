/*
 * Reads a paragraph element. It makes a new StyledBox the current node and walks each child of
 * "p". Paragraph and list properties go to the converter, permStart and permEnd go to
 * ShapeInserter, and breaks become text runs. Nested paragraphs and tables are read into a
 * separate container, and every other child goes to the fallback handler. The boolean result is
 * true only when a paragraph-properties read reported true.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class SetOfValue extends AbstractMatcher {
    private static final StringIndexMap2 tagNames = new StringIndexMap2("pPr", "listPr", "permStart", "permEnd", "br", "p", "tbl");
    private AbstractParagraphPropertyReader converter;
    private NodeListener2 fallbackHandler;

    /**
     * converter reads the w:pPr (AnnotationHandler2 for Word 2003 XML, StyleStore for DOCX) and
     * fallbackHandler every other child (WordMlHandler, BodyElementDispatcher2).
     */
    SetOfValue(AbstractParagraphPropertyReader converter, NodeListener2 fallbackHandler) {
        this.converter = converter;
        this.fallbackHandler = fallbackHandler;
    }

    private boolean readElement(ScoreLayoutBase source, StyledBox target) {
        ElementReader reader = source.getFonts();
        // In split-system mode, any child that is not an oMath or oMathPara root under a system
        // break is logged and skipped.
        if (source.isSplitSystem() && !isMathRoot(source)) {
            source.postLayoutEvent(1, 13, "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
            return false;
        }

        switch (tagNames.indexOf(reader.getLocalElementName())) {
            case 0:
                // Only this branch can return true, and its result feeds the line-break flag in
                // matches.
                return converter.readParagraphProperties(source, target.getProps(), target.getStyleProps());
            case 1:
                converter.readListProperties(reader, target.getProps());
                return false;
            case 2:
                ShapeInserter.addPositionedShape(source);
                return false;
            case 3:
                ShapeInserter.addSimpleShape(source);
                return false;
            case 4:
                TextRun2 textNode = new TextRun2(source.getStyles());
                // The break becomes a one-character text run holding whatever character readBreak
                // returns.
                textNode.setText(Character.toString(ElementHandlerBase.readBreak(reader)));
                source.appendNode(textNode);
                return false;
            case 5:
            case 6:
                // A nested paragraph or table is read into its own container instead of the
                // current paragraph.
                readBlock(source);
                return false;
            default:
                fallbackHandler.onEnter(source);
                return false;
        }
    }

    private void readBlock(ScoreLayoutBase source) {
        // The parent is saved so it can be restored after the nested content has been read into a
        // fresh HeaderFooterBuilder.
        ContentNode4 parentNode = source.getCurrentNode();
        HeaderFooterBuilder innerContainer = new HeaderFooterBuilder(source.getStyles());
        source.setCurrentNode(innerContainer);
        switch (tagNames.indexOf(source.getFonts().getLocalElementName())) {
            case 5:
                // Recurses into matches, which builds a new StyledBox inside the temporary
                // container.
                matches(source);
                break;
            case 6:
                TableReader.readTable(source);
                break;
            default:
                throw new IllegalStateException("Unexpected tagName.");
        }

        // Hand the content collected by the current node over to the source, then restore the parent.
        source.addBar(source.getCurrentNode().getFirstChild());
        source.setCurrentNode(parentNode);
    }

    /**
     * Requires both a system break and a math element name.
     */
    private static boolean isMathRoot(ScoreLayoutBase source) {
        return source.hasSystemBreak() && ("oMathPara".equals(source.getFonts().getLocalElementName()) || "oMath".equals(source.getFonts().getLocalElementName()));
    }

    @Override
    final boolean matches(ScoreLayoutBase source) {
        boolean hasLineBreaks = false;
        StyledBox styledBox = new StyledBox(source.getStyles());
        source.replaceCurrentNode(styledBox);
        // Content controls opened before this paragraph start at it, as at a table
        // (BodyElementProcessor.processBlock).
        source.removeNode(styledBox);
        // These run after the box has been removed again and before any child is read.
        source.mergePendingPairs();
        source.flushPendingNodes();
        TokenReader reader = source.getFonts();

        while (reader.readChildOf("p")) {
            hasLineBreaks |= readElement(source, styledBox);
        }

        // The current node is cast back to StyledBox. A child handler that left another node
        // current would make this cast throw.
        ChartFormatUtil.mergeSeriesFormat((StyledBox) source.getCurrentNode());
        // The default font is applied to the box's properties with flag 1 before the node is
        // closed.
        source.applyDefaultFont(styledBox.getProps(), 1);
        source.closeNode(8);
        return hasLineBreaks;
    }
}
