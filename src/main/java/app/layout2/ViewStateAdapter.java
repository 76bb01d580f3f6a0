package app.layout2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an element of the output markup tree (NodeOwner, as the HTML writers build it) as a
 * ViewState, so that the style machinery written for the parsed HTML tree (HtmlElement) can
 * compute the CSS of the elements being written. The navigation follows HtmlElement's reading of
 * NamedNode: getFirstChild is the parent element, getLast the first child element, getParent the
 * next sibling element and getNext the previous one; getName is the language in effect and
 * getLabel the namespace. One adapter is kept per element, so an element and its adapter stay
 * interchangeable by identity while the adapter is in use (StyleComputer compares its stack by
 * identity).
 */
final class ViewStateAdapter implements ViewState {
    private static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    private static final String[] NO_NAMES = new String[0];

    /**
     * The adapters in use. The adapter is held weakly too (it refers to its element, which would
     * otherwise keep the entry alive); while anyone holds an adapter, of gives that same one.
     */
    private static final Map<NodeOwner, WeakReference<ViewStateAdapter>> ADAPTERS =
            new WeakHashMap<NodeOwner, WeakReference<ViewStateAdapter>>();

    private final NodeOwner element;

    private ViewStateAdapter(NodeOwner element) {
        this.element = element;
    }

    /** The adapter of the element; the same object on every call for the same element. */
    static ViewStateAdapter of(NodeOwner element) {
        if (element == null) {
            return null;
        }
        synchronized (ADAPTERS) {
            WeakReference<ViewStateAdapter> held = ADAPTERS.get(element);
            ViewStateAdapter adapter = held != null ? held.get() : null;
            if (adapter == null) {
                adapter = new ViewStateAdapter(element);
                ADAPTERS.put(element, new WeakReference<ViewStateAdapter>(adapter));
            }
            return adapter;
        }
    }

    /** The element this adapter shows. */
    NodeOwner getElement() {
        return this.element;
    }

    private NodeOwner parentElement() {
        LayoutNode7 parent = this.element.getParent();
        return parent instanceof NodeOwner ? (NodeOwner) parent : null;
    }

    /** The element children, in order. */
    private ArrayList<NodeOwner> childElements() {
        ArrayList<NodeOwner> children = new ArrayList<NodeOwner>();
        for (LayoutNode7 child : this.element.getChildren()) {
            if (child instanceof NodeOwner) {
                children.add((NodeOwner) child);
            }
        }
        return children;
    }

    private static boolean isBlock(LayoutNode7 node) {
        return node instanceof NodeOwner && BlockDisplay.isBlockTag(((NodeOwner) node).getTagName());
    }

    // ---- ViewState: the layout flags, read from the children as HtmlElement sets them.

    /** The root element, or the last inline element child of its parent. */
    @Override
    public boolean isHidden() {
        NodeOwner parent = parentElement();
        if (parent == null) {
            return true;
        }
        NodeOwner lastInline = null;
        for (LayoutNode7 child : parent.getChildren()) {
            if (child instanceof NodeOwner && !isBlock(child)) {
                lastInline = (NodeOwner) child;
            }
        }
        return lastInline == this.element;
    }

    /** Whether a child is a block. */
    @Override
    public boolean isLocked() {
        for (LayoutNode7 child : this.element.getChildren()) {
            if (isBlock(child)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a child is inline content (text or an inline element). */
    @Override
    public boolean isVisible() {
        for (LayoutNode7 child : this.element.getChildren()) {
            if (!isBlock(child)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the last child is a block. */
    @Override
    public boolean isEnabled() {
        LayoutNode7 last = null;
        for (LayoutNode7 child : this.element.getChildren()) {
            last = child;
        }
        return last != null && isBlock(last);
    }

    /** Exactly one element child, and no block that is not an element. */
    @Override
    public boolean isReadOnly() {
        int elements = 0;
        for (LayoutNode7 child : this.element.getChildren()) {
            if (child instanceof NodeOwner) {
                elements++;
            }
        }
        return elements == 1;
    }

    /** Whether the first child is a block. */
    @Override
    public boolean isSelected() {
        for (LayoutNode7 child : this.element.getChildren()) {
            return isBlock(child);
        }
        return false;
    }

    @Override
    public String getTagName() {
        return this.element.getTagName();
    }

    @Override
    public String getAttribute(String name) {
        return getAttributeOrDefault(name, null);
    }

    @Override
    public String getAttributeOrDefault(String name, String defaultValue) {
        LabeledEntry entry = this.element.getAttributes().findByName(name);
        return entry != null ? entry.getValueText() : defaultValue;
    }

    @Override
    public Object getAttributes() {
        return this.element.getAttributes();
    }

    // ---- NamedNode

    /** The language in effect: the nearest lang attribute up the parent chain, else "". */
    @Override
    public String getName() {
        for (NodeOwner current = this.element; current != null; ) {
            LabeledEntry lang = current.getAttributes().findByName("lang");
            if (lang != null) {
                return lang.getValueText();
            }
            LayoutNode7 parent = current.getParent();
            current = parent instanceof NodeOwner ? (NodeOwner) parent : null;
        }
        return "";
    }

    @Override
    public NamedNode[] getChildren() {
        ArrayList<NodeOwner> children = childElements();
        NamedNode[] result = new NamedNode[children.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = of(children.get(i));
        }
        return result;
    }

    @Override
    public String getTag() {
        return this.element.getTagName();
    }

    @Override
    public String replaceValue(String name, String defaultValue) {
        return getAttributeOrDefault(name, defaultValue);
    }

    /** The next sibling element. */
    @Override
    public NamedNode getParent() {
        for (LayoutNode7 node = this.element.getNext(); node != null; node = node.getNext()) {
            if (node instanceof NodeOwner) {
                return of((NodeOwner) node);
            }
        }
        return null;
    }

    @Override
    public String getLabel() {
        return XHTML_NAMESPACE;
    }

    /** The text of the first text child, or "". */
    @Override
    public String getValue() {
        for (LayoutNode7 child : this.element.getChildren()) {
            if (child instanceof TextRun7) {
                return ((TextRun7) child).getText();
            }
        }
        return "";
    }

    /** The previous sibling element. */
    @Override
    public NamedNode getNext() {
        NodeOwner parent = parentElement();
        if (parent == null) {
            return null;
        }
        NodeOwner previous = null;
        for (LayoutNode7 child : parent.getChildren()) {
            if (child == this.element) {
                return of(previous);
            }
            if (child instanceof NodeOwner) {
                previous = (NodeOwner) child;
            }
        }
        return null;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    /** The first child element. */
    @Override
    public NamedNode getLast() {
        ArrayList<NodeOwner> children = childElements();
        return children.isEmpty() ? null : of(children.get(0));
    }

    /** The parent element. */
    @Override
    public NamedNode getFirstChild() {
        return of(parentElement());
    }

    @Override
    public String format(String name) {
        return getAttributeOrDefault(name, null);
    }

    /** The class names of the class attribute. */
    @Override
    public String[] getNames() {
        String classValue = getAttributeOrDefault("class", "");
        return classValue.isEmpty() ? NO_NAMES : CssConverter.splitTokens(classValue);
    }
}
