package app.layout2;

/**
 * Reads the text of a range character by character, as the walk of the range (ChildLayoutNode or
 * RangeWalker) hands it each node with a copy cut to the range: every text run (node type 21) in
 * the range gives its characters to handleChar with their offset in the part of the run that lies
 * in the range. A backslash escapes the character after it (hasLastToken), as in the entry text of
 * an XE field, where "\:" is a colon that does not split the entry; the escaping backslash itself
 * is not handed to handleChar. The tokenizer only reads: it
 * returns no node to the walk, so nothing is written anywhere.
 */
abstract class TokenizerBase implements Combiner {
    private final NodeRange range;
    private boolean atEnd;
    private boolean escaped;

    TokenizerBase(NodeRange range) {
        this.range = range;
    }

    /** The range the tokenizer reads. */
    final NodeRange getRange() {
        return this.range;
    }

    /** True once the end node of the range has been read; later nodes are not read. */
    final boolean isAtEnd() {
        return this.atEnd;
    }

    /** True when the character handed to handleChar follows an escaping backslash. */
    final boolean hasLastToken() {
        return this.escaped;
    }

    /**
     * Whether the tokenizer reads the given source node (token) of the walk, whose copy cut to the
     * range is node: text runs are read until the end of the range.
     */
    protected boolean acceptToken(Node2 token, Node2 node) {
        return !this.atEnd && node != null && node.getNodeType() == 21;
    }

    /**
     * Takes one character of the range text at offset in the part of its run that lies in the
     * range; builder is what the previous call returned (null at the first character of a run).
     */
    protected abstract StringBuilder handleChar(StringBuilder builder, char ch, int offset);

    /** The node the walk goes on with after node; the tokenizer passes node on unchanged. */
    protected Node2 forward(Node2 node, ByteDecoder decoder, int flag) {
        return node;
    }

    @Override
    public final Node2 combine(Node2 left, Node2 right, boolean leftIsOlder, PairVisitor visitor) {
        if (this.atEnd) {
            return null;
        }
        if (acceptToken(left, right)) {
            String text = ((TextRun2) right).getText();
            StringBuilder builder = null;
            for (int i = 0; text != null && i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch == '\\' && !this.escaped) {
                    this.escaped = true;
                    continue;
                }
                builder = handleChar(builder, ch, i);
                this.escaped = false;
            }

        }
        if (left == this.range.getEndPos().getNode()) {
            this.atEnd = true;
        }
        return null;
    }
}
