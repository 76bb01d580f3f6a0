/*
 * Finishes a field's result and end characters, inserting quote or space runs where a field nested
 * in another field's code meets neighbouring text. writeRun either hands the field to its revision
 * state, ends it, or builds a fresh result and writes it. Both finishing paths call
 * markSeparators, which uses computeFlags to pick the separator kind and selectFirstPart and
 * selectSecondPart to pick which field characters receive one. The range is joined and the
 * revision state applied afterwards.
 */
package app.layout2;

final class SeparatorWriter {
    static void writeStart(FieldBase writer) {
        // Runs the ordinary finishing path with a callback that does nothing and a start index of
        // 1.
        SeparatorWriter.writeRun(writer, NoOpCallback.INSTANCE, 1);
    }

    static Node2 writeEnd(FieldBase writer) {
        if (writer.isNullRange()) {
            return null;
        }
        // Part 0 inserts quotes whenever computeFlags allows any separator.
        SeparatorWriter.markSeparators(writer, 0);
        // The returned node is the paragraph's previous sibling, falling back to the start node's
        // character style, and it is captured before the range is joined.
        Node2 selectionStart = writer.getParagraph().getPreviousSibling() != null
                ? writer.getParagraph().getPreviousSibling()
                : writer.getStartNode().getCharStyle();
        TableRangeRemover.joinRange(writer.getStartNode(), writer.getParagraph());
        SeparatorWriter.applyRevision(writer, true);
        return selectionStart;
    }

    private static boolean isSeparatorFlagSet(int separators) {
        return (separators & 4) != 0;
    }

    private static boolean hasBitTwo(int separators) {
        return (separators & 2) != 0;
    }

    private static boolean isOne(int separators) {
        return separators == 1;
    }

    private static boolean hasSeparatorOrFour(int separators) {
        // True for the value 1 or for any value with bit 4 set.
        return SeparatorWriter.isOne(separators) || SeparatorWriter.isSeparatorFlagSet(separators) ? true : false;
    }

    private static boolean hasSeparatorOrTwo(int separators) {
        return SeparatorWriter.isOne(separators) || SeparatorWriter.hasBitTwo(separators) ? true : false;
    }

    private static String separatorText(int separators) {
        // 1 gives a quote and bit 2 or 4 gives a space; any other value, including 0, throws.
        if (SeparatorWriter.isOne(separators)) {
            return "\"";
        }
        if (SeparatorWriter.hasBitTwo(separators) || SeparatorWriter.isSeparatorFlagSet(separators)) {
            return ControlChars.charSpace;
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: separators");
    }

    private static void applyRevision(FieldBase writer, boolean hasBadLayout) {
        if (!writer.hasOwner()) {
            return;
        }
        writer.getRevisionState().applyRevision(writer, hasBadLayout);
    }

    private static int computeFlags(FieldBase writer, int part) {
        if (!writer.hasOwner()) {
            return 0;
        }
        // Only the result of a field nested in another field's code is set off.
        if (!writer.getOwner2().hasPrevious()) {
            return 0;
        }
        // An enclosing formula field (type 34) takes the plain result.
        if (writer.getOwner2().getPrevious().getPage().getStartToken() == 34) {
            return 0;
        }
        if (part == 0) {
            return 1;
        }
        // For part 1, a field with non-blank raw text gets bit 2 when the start node is not
        // followed by text and bit 4 when the paragraph node is not. Both give 6, and neither
        // gives 0, so nothing is inserted. Empty or blank text gives quotes.
        String refNameText = writer.getRawText();
        if (app.core.StringUtils3.isNotEmpty(refNameText) && !app.core.StringUtils3.isBlank(refNameText)) {
            int separators = 0;
            if (!SeparatorWriter.isFollowedByText(writer.getStartNode())) {
                separators = 2;
            }
            if (!SeparatorWriter.isFollowedByText(writer.getParagraph())) {
                separators |= 4;
            }
            return separators;
        }
        return 1;
    }

    private static TextRunBase2 selectFirstPart(FieldBase writer, int part, int separators) {
        switch (part) {
            case 0: {
                return SeparatorWriter.hasSeparatorOrTwo(separators) ? writer.getStartNode() : null;
            }
            case 1: {
                return SeparatorWriter.hasSeparatorOrFour(separators) ? writer.getParagraph() : null;
            }
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: part");
    }

    private static void writeWithRevision(FieldBase writer, Executable callback, int startIndex) {
        // The callback runs first, so any content it adds is in place before separators are marked
        // and the range is joined.
        callback.execute();
        SeparatorWriter.markSeparators(writer, 1);
        TableRangeRemover.joinWithMode(writer.getStartNode(), true, writer.getSeparator(), true, startIndex);
        writer.getParagraph().clearAll();
        SeparatorWriter.applyRevision(writer, false);
    }

    private static TextRunBase2 selectSecondPart(FieldBase writer, int part, int separators) {
        switch (part) {
            case 0: {
                return SeparatorWriter.hasSeparatorOrFour(separators) ? writer.getParagraph() : null;
            }
            case 1: {
                return SeparatorWriter.hasSeparatorOrTwo(separators) ? writer.getSeparator() : null;
            }
        }
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: part");
    }

    private static RunSource resolveTarget(TextRunBase2 run, Node2 previousNode) {
        TextRunBase2 previous = app.core.Casts.cast(previousNode, TextRunBase2.class);
        if (previous != null) {
            return previous.getRunProps();
        }
        return run.getRunProps();
    }

    private static void markSeparators(FieldBase writer, int part) {
        int separators = SeparatorWriter.computeFlags(writer, part);
        if (separators == 0) {
            return;
        }
        // With part 1 and value 2, only the separator node gets a space, since selectFirstPart
        // returns null for that value. With part 0 and value 1, the paragraph and the start node
        // both get quotes, inserted with opposite direction flags.
        TextRunBase2 first = SeparatorWriter.selectSecondPart(writer, part, separators);
        SeparatorWriter.insertSeparator(first, separators, true);
        TextRunBase2 second = SeparatorWriter.selectFirstPart(writer, part, separators);
        SeparatorWriter.insertSeparator(second, separators, false);
    }

    static void writeRun(FieldBase writer, Executable callback, int startIndex) {
        if (writer.isNullRange()) {
            return;
        }
        if (RevisionRules.isRevisionRun(writer)) {
            // A tracked field is handed to its revision state only when it has an owner and its
            // type has a result; otherwise it is simply ended.
            if (writer.hasOwner() && RevisionRules.isRevisionOwner(writer.getStartToken())) {
                writer.getRevisionState().writeRunRevision(writer);
                return;
            }
            SeparatorWriter.writeEnd(writer);
            return;
        }
        NodeRange fieldRange = writer.getRangeOverride();
        // A range override counts only when it is present, valid and non-empty; without one, a
        // field lacking a separator is ended instead of written.
        boolean hasRange = fieldRange != null && !fieldRange.isInvalid() && !fieldRange.isEmpty();
        if (!writer.hasSeparator() && !hasRange) {
            SeparatorWriter.writeEnd(writer);
            return;
        }
        if (hasRange) {
            // The result is rebuilt from the override range into the paragraph node after a
            // separator is ensured.
            writer.applyUpdate(1);
            writer.ensureSeparator(true);
            FieldResultBuilder.run(fieldRange, writer.getParagraph());
        }
        SeparatorWriter.writeWithRevision(writer, callback, startIndex);
    }

    private static void insertSeparator(TextRunBase2 owner, int separators, boolean runProps) {
        if (owner == null) {
            return;
        }
        String content = SeparatorWriter.separatorText(separators);
        // The flag selects the neighbour whose run properties the new run copies, when that
        // neighbour is a text run, and also the side passed to insertChild; otherwise the owner's
        // own properties are used.
        Node2 previousNode = owner.getAdjacentSibling(runProps);
        RunSource source = SeparatorWriter.resolveTarget(owner, previousNode);
        TextRun2 run = new TextRun2(owner.getDocument(), content, source);
        owner.getParentNode().insertChild(run, owner, runProps);
    }

    private static boolean isFollowedByText(Node2 start) {
        // Scans backwards, or forwards from a node of type 24, skipping inline boundaries. Types
        // 22, 23 and 24 and running out of siblings count as true, and other non-text types as
        // false. Empty text runs are skipped; otherwise the edge character facing the start
        // decides, giving true for a separator or whitespace.
        boolean forward = start.getNodeType() == 24;
        for (Node2 curr = start.getAdjacentSibling(forward); curr != null; curr = curr.getAdjacentSibling(forward)) {
            if (NodeUtils2.isInlineBoundary(curr)) {
                continue;
            }
            switch (curr.getNodeType()) {
                case 22: 
                case 23: 
                case 24: {
                    return true;
                }
                case 21: {
                    break;
                }
                default: {
                    return false;
                }
            }
            String curRun = curr.getText();
            if (!app.core.StringUtils3.isNotEmpty(curRun)) continue;
            char curChar = curRun.charAt(forward ? 0 : curRun.length() - 1);
            return TokenScanner.isSeparator(curChar) || app.core.CharUtils.isWhitespace(curChar);
        }
        return true;
    }

    /**
     * Static checks over the tracked-change marks the field's own characters carry (insertion 14,
     * deletion 12, move-to 15 and move-from 13 on their run properties).
     */
    static final class RevisionRules {
        private RevisionRules() {
        }

        /**
         * True when the start, separator or end character of the field is a tracked insertion,
         * deletion or move: the field itself is part of a revision.
         */
        static boolean isRevisionRun(FieldBase field) {
            return isTracked(field.getStartNode())
                    || isTracked(field.getSeparator())
                    || isTracked(field.getParagraph());
        }

        /**
         * True for the field types whose revision the update owner writes: those with a result
         * (see Flags.getSeparatorCount), since the tracked change is kept on the result runs. A
         * field without a result has nothing to keep and is ended instead.
         */
        static boolean isRevisionOwner(int fieldType) {
            return Flags.getSeparatorCount(fieldType) != 0;
        }

        private static boolean isTracked(TextRunBase2 run) {
            // A missing run, or a run without properties, counts as untracked.
            if (run == null || run.getRunProps() == null) {
                return false;
            }
            RunSource props = run.getRunProps();
            return props.hasInsertion() || props.hasDeletion()
                    || props.hasMoveTo() || props.hasMoveFrom();
        }
    }
}
