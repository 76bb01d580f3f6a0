/*
 * Pairs field start, separator and end nodes that are pushed in document order onto a stack. It
 * removes pieces that have no start, or whose start and end lie in different stories, with a
 * warning, and finish appends an end to each open start. A depth counter, raised by form-field
 * starts and lowered when a matched piece closes one, lets removeFormField drop form fields met
 * while none is open.
 */
package app.layout2;

import app.core.ReverseStack;

final class FieldBuilder {

    private ReverseStack<FieldNode2> stack = new ReverseStack<>();
    private int fieldDepth = 0;
    private EventHandler warningSink;
    private int storyType;

    FieldBuilder(EventHandler sink, int type) {
        storyType = type;
        warningSink = sink;
    }

    /**
     * Without a sink, warnings are dropped.
     */
    private void reportWarning(String message) {
        if (this.warningSink != null) {
            this.warningSink.handle(new FormatMapper(1, 17, message));
        }

    }

    /**
     * Only kind 100500 can be ignorable, and only in story types 10 and 31.
     */
    private boolean isIgnorable(FieldNode2 node) {
        if (node.getKind() == 100500) {
            return storyType == 10 || storyType == 31;
        }

        return false;
    }

    /**
     * Pops from the top at most one FlaggedShape, then one ElementNode2, then one GroupNode2; a
     * piece whose type is not on top stays null and the later pieces are still checked.
     */
    private ElementRange popFieldParts() {
        ElementRange result = new ElementRange();
        if (stack.size() > 0 && stack.peek() instanceof FlaggedShape) {
            result.setEndElement((FlaggedShape) stack.pop());
        }

        if (stack.size() > 0 && stack.peek() instanceof ElementNode2) {
            result.setMiddleElement((ElementNode2) stack.pop());
        }

        if (stack.size() > 0 && stack.peek() instanceof GroupNode2) {
            result.setStartElement((GroupNode2) stack.pop());
        }

        return result;
    }

    /**
     * Ignorable starts are written out at once as their own range and are not stacked.
     */
    final void addStart(GroupNode2 node) {
        if (isIgnorable(node)) {
            ElementRange m = ElementRange.buildValidRange(node);
            SeparatorWriter.writeStart(new FieldBase(m));
        } else {
            stack.push(node);
            if (Flags.isFormField(node.getKind())) {
                ++fieldDepth;
            }

        }
    }

    /**
     * The FlaggedShape just pushed is popped straight back as the range's end, together with any
     * ElementNode2 and GroupNode2 directly below it.
     */
    final void addSeparator(FlaggedShape fieldSep) {
        stack.push(fieldSep);
        ElementRange parts = popFieldParts();
        if (parts.getStartElement() == null) {
            reportWarning("FieldSeparator without corresponding FieldStart was removed.");
            parts.releaseNodes();
        }

        if (parts.getStartElement() != null && Flags.isFormField(fieldSep.getKind())) {
            --fieldDepth;
        }

        GroupNode2 start;
        // When the start sits inside a header/footer or shape story and the end's story differs,
        // the gathered nodes are released.
        if (parts.getStartElement() != null && parts.getEndElement() != null) {
            parts.syncFlags();
            start = parts.getStartElement();
            Node2 first = storyOf(start);
            if ((first.getNodeType() == 4 || first.getNodeType() == 18) && first != storyOf(parts.getEndElement())) {
                reportWarning("Invalid field is located in different document stories, removed.");
                parts.releaseNodes();
            }
        }

    }

    /**
     * The story a node stands in: its nearest header/footer (type 4) or shape (type 18) ancestor,
     * else the top of its tree.
     */
    private static Node2 storyOf(Node2 node) {
        // The walk starts at the parent, so a type 4 or 18 node is not its own story.
        for (Node2 parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
            if (parent.getNodeType() == 4 || parent.getNodeType() == 18) {
                return parent;
            }
        }
        return node.getRootNode();
    }

    final void addEnd(ElementNode2 fieldEnd) {
        stack.push(fieldEnd);
    }

    /**
     * Removes the node only while no form-field start is open.
     */
    final void removeFormField(FormTextField node) {
        if (fieldDepth == 0) {
            reportWarning("Invalid form field was removed.");
            node.remove();
        }
    }

    final void finish() {
        while (stack.size() > 0) {
            ElementRange result = popFieldParts();
            GroupNode2 start = result.getStartElement();
            Node2 separator = result.getMiddleElement();
            FlaggedShape end = result.getEndElement();
            // A range that has an end, with or without a start, is kept; one with neither start
            // nor end is released with a warning.
            if (start == null || end != null) {
                if (start != null || end != null) {
                    continue;
                }

                reportWarning("FieldSeparator without corresponding FieldStart and FieldEnd was removed.");
                result.releaseNodes();
                continue;
            }

            // An open start of kind 0 is released. Any other kind gets a new FlaggedShape built
            // from its document, its resolved run properties and its kind, appended to the
            // ElementNode2's parent when there is one, else to the start's parent.
            if (start.getKind() == 0) {
                reportWarning("Fields with FieldType.FieldNone are not supported by DocKit.");
                result.releaseNodes();
            } else {
                FlaggedShape newEnd = new FlaggedShape(start.getDocument(), (RunSource) start.getRunProps().copyResolved(), start.getKind(), separator != null);
                if (separator != null) {
                    separator.getParentNode().appendChild(newEnd);
                } else {
                    start.getParentNode().appendChild(newEnd);
                }
            }
        }

    }
}
