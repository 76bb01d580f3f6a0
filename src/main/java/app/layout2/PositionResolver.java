/*
 * Finds the paragraph box whose style supplies a field's value. The field's start token picks
 * where the search starts: token 33 uses the field's start node, and token 37 uses the page
 * reference's resolved field. If that node lies inside an ancestor of type 4, resolveNode searches
 * from the context instead. Otherwise findInContainer searches from the node itself. Candidate
 * boxes pass through adaptStyle, which keeps only those that isMatch accepts.
 */
package app.layout2;

final class PositionResolver extends StyleResolver4 {
    private FieldBase cursor;

    private FieldResult context;

    static StyledBox find(FieldBase cursor, FieldResult context) {
        return new PositionResolver(cursor, context).locate();
    }

    private PositionResolver(FieldBase cursor, FieldResult p) {
        this.cursor = cursor;
        this.context = p;
    }

    final boolean matches() {
        return false;
    }

    final StyledBox adaptStyle(StyledBox value) {
        if (value == null) return null;

        // Only boxes passing every isMatch test are kept. All others become null.
        return (isMatch(value) ? value : null);
    }

    private boolean isMatch(StyledBox value) {
        ContentNode4 s = value.getAncestorOfType(1);
        // The box must share the context's ancestor of type 1 and have a parent of type 3.
        if ((s == null) || (s != this.context.getAncestorOfType(1))) return false;

        if (value.findParentOfType(3) == null) return false;

        int nId = value.getProps().getNestingId();
        if (!FieldCodeMapper.isValidLevel(nId)) return false;

        // The box's nesting id must be a valid level and equal both the context's column gap value
        // and the style identifier checked below.
        if (this.context.getSettings().getColumnGap() != nId) return false;

        // The box must have a list label with alternative text.
        if (!value.getListLabel().hasAltText()) return false;

        if ((value.getParagraphFormat().getStyle() == null)
                || (value.getParagraphFormat().getStyle().getStyleIdentifier() != nId)) return false;

        // The last test requires at least one word character in the style's name.
        return ((value.getParagraphFormat().getStyle() != null) && hasWordChar(value));
    }

    private static boolean hasWordChar(StyledBox value) {
        String s = value.getParagraphFormat().getStyle().getName();
        for (int i = 0; i < s.length(); i++) {
            if (app.core.StringUtils3.isWordChar(s.charAt(i))) return true;
        }
        return false;
    }

    private StyledBox locate() {
        Node2 node2 = nextContainer();
        if (node2 == null) return null;

        ContentNode4 container = node2.getAncestorOfType(4);
        // Inside an ancestor of type 4, the search moves to the context through resolveNode.
        if (container != null) return this.resolveNode();

        return this.findInContainer(node2);
    }

    private StyledBox findInContainer(Node2 node2) {
        // A search with flags false and true runs first. Flags true and false are tried only when
        // it finds nothing.
        StyledBox t = findStyle(node2, false, true);
        if (t != null) return t;

        return findStyle(node2, true, false);
    }

    private StyledBox resolveNode() {
        int token = this.cursor.getStartToken();
        if (token == 37) return null;

        // Documents in compatibility mode below 15 use resolveStyle on the field directly.
        if ((this.cursor.getStartNode().requireMainDocument().getViewSettings()).getCompatMode() < 15)
            return resolveStyle(this.cursor);

        ContentNode4 s = this.context.getBody();
        StyledBox style = null;
        // The first choice is the first child of type 8 in the context's body. Then come two
        // findStyle searches on the context with different flags.
        if ((s != null) && s.hasChildNodes()) style = toStyleOrNull(s.getChild(8, 0, true));

        if (style == null) style = findStyle(this.context, false, false);

        if (style != null) return style;

        return findStyle(this.context, true, true);
    }

    private Node2 nextContainer() {
        int token = this.cursor.getStartToken();
        switch (token) {
            case 33:
                return this.cursor.getStartNode();
            case 37:
                PageReference pageRef = (PageReference) this.cursor;
                return pageRef.getResolvedField();
            }

        // Any other start token yields no container, so find returns null.
        return null;
    }
}
