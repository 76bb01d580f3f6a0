package app.layout2;

/**
 * A one-character bracket run of the inline parser (a link opener or closer). Unlike emphasis
 * runs it is never cut by length: it pairs through its own rules. The runs right before and
 * after it in the text are its neighbours in the run list.
 */
abstract class PositionListenerList extends EdgeNode {

    protected PositionListenerList(InlineDelimiterParser parser, int pos) {
        super(parser, pos, 1);
    }

    /** The run this one is paired with, or null. */
    final EdgeNode getLinkedNode() {
        return getParent();
    }

    /** The text the run was read from. */
    final String getSourceText() {
        return getText();
    }

    /** True once the run is paired. */
    final boolean isClosed() {
        return hasParent();
    }

    /** True when other may close this run; a bracket accepts none by default. */
    boolean accepts(EdgeNode other) {
        return false;
    }

    /** True while the run takes part in pairing. */
    protected boolean isLinked() {
        return hasParent();
    }

    /** True when the run forms an element on its own, without a partner. */
    protected boolean isSelfContained() {
        return true;
    }

    @Override
    boolean canMerge(EdgeNode other) {
        return accepts(other);
    }

    @Override
    protected final boolean isMarked() {
        return !isEmpty() && isLinked();
    }

    @Override
    protected final int getLimit() {
        return 1;
    }

    @Override
    ContentNode2 getTypeInfo() {
        return new NameMatcher();
    }

    @Override
    final int getWeight() {
        return Integer.MAX_VALUE;
    }

    @Override
    final int getPriority() {
        // Between the autolink runs (MIN + 4) and the code runs (MIN + 2).
        return Integer.MIN_VALUE + 3;
    }
}
