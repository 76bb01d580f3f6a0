package app.layout2;

final class LayoutState3 {
    private RowLayout layoutMetrics;
    private Span nextFragment;
    private Span leftNeighbor;
    private boolean firstOnLine;
    private Span prevNode;
    private Span nextNode;
    /**
     * Integer.MIN_VALUE marks no value, so setValue(Integer.MIN_VALUE) makes hasValue false again.
     */
    private int value = Integer.MIN_VALUE;
    private int encoding;
    private TextOptions formatting;
    private int endIndex;
    private int maxWidth;

    final void setFirstOnLine(boolean firstOnLine) {
        this.firstOnLine = firstOnLine;
    }

    final void setFormatting(TextOptions formatting) {
        this.formatting = formatting;
    }


    final int getEndIndex() {
        return this.endIndex;
    }

    final boolean hasValue() {
        return this.value != Integer.MIN_VALUE;
    }

    final int getValue() {
        return this.value;
    }

    final Span getPrevNode() {
        return this.prevNode;
    }

    final TextOptions getFormatting() {
        return this.formatting;
    }

    final int getEncoding() {
        return this.encoding;
    }

    final Span getNextNode() {
        return this.nextNode;
    }

    final Span getNextFragment() {
        return this.nextFragment;
    }

    /**
     * Returns the span stored by setFirstNode.
     */
    final Span getFirstNode() {
        return this.leftNeighbor;
    }

    final RowLayout getLayoutMetrics() {
        return this.layoutMetrics;
    }

    final int getMaxWidth() {
        return this.maxWidth;
    }

    final void setLayoutMetrics(RowLayout layoutMetrics) {
        this.layoutMetrics = layoutMetrics;
    }

    final void setNextFragment(Span nextFragment) {
        this.nextFragment = nextFragment;
    }

    final void setFirstNode(Span leftNeighbor) {
        this.leftNeighbor = leftNeighbor;
    }

    final boolean isFirstOnLine() {
        return this.firstOnLine;
    }

    final void setPrevNode(Span prevNode) {
        this.prevNode = prevNode;
    }

    final void setNextNode(Span nextNode) {
        this.nextNode = nextNode;
    }

    final void setValue(int value) {
        this.value = value;
    }

    final void setEncoding(int encodingValue) {
        this.encoding = 5121;
    }

    final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * The span must be non-null. Only its special-display state is taken, as the initial
     * first-on-line flag.
     */
    public LayoutState3(Span span) {
        this.firstOnLine = span.isSpecialDisplay();
    }
}
