package app.layout2;

import app.core.StringBuilders;

/**
 * A field made of a start group node (type 22), an optional middle element (type 23) and an end
 * node (type 24). All three share one kind.
 */
final class ElementRange {
    private FlaggedShape endElement;
    private ElementNode2 middleElement;
    private GroupNode2 startElement;

    public ElementRange() {
    }

    ElementRange(GroupNode2 groupNode2, ElementNode2 elementNode2, FlaggedShape flaggedShape) {
        this.startElement = groupNode2;
        this.middleElement = elementNode2;
        this.endElement = flaggedShape;
    }

    /**
     * A start node is scanned with true, which stops at its end; an end node is scanned with
     * false, which stops at its start. A middle node is scanned both ways, so the first pass finds
     * the end and the second pass finds the start. Any other node type throws.
     */
    static ElementRange buildRange(FieldNode2 fieldNode2) {
        ElementRange elementRange = new ElementRange();
        int nodeType = fieldNode2.getNodeType();
        if (nodeType != 22) {
            if (nodeType == 23) {
                scanRange(elementRange, fieldNode2, true);
            } else if (nodeType != 24) {
                throw invalidModelError();
            }
            scanRange(elementRange, fieldNode2, false);
        } else {
            scanRange(elementRange, fieldNode2, true);
        }
        return elementRange;
    }

    static ElementRange buildValidRange(FieldNode2 fieldNode2) {
        ElementRange range = buildRange(fieldNode2);
        // The end must be flagged exactly when a middle element exists.
        if (range.endElement.isFlagged() != (range.middleElement != null)) {
            throw invalidModelError();
        }
        return range;
    }

    private String extractLeadingText(boolean includeHidden) {
        StringBuilder sb = new StringBuilder();
        // depth of nested fields entered while walking forward
        int depth = 0;
        // Walks the siblings after the start up to the tail element (the field code), in text
        // order. Hidden runs are included only when the flag is true.
        for (Node2 sibling = this.startElement.getNextSibling(); sibling != null && sibling != getTailElement(); sibling = sibling.getNextSibling()) {
            int nodeType = sibling.getNodeType();
            boolean stop = false;
            if (nodeType != 21) {
                if (nodeType == 22) {
                    if (Flags.isNestingKind(((GroupNode2) sibling).getKind())) {
                        depth++;
                    } else if (this.startElement.getKind() != 67 && depth == 0) {
                        stop = true;
                    }
                } else if (nodeType == 24 && Flags.isNestingKind(((FlaggedShape) sibling).getKind())) {
                    depth--;
                }
            } else if (depth == 0 && (includeHidden || !((TextRun2) sibling).isHidden())) {
                StringBuilders.appendIfNotNull(sb, sibling.getText());
            }
            if (stop) {
                break;
            }
        }
        return sb.toString();
    }

    static ElementRange scanRange(ElementRange elementRange, FieldNode2 fieldNode2, boolean forward) {
        boolean isMiddle = fieldNode2.getNodeType() == 23;
        ToggleCounter toggleCounter = new ToggleCounter(forward, isMiddle);
        if (isMiddle) {
            // Cleared so that the second pass over a middle node can record it again without
            // tripping the duplicate check.
            elementRange.middleElement = null;
        }
        NodeCursor2 cursor = forward ? NodeCursor2.createAtEnd(fieldNode2) : NodeCursor2.createAtStart(fieldNode2);
        while (true) {
            Node2 node = cursor.getNode();
            int nodeType = node.getNodeType();
            if (nodeType != 22) {
                if (nodeType != 23) {
                    if (nodeType == 24 && toggleCounter.decrementAndCheck()) {
                        FlaggedShape flaggedShape = (FlaggedShape) node;
                        elementRange.endElement = flaggedShape;
                        verifyMatchingKind(flaggedShape, fieldNode2);
                        if (forward) {
                            break;
                        }
                    }
                } else if (toggleCounter.isAtInitial()) {
                    // A second middle element at the same level means the model is inconsistent.
                    if (elementRange.middleElement != null) {
                        throw invalidModelError();
                    }
                    ElementNode2 elementNode2 = (ElementNode2) node;
                    elementRange.middleElement = elementNode2;
                    verifyMatchingKind(elementNode2, fieldNode2);
                }
            } else if (toggleCounter.incrementAndCheck()) {
                GroupNode2 groupNode2 = (GroupNode2) node;
                elementRange.startElement = groupNode2;
                verifyMatchingKind(groupNode2, fieldNode2);
                if (!forward) {
                    break;
                }
            }
            // move on until the cursor reaches a different node
            while (true) {
                if (cursor.moveTo(null, forward, true, true, false, false)) {
                    if (cursor.getNode() != node) {
                        break;
                    }
                } else {
                    // Running out of nodes before the matching element is found means the model is
                    // inconsistent.
                    throw invalidModelError();
                }
            }
        }
        return elementRange;
    }

    private static void verifyMatchingKind(FieldNode2 fieldNode2, FieldNode2 fieldNode22) {
        if (fieldNode2.getKind() != fieldNode22.getKind()) {
            throw invalidModelError();
        }
    }

    private static IllegalStateException invalidModelError() {
        return new IllegalStateException("Invalid document model. Operation can not be completed.");
    }

    final FlaggedShape getEndElement() {
        return this.endElement;
    }

    final String toMarkup(boolean includeHidden) {
        VisibilityFlags visibilityFlags = new VisibilityFlags();
        // Formatting is shown when the start options are formatted or the kind is 88. The argument
        // controls only hidden text.
        visibilityFlags.setVisible(this.startElement.isFormatted() || this.startElement.getKind() == 88);
        visibilityFlags.setHidden(!includeHidden);
        return TextExtractor2.extractRange(this.startElement, false, getTailElement(), false, visibilityFlags);
    }

    final int getKind() {
        return this.startElement.getKind();
    }

    final ElementNode2 getMiddleElement() {
        return this.middleElement;
    }

    final GroupNode2 getStartElement() {
        return this.startElement;
    }

    final boolean hasMiddleElement() {
        return this.middleElement != null;
    }

    final void setLevel(int i) {
        this.startElement.setKind(i);
        this.endElement.setKind(i);
        FieldNode2 fieldNode2 = this.middleElement;
        if (fieldNode2 != null) {
            fieldNode2.setKind(i);
        }
    }

    final void setDirty(boolean dirty) {
        this.startElement.setFlagY(dirty);
        this.endElement.setFlagY(dirty);
        FieldNode2 fieldNode2 = this.middleElement;
        if (fieldNode2 != null) {
            fieldNode2.setFlagY(dirty);
        }
    }

    final void setLocked(boolean locked) {
        this.startElement.setFlagX(locked);
        this.endElement.setFlagX(locked);
        FieldNode2 fieldNode2 = this.middleElement;
        if (fieldNode2 != null) {
            fieldNode2.setFlagX(locked);
        }
    }

    final void setEndElement(FlaggedShape flaggedShape) {
        this.endElement = flaggedShape;
    }

    final void setMiddleElement(ElementNode2 elementNode2) {
        this.middleElement = elementNode2;
    }

    final void setStartElement(GroupNode2 groupNode2) {
        this.startElement = groupNode2;
    }

    /**
     * Each flag becomes the OR over all present elements and is then written back to every one of
     * them.
     */
    final void syncFlags() {
        boolean dirty;
        boolean locked;
        if (this.startElement.isFlagY() || this.endElement.isFlagY()) {
            dirty = true;
        } else {
            ElementNode2 middle = this.middleElement;
            dirty = middle != null && middle.isFlagY();
        }
        setDirty(dirty);
        if (this.startElement.isFlagX() || this.endElement.isFlagX()) {
            locked = true;
        } else {
            ElementNode2 middle = this.middleElement;
            locked = middle != null && middle.isFlagX();
        }
        setLocked(locked);
    }

    final void releaseNodes() {
        Node2 node2 = this.startElement;
        if (node2 != null) {
            node2.remove();
        }
        Node2 node22 = this.middleElement;
        if (node22 != null) {
            node22.remove();
        }
        Node2 node23 = this.endElement;
        if (node23 != null) {
            node23.remove();
        }
    }

    /** Same as {@link #measureLength()}: the field type the field code names. */
    final int parseType() {
        return measureLength();
    }

    /**
     * Settles the field once its code is complete (the RTF reader's field end): the dirty and
     * locked flags set on any of its markers are given to all of them, as the DOC reader does
     * after it sets the field type. Same as {@link #syncFlags()}.
     */
    final void parseCode() {
        syncFlags();
    }

    /**
     * Turns the field into the text run that follows its start (a SYMBOL field whose character
     * went into that run): the start, the end and everything between them except that run are
     * removed.
     */
    final void collapse() {
        Node2 keep = this.startElement.findNextSiblingOfType(21);
        Node2 node = this.startElement.getNextSibling();
        while (node != null && node != this.endElement) {
            Node2 next = node.getNextSibling();
            if (node != keep) {
                node.remove();
            }
            node = next;
        }
        this.startElement.remove();
        if (this.endElement != null) {
            this.endElement.remove();
        }
    }

    final int measureLength() {
        // Full markup is used when the start and tail elements have different parents. Otherwise
        // only the sibling text before the start is measured.
        // The field type the code text names (the keyword), checked against the stored type; hidden
        // (vanish, 130) text before the start counts only when the start itself is hidden.
        return Flags.codeOf(this.startElement.getParentNode() != getTailElement().getParentNode() ? toMarkup(true) : extractLeadingText(MergeUtil.hasFlag(this.startElement, 130)));
    }

    /**
     * The middle element when present, otherwise the end.
     */
    final FieldNode2 getTailElement() {
        ElementNode2 elementNode2 = this.middleElement;
        return elementNode2 != null ? elementNode2 : this.endElement;
    }
}
