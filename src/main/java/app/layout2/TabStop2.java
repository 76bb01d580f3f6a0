/*
 * A tab-stop span built from a TabContext, holding an alignment and the context's indent mode.
 * fromSource keeps alignment codes 0 to 2 as they are, remaps the leader code and stores it with
 * setIndent; any other code throws IllegalStateException. Copies carry both fields, the value read
 * by getMinimumCount, and the layout.
 */
package app.layout2;

final class TabStop2 extends CharStyle {    
    
    private int alignment;
    
    private int position3;

    private TabStop2(int alignment, int position3) {
        this.alignment = alignment;
        this.position3 = position3;
    }

    static TabStop2 fromSource(TabContext tabContext) {
        TabStop2 tabStop2 = new TabStop2(alignmentFromCode(tabContext.getAlignment()), tabContext.getIndentMode());
        tabStop2.setIndent(leaderFromCode(tabContext.getLeaderCode()));
        return tabStop2;
    }

    private static int alignmentFromCode(int alignmentCode) {
        switch (alignmentCode) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            default:
                throw new IllegalStateException("Unexpected alignment value.");
        }
    }

    /**
     * The mapping is 0 to 1, 1 to 2, 2 to 5, 3 to 0 and 4 to 3, so the stored value is not the
     * source code.
     */
    private static int leaderFromCode(int leaderCode) {
        switch (leaderCode) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 0;
            case 4:
                return 3;
            default:
                throw new IllegalStateException("Unexpected leader character value.");
        }
    }

    @Override
    final boolean isBold() {
        return true;
    }

    final int getAlignment2() {
        return this.alignment;
    }

    @Override
    final Span getParentSpanCopy() {
        TabStop2 tabStop2 = new TabStop2(this.alignment, this.position3);
        // The copy's indent comes from getMinimumCount, not from the TabContext leader code.
        tabStop2.setIndent(getMinimumCount());
        copyLayoutTo(tabStop2);
        return tabStop2;
    }

    /** What the tab is placed against (TabContext.getIndentMode). */
    final int getIndentMode() {
        return this.position3;
    }

    /**
     * The inline width the tab adds after itself (its trailing border). A right-aligned position
     * tab needs it beyond its minimum width before it can be placed.
     */
    final int getPadding() {
        return getTrailingBorder();
    }
}
