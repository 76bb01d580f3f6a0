/*
 * Builds a tree of layout nodes for a math element by visiting it. buildNode creates a root node,
 * pushes it on nodeStack and visits the element. Each nested math element is entered in the Before
 * callback, which creates and pushes a child of currentNode. The After callback pops it and
 * restores currentNode to the new top of the stack. Text runs become TextElement2 children, split
 * into plain text, operator runs and single ampersands. A vertical tab becomes an empty
 * TextElement line. Once the visit ends, the resulting node is laid out once and given a minimum
 * size. The Before and After callbacks must come in pairs for the stack to stay aligned.
 */
package app.layout2;

import java.util.ArrayList;
import app.core.FloatMatrix;
import app.core.Lists;
import app.core.Rectangle;
import app.core.ReverseStack;
import app.core.StringUtils2;

final class TextNodeVisitor extends NodeVisitor9 {

    private ReverseStack<LayoutNode2> nodeStack;
    /**
     * The node that receives new children. The math element callbacks move it down and up the
     * tree.
     */
    private LayoutNode2 currentNode;
    private ContextHolder styleContext;

    TextNodeVisitor() {
        nodeStack = new ReverseStack<LayoutNode2>();
    }

    /**
     * Operator characters collect in ampersandBlock and all other characters in textBlock; each
     * switch flushes the other buffer. Suppose '+' counts as a math operator. Then "a+b&c" gives
     * "a", "+" (marked as math), "b", "&" and "c". The '&' element gets no setRoot call.
     */
    private ArrayList<TextElement2> splitText(String text,
                                      RunSource parentRun) {
        ArrayList<TextElement2> result = new ArrayList<>();
        StringBuilder textBlock = new StringBuilder();
        StringBuilder ampersandBlock = new StringBuilder();

        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            char currentChar = text.charAt(charIndex);
            if (currentChar == '&') {
                textBlock = flushBuffer(parentRun,
                        false,
                        textBlock,
                        result);
                ampersandBlock = flushBuffer(parentRun,
                        true,
                        ampersandBlock,
                        result);
                Lists.addAndGetIndex(result, new TextElement2(styleContext,
                        "&",
                        parentRun));
            } else if (GlyphTables.isMathOperator(currentChar)) {
                textBlock = flushBuffer(parentRun,
                        false,
                        textBlock,
                        result);
                ampersandBlock.append(currentChar);
            } else {
                ampersandBlock = flushBuffer(parentRun,
                        true,
                        ampersandBlock,
                        result);
                textBlock.append(currentChar);
            }
        }
        // At most one buffer is non-empty at this point, because every switch flushes the other
        // one. The order of these two flushes therefore doesn't change the output.
        flushBuffer(parentRun, false, textBlock, result);
        flushBuffer(parentRun, true, ampersandBlock, result);
        return result;
    }

    /**
     * Always returns a new empty builder, so callers reset their buffer by assigning the result.
     * An empty buffer adds nothing.
     */
    private StringBuilder flushBuffer(RunSource parentRun,
                                      boolean isMathMode,
                                      StringBuilder buffer,
                                      ArrayList<TextElement2> result) {
        if (buffer.length() > 0) {
            TextElement2 elem = new TextElement2(styleContext,
                    buffer.toString(),
                    parentRun);
            elem.setRoot(isMathMode);
            result.add(elem);
        }
        return new StringBuilder();
    }

    /**
     * NaN when the element's control character sets no font size of its own (run property 190,
     * half-points); else that size in points.
     */
    private static float readMeasure(MathElement groupRun) {
        Object size = groupRun.getRunProperties().getLocal(190);
        // For example, a stored value of 24 gives 12.0.
        return (size == null) ? Float.NaN : ((Integer) size) / 2f;
    }

    final LayoutNode2 buildNode(MathElement groupRun) {
        // Each call gets a new style context bound to the element's document, and the text
        // elements created during the visit share it.
        styleContext = new ContextHolder(groupRun.getDocument());
        MathElement node = groupRun;
        // An element with no children gets its root node from a new empty MathElement; the visit
        // still runs over groupRun.
        if (!groupRun.hasChildNodes()) {
            node = new MathElement(groupRun.getDocument(),
                    new NullStage());
        }
        currentNode = NodeFactory.createNode(node, null, styleContext);
        nodeStack.push(currentNode);
        // NaN when no size is set locally.
        currentNode.setFixedWidth(readMeasure(groupRun));
        groupRun.accept(this);
        currentNode.layoutOnce();
        // A node with empty bounds gets a square with sides of half the font size. For example, an
        // 11 pt font gives 5.5 by 5.5.
        if (currentNode.getBoundsRect().isEmpty()) {
            CharacterProperties font = new CharacterProperties(groupRun.getRunProperties(), groupRun.getDocument());
            float gap = (float)(font.getFontSize() / 2.0);
            currentNode
                    .setBounds(new Rectangle(0.0f, 0.0f, gap, gap));
        }
        // grow the node to its minimum height and shift its content down by the difference
        if (currentNode.getBoundsRect().getHeight() < currentNode.getMinHeight()) {
            // For example, a height of 8 with a minimum of 12 gives a shift of 4. The baseline
            // moves down 4, y moves up 4, the height becomes 12, and the boxes are translated down
            // 4.
            Rectangle bounds = currentNode.getBoundsRect();
            float shiftDown = currentNode.getMinHeight() - bounds.getHeight();
            currentNode
                    .setBaseline(currentNode.getBaseline() + shiftDown);
            currentNode
                    .setBounds(new Rectangle(bounds.getX(),
                            bounds.getY() - shiftDown, bounds.getWidth(),
                            currentNode.getMinHeight()));
            // A missing transform is created first so that the translation below has a matrix to
            // apply to.
            if (currentNode.getBoxes().getTransform() == null) {
                currentNode.getBoxes().setTransform(new FloatMatrix());
            }
            currentNode.getBoxes().getTransform().translate(0.0f, shiftDown, (int)0);
        }
        return currentNode;
    }

    @Override
    public final int visitGroupNode(GroupNode2 box) {
        FieldBase minBox = box.toRange();
        NodeRange nodeRange = minBox.getRangeOverride();
        // The range override is only run when the field has no separator (so no result of its own in
        // the tree) and the range is valid and non-empty. enter() is called in every case.
        if (!(minBox.hasSeparator()) && nodeRange != null && !nodeRange.isInvalid()) {
            // An empty range is skipped, even when all the other conditions hold.
            if (!nodeRange.isEmpty()) {
                nodeRange.run(this, new NodeFormatter(nodeRange, false));
            }
        }
        enter();
        return 0;
    }

    @Override
    public final int visitFlaggedShapeBefore(FlaggedShape lookbackSearch) {
        // Only an unflagged shape calls leave().
        if (!lookbackSearch.isFlagged()) {
            leave();
        }
        return 0;
    }

    @Override
    public final int visitMathElementAfter(MathElement groupRun) {
        nodeStack.pop();
        currentNode = nodeStack.peek();
        return 0;
    }

    @Override
    public final int visitMathElementBefore(MathElement groupRun) {
        currentNode = NodeFactory.createNode(groupRun,
                currentNode,
                styleContext);
        nodeStack.push(currentNode);
        return 0;
    }

    @Override
    public final int visitElementNode(ElementNode2 element) {
        // Every element node calls leave(), with no condition.
        leave();
        return 0;
    }

    @Override
    public final int visitTextRun(TextRun2 text) {
        // While isNested() is true, runs add nothing to the tree.
        if (!(isNested())) {
            if (StringUtils2.equalsNullSafe(text.getText(), ControlChars.charVt)) {
                TextElement line;
                // Both branches add the same empty line element. It goes to the parent node only
                // when the run is an outer break and currentNode has a parent; otherwise it goes
                // to currentNode.
                if (!(text.isOuterBreak()) ||
                        currentNode.getParent() == null) {
                    line = new TextElement(styleContext);
                    currentNode.addChild(line);
                } else {
                    line = new TextElement(styleContext);
                    currentNode.getParent()
                            .addChild(line);
                }
            } else {
                // The run source is taken with argument 1 and shared by every piece split from
                // this run.
                ArrayList<TextElement2> textElements = splitText(text.getText(),
                        MergeUtil.getRunSource(text, (int)1));
                for (TextElement2 entry : textElements) {
                    currentNode.addChild(entry);
                }
            }
        }
        return 0;
    }

}
