package app.layout2;

/**
  Represents a pair of borders.
**/
final class BorderPair {
    private boolean isVisible;
    private FieldDispatcher2 startBorder;
    private FieldDispatcher2 endBorder;

    /**
     * The parent link forms the chain that findParent walks outward.
     */
    BorderPair(FieldDispatcher2 topBorder, FieldDispatcher2 bottomBorder, boolean invalidEdge, BorderPair parentBorders, boolean topLevel) {
        startBorder = topBorder;
        isVisible = invalidEdge;
        outerBorder = parentBorders;
        isEmptyStart = topLevel;
        endBorder = bottomBorder;
    }

    static BorderPair empty() { return EMPTY;}
    /**
     * True only when both borders are present and their styles match.
     */
    private boolean hasMatchingValues() {
        return !isEndMissing() && !isStartMissing() && startBorder.getValue().matchesOther(endBorder.getValue());
    }
    /**
     * One shared instance with no borders and no parent.
     */
    private static BorderPair EMPTY = new BorderPair(null, null, true, null, true);
    private boolean isEndMissing() { return endBorder == null;}
    /**
     * True when both the own and the inherited start border are missing, or when both are present
     * with matching styles.
     */
    private boolean matchesParentStart() {
        FieldDispatcher2 ancestorBorder = findParent();
        return (startBorder == null && ancestorBorder == null) || (startBorder != null && ancestorBorder != null && startBorder.getValue().matchesOther(ancestorBorder.getValue()));
    }
    private boolean isStartMissing() { return startBorder == null;}
    /**
     * Returns the start border of the nearest ancestor whose flag is set, or null when there is
     * none. A null start border on that ancestor also gives null.
     */
    private FieldDispatcher2 findParent() {
        for (BorderPair border = outerBorder; border != null; border = border.outerBorder)
        {
            if (border.isEmptyStart) return border.startBorder;
        }
        return null;
    }

    final boolean getVisible() {
        return isVisible;
    }

    private boolean isEmptyStart;

    private BorderPair outerBorder;

    /**
      Underlying bottom border.
    **/
    final FieldDispatcher2 getEnd() {
        return endBorder;
    }

    /**
      Underlying top border.
    **/
    final FieldDispatcher2 getStart() {
        return startBorder;
    }

    /**
      Gets the bottom border that should be rendered directly into the current
      tag.
    **/
    final FieldDispatcher2 getStartColor() {
        // If there is no bottom border, or the bottom border has the same
        // style as the top one, we only want to render the top border once.
        // Return null to indicate we should not render anything here.
        return isEndMissing() || hasMatchingValues() ? null : endBorder;
    }

    /**
      Gets the top border that should be rendered directly into the current
      tag.
    **/
    final FieldDispatcher2 getEndColor() {
        // Render the top border only if it differs from the inherited one.
        return isStartMissing() || matchesParentStart() ? null : startBorder;
    }
}
