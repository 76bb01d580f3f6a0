/*
 * Splits a line into marker, label, separator and trailing text through four extract hooks that
 * share two index fields. extractMarker records where the label begins, and extractTrailing
 * searches for "]:" from there and records its index. extractSeparator and extractBody read that
 * index, so they give right results only after the first two have run on the same input. matchesAt
 * then accepts the parse only with a non-empty plain label and an indent of at most three, and
 * canContain decides which following nodes join the definition.
 */
package app.layout2;

import app.core.SequenceConstants;
import app.core.StringUtils2;

// Recognizes definitions of the form "[^label]: text".
final class CharClassParser extends ContainerNode2
{
    /**
     * Index of "]:" found by extractTrailing, or -1 when there is none; the separator and body are
     * empty in that case.
     */
    private int separatorIndex;
    /**
     * Index just past "[^", where the label starts.
     */
    private int bodyStart;
    
    @Override
    protected final int maxWidth() {
        return 2;
    }
    
    @Override
    protected final String extractMarker(final String input, final int startpos) {
        final int bodyStart;
        // At least two characters must remain from startpos. In "[^" with startpos 0, bodyStart is
        // 2, which equals the length and passes.
        if ((bodyStart = startpos + 2) > input.length()) {
            return "";
        }
        // Looks for "[^" only inside the two characters at startpos, so the marker must sit
        // exactly there.
        if (StringUtils2.indexOfRangeMode(input, "[^", startpos, 2, SequenceConstants.DEFAULT) == -1) {
            return "";
        }
        this.bodyStart = bodyStart;
        return "[^";
    }
    
    @Override
    protected final String extractTrailing(final String input, final int start) {
        if ("".equals(this.getMarker())) {
            return "";
        }
        // The search starts at bodyStart. In "[^1]: note  " bodyStart is 2 and "]:" is found at 3,
        // so content starts at 5.
        int contentStart = StringUtils2.indexOfFrom(input, "]:", this.bodyStart, SequenceConstants.DEFAULT);
        this.separatorIndex = contentStart;
        if (contentStart == -1) {
            return "";
        }
        contentStart += 2;
        // Only trailing spaces are trimmed. In the example, endOfText walks back from 11 to 'e' at
        // 9 and returns 10, giving " note" with its leading space kept.
        final int contentEnd = endOfText(input, contentStart, input.length() - 1);
        // When everything after "]:" is spaces, endOfText returns contentStart itself, so the
        // trailing text is empty.
        if (contentEnd <= contentStart) {
            return "";
        }
        return input.substring(contentStart, contentEnd - contentStart + contentStart);
    }
    
    /**
     * The index after the last character from start to last (inclusive) that is not a space; start
     * when all of them are spaces.
     */
    private int endOfText(final String input, final int start, final int last) {
        int end = last;
        while (end >= start && this.isSpace(input.charAt(end))) {
            end--;
        }
        return end + 1;
    }

    @Override
    protected final String extractSeparator(final String input, final int start, final int end) {
        if ("".equals(this.getMarker())) {
            return "";
        }
        if (this.separatorIndex == -1) {
            return "";
        }
        return "]:";
    }
    
    @Override
    protected final String extractBody(final String input, final int start, final int end) {
        if ("".equals(this.getMarker())) {
            return "";
        }
        final int separatorIndex;
        if ((separatorIndex = this.separatorIndex) == -1) {
            return "";
        }
        final int bodyStart = this.bodyStart;
        // The label is the text between "[^" and "]:", which is "1" in "[^1]: note".
        return input.substring(bodyStart, separatorIndex - bodyStart + bodyStart);
    }
    
    @Override
    final int getKind() {
        return 3;
    }
    
    @Override
    final boolean matchesAt(final String input, final int start) {
        if (!this.parseText(input, start)) {
            return false;
        }
        if ("".equals(this.getMarker()) || "".equals(this.getSeparator())) {
            return false;
        }
        // An empty label is rejected, as is an indent of more than 3 columns.
        if (this.getBodyText().length() <= 0) {
            return false;
        }
        if (this.leadingWidth() > 3) {
            return false;
        }
        // The whole label, from index 0 to its last character, must pass NameMatcher.isPlainRange.
        if (!NameMatcher.isPlainRange(this.getBodyText(), 0, this.getBodyText().length() - 1)) {
            return false;
        }
        return true;
    }
    
    @Override
    final byte getType() {
        return 21;
    }
    
    @Override
    final void writeTo(final DocumentRenderer renderer) {
    }
    
    @Override
    final boolean canContain(final ContentNode2 node) {
        // Another definition (type 21) closes this one and is refused. A type 23 node joins only
        // when this node already has content and the node's trailing length exceeds 3; otherwise
        // it is set to level 2 and refused.
        switch (node.getType()) {
            case 21: {
                this.close();
                return false;
            }
            case 23: {
                if (!this.isEmpty() && node.trailingLength() > 3) {
                    this.addChild(node);
                    return true;
                }
                node.setLevel(2);
                return false;
            }
        }
        // A type 11 node is not added itself; a new ScanState is added in its place. Every other
        // node is added as is.
        if (node.getType() == 11) {
            this.addChild(new ScanState());
        }
        else {
            this.addChild(node);
        }
        return true;
    }
}
