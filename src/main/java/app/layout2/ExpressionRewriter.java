/*
 * Converts a field's result range into one paragraph of display text. convert builds a scratch
 * tree of a field result, a header/footer builder and a copy of the field's paragraph that holds
 * an empty run. It copies the result range into that tree through FieldResultBuilder, with this
 * object as the Combiner that filters each node. It then walks the copy: nodes of type 5 are
 * flattened row by row into bell-separated content, and nodes of type 8 have their content
 * inserted into the first paragraph. A run whose text is a form feed sets hasMultiLine, which
 * rejects all later nodes and turns the result into a struck-through error run.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;
import java.util.Iterator;

final class ExpressionRewriter implements Combiner {
    private boolean hasMultiLine;
    private DocumentNode2 context;
    private HeaderFooterBuilder root;
    private TextRun2 result;

    /**
     * The paragraph is copied with copy(false) and placed under the builder. The empty run
     * appended to it is where visitResult anchors the copied range.
     */
    private ExpressionRewriter(StyledBox box) {
        this.context = box.getDocument();
        FieldResult initial = new FieldResult(context);
        HeaderFooterBuilder rootBox = new HeaderFooterBuilder(context);
        this.root = (HeaderFooterBuilder) initial.appendChild(rootBox);
        box = (StyledBox) box.copy(false);
        StyledBox sink = (StyledBox) this.root.appendChild(box);
        this.result = (TextRun2) sink.appendChild(new TextRun2(context));
    }

    private static ChartPart stripFormatting(ChartPart part) {
        // Only parts with wrap type 0 survive. Returning null makes transformNode's recursive
        // caller remove the node, and kept parts lose their fill, stroke and children.
        if (part.getWrapType() != 0) {
            return null;
        }
        part.setFillVisible(false);
        part.setStroked(false);
        part.removeAllChildren();
        return part;
    }

    private boolean processBlock(DocumentContext3 block) {
        Iterator<PropertyElement> iterator;
        // For each row, every style element's child nodes are visited and then one bell run closes
        // that element. Rows without the root flag get one more bell after their last element.
        for (LayoutNode row : block.getRows()) {
            iterator = row.getStyles().iterator();
            while (iterator.hasNext()) {
                Iterator<Node2> it2 = iterator.next().getChildNodes().iterator();
                while (it2.hasNext()) {
                    visitNode(it2.next());
                }
                this.root.getFirstParagraph().appendChild(new TextRun2(this.context, ControlChars.charBel));
            }
            if (!row.isRootFlagged()) {
                this.root.getFirstParagraph().appendChild(new TextRun2(this.context, ControlChars.charBel));
            }
        }
        // Always true, so walkRoot removes the block once its content has been moved into the
        // first paragraph.
        return true;
    }

    private Node2 transformNode(Node2 node, boolean recursive) {
        // Once a form feed has been seen, every later node is rejected, so nothing more is copied.
        if (!checkMultiLine(node)) {
            return null;
        }
        int type = node.getNodeType();
        if (type != 18) {
            // Type-21 runs are kept with their vertical-tab characters removed. When recursive,
            // composite nodes drop any child that transforms to null. Type-18 parts go through
            // stripFormatting.
            if (type == 21) {
                TextRun2 textRun = (TextRun2) node;
                stripMarker(textRun);
                return textRun;
            }
            if (recursive && node.isComposite()) {
                for (Node2 child : ((ContentNode4<Node2>) node).getChildNodes()) {
                    if (transformNode(child, true) == null) {
                        child.remove();
                    }
                }
            }
            return node;
        }
        return stripFormatting((ChartPart) node);
    }

    private static Node2 stripMarker(TextRun2 textRun) {
        textRun.setText(textRun.getText().replace(ControlChars.charVt, ""));
        return textRun;
    }

    private void visitResult(NodeRange range) {
        // The empty run only anchors the copy; removing it afterwards leaves just the copied
        // content in the paragraph.
        FieldResultBuilder.executeWithContext(range, this.result, this);
        this.result.remove();
    }

    static NodeRange convert(FieldValueHolder holder) {
        // A null holder gives a null range. The calls must run in this order: walkRoot works on
        // the tree that visitResult copied, and buildResult reads the hasMultiLine flag set while
        // copying.
        if (holder == null) {
            return null;
        }
        ExpressionRewriter rewriter = new ExpressionRewriter(holder.getOwner().getStartNode().getParentParagraph());
        rewriter.visitResult(holder.getPrimaryRef());
        rewriter.walkRoot();
        return rewriter.buildResult();
    }

    private boolean checkMultiLine(Node2 node) {
        if (hasMultiLine) {
            return false;
        }
        TextRun2 textRun = Casts.castTo(node, TextRun2.class);
        if (textRun == null) {
            return true;
        }
        // Only a run whose whole text equals the form-feed string sets the flag. Non-run nodes and
        // any other run pass through.
        String text = textRun.getText();
        if (!StringUtils2.equalsNullSafe(text, ControlChars.charFf)) {
            return true;
        } else {
            this.hasMultiLine = true;
            return false;
        }
    }

    private boolean visitNode(Node2 node) {
        // The first paragraph is the flattening target, so it is never processed or removed. A
        // true return tells walkRoot to remove the node.
        if (node == this.root.getFirstParagraph()) {
            return false;
        }
        int type = node.getNodeType();
        if (type != 5) {
            if (type == 8) {
                return appendFieldValue((StyledBox) node);
            }
            return false;
        }
        return processBlock((DocumentContext3) node);
    }

    private NodeRange buildResult() {
        if (hasMultiLine) {
            TextRunBase2 errorRun = new TextRun2(this.context, "DisplayText cannot span more than one line!");
            errorRun.getHelper().setStrike(true);
            return new NodeRange(errorRun, errorRun);
        }
        // The range starts and ends at the same first paragraph, so the caller receives a single
        // node.
        StyledBox box = root.getFirstParagraph();
        return new NodeRange(box, box);
    }

    private boolean appendFieldValue(StyledBox box) {
        root.getFirstParagraph().insertNodes(box.getFirstChild(), null, null);
        return true;
    }

    private void walkRoot() {
        // After a form feed the tree is not walked, because buildResult discards it for the error
        // run.
        if (hasMultiLine) {
            return;
        }
        for (Node2 node : this.root.getChildNodes()) {
            boolean visitNode = visitNode(node);
            if (visitNode) {
                node.remove();
            }
        }
        this.root.getCount();
    }

    @Override
    public final Node2 combine(Node2 source, Node2 node, boolean recursive, PairVisitor visitor) {
        return transformNode(node, recursive);
    }
}
