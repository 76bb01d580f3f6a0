/*
 * Builds a tree of element nodes through a cursor, `currentNode`, that marks the element receiving
 * new content. `openNode` appends an element as the last child of the cursor and moves the cursor
 * onto it. `closeNode` finishes the cursor element and steps back to its parent. Leaf nodes and
 * attributes attach to the cursor without moving it. Style attributes are cached so that equal
 * inputs reuse one attribute instance.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;
import app.layout2.NumberFormatHelper;
import app.core.SequenceConstants;
import app.core.StringBuilders;
import app.core.StringUtils2;
import java.util.HashMap;

final class MarkupTreeBuilder {

    private GridBuilder rootNode;

    private GridBuilder currentNode;

    /**
     * Keyed by computed style, so adding the same style twice attaches the same `StyleEntry`
     * object.
     */
    private HashMap<ComputedStyle, StyleEntry> styleCache;
    /**
     * Keyed by the "name=value" text built in `addStyleAttribute`.
     */
    private HashMap<String, NamedEntry2> styleAttributes;

    MarkupTreeBuilder() {
        this(null);
    }

    MarkupTreeBuilder(GridBuilder rootNode) {
        styleCache = new HashMap<ComputedStyle, StyleEntry>();
        styleAttributes = new HashMap<String, NamedEntry2>();

        this.rootNode = rootNode;
        this.currentNode = rootNode;
    }

    /**
     * Uses the cursor's child count as the index, so the new node goes last; on an empty builder
     * the index is 0.
     */
    private void appendNode(GridBuilder tag) {

        // Insert at the end of the list
        insertChild(currentNode != null ? currentNode.getChildren().getCount() : 0, tag);

    }

    private void appendLeaf(LayoutNode7 node) {
        this.currentNode.getChildren().add(node);

    }

    /**
     * Writes two spaces of indent per depth level and marks the cursor element with "*". It
     * recurses only into `GridBuilder` children, so leaves are not printed. For a root "doc" with
     * current child "p", the output is "doc" then "  p*".
     */
    private void appendTree(GridBuilder source, int tabs, StringBuilder sb) {

        StringBuilders.appendLine(sb, StringUtils2.repeat(' ', tabs * 2) + source.getTagName() + (source == this.currentNode ? "*" : ""));

        for (LayoutNode7 ch : source.getChildren()) {
            if (ch instanceof GridBuilder) {
                appendTree((GridBuilder) ch, tabs + 1, sb);
            }

        }

    }

    final void appendText(String value) {

        StringUtils2.equalsNullSafe(currentNode.getTagName(), value);

        this.closeNode();

    }

    /**
     * Must be the first call, because a builder that already has a root throws.
     */
    final void beginDocument() {

        if (this.rootNode != null) {
            throw new IllegalStateException();
        }

        this.appendNode(new DocumentRoot());

    }

    final void addRawText(String text) {
        this.appendLeaf(new RawText(text));
    }

    final void addStyleReference(ComputedStyle lhs) {

        // Drops any earlier "style" attribute before adding the new entry.
        this.currentNode.getAttributes().removeByName("style");

        StyleEntry result = MapUtils.mapGetOrNull(this.styleCache, lhs);
        if (result == null) {
            result = new StyleEntry(lhs);
            this.styleCache.put(lhs, result);
        }

        this.currentNode.getAttributes().add(result);
    }

    final void addDirective(String text) {
        this.appendLeaf(new TextWriterNode(text));
    }

    final void addStyleAttribute(String name, String value) {

        StringUtils2.equalsMode(name, "style", SequenceConstants.SIX);

        // For example, name "width" and value "10" give the key "width=10".
        String sig = name + "=" + value;

        NamedEntry2 result = MapUtils.mapGetOrNull(styleAttributes, sig);
        if (result == null) {
            result = new NamedEntry2(name, value);
            MapUtil.add(this.styleAttributes, sig, result);
        }

        this.currentNode.getAttributes().add(result);
    }

    final void addAttribute(String name, boolean value) {
        this.appendLeaf(new TextToggle(name, value));
    }

    /**
     * On an empty builder, a `DocumentRoot` or `RootFragment` becomes the root and the cursor
     * without being inserted as a child. Any other node gets a new `RootFragment` as root and is
     * inserted under it. For example, `openNode("p", 0)` on an empty builder yields a fragment
     * root whose only child "p" is current.
     */
    final void insertChild(int index, GridBuilder xl) {

        boolean isRoot = false;
        if (this.rootNode == null) {
            // Check for the two allowed types
            if (xl instanceof DocumentRoot == false && xl instanceof RootFragment == false) {
                isRoot = false;
                this.rootNode = new RootFragment();
            } else {
                isRoot = true;
                this.rootNode = xl;
            }
            currentNode = this.rootNode;
        }

        if ((isRoot == false)) {
            if (index >= 0) {
                currentNode.getChildren().getCount();
            }

            currentNode.getChildren().insert(index, xl);
            currentNode = xl;
        }
    }

    final GridBuilder getRootNode() {
        return rootNode;
    }

    final GridBuilder getCurrentNode() {
        return currentNode;
    }

    final void addBreak() {
        this.appendLeaf(new CloseTagVisitor());
    }

    final void addIntStyleAttribute(String name, int value) {
        addStyleAttribute(name, NumberFormatHelper.intToString(value));
    }

    final void openNode(String name, int indent) {
        appendNode(new GridBuilder(name, indent));
    }

    /**
     * Closing at the root throws, so extra closes cannot move the cursor above the root.
     */
    final void closeNode() {

        if (currentNode == rootNode) {
            throw new IllegalStateException();
        }

        this.currentNode.finish();

        currentNode = currentNode.getParentElement();

    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();

        if (rootNode != null) {
            appendTree(rootNode, 0, sb);
        }

        return sb.toString();
    }
}
