/*
 * Element node of an HTML tree that keeps a tag name, a namespace, attributes and child nodes, and
 * answers ViewState queries from them. Layout flags are computed in two passes through accept. The
 * opening pass classifies the tag and clears the flags, and the closing pass derives them from the
 * children, so the opening pass must run first. Child-element arrays and class-name lists are
 * cached and rebuilt only when the node list or the attribute map reports a new version.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.StringBuilders;
import java.util.Iterator;

class HtmlElement extends LayoutNode4 implements ViewState {
    private boolean fragment;
    private NodeList5 childNodes;
    private AttributeMap5 attributes;
    private long childCacheVersion;
    private ViewState[] childElements;
    private long classCacheVersion;
    private String namespace;
    private String tagName;
    private String[] classNames;
    /**
     * These six flags are cleared by classifyTag and set by updateFlags. They are exposed under
     * other names: inlineContent through isBlock and isLocked, formatBlock through isInline,
     * hasBlockChild through isVisible, atRoot through isHidden, leadingInline through isSelected
     * and trailingInline through isEnabled.
     */
    private boolean inlineContent;
    private boolean hasBlockChild;
    private boolean formatBlock;
    private boolean atRoot;
    private boolean leadingInline;
    private boolean trailingInline;
    /**
     * Shared empty result for elements without a class value; every such element returns this same
     * array from getNames.
     */
    private static String[] EMPTY_NAMES = new String[0];
    /**
     * Positions matter in classifyTag: 0-1 are script and style, and 2-5 are the tags that get
     * inlineContent set.
     */
    private static final StringIndexMap2 rawTags = new StringIndexMap2("script", "style", "img", "svg", "br", "hr");

    /**
     * Puts the element in the XHTML namespace with an empty attribute map.
     */
    HtmlElement(String tagName) {
        this(tagName, "http://www.w3.org/1999/xhtml", new AttributeMap5());
    }

    HtmlElement(String tagName, String namespace, AttributeMap5 attributes) {
        StringUtils3.isNotEmpty(tagName);
        this.tagName = tagName;
        this.namespace = namespace;
        this.childNodes = new NodeList5(this);
        this.attributes = attributes;
    }

    HtmlElement(String tagName, boolean fragment) {
        this(tagName, "http://www.w3.org/1999/xhtml", new AttributeMap5());
        this.fragment = fragment;
    }

    // Walks up the owner chain until an element with a "lang" attribute is found
    private static String findLanguage(HtmlElement element) {
        // The element itself is checked first, so its own lang wins. The walk stops at the node
        // whose owner is null and returns an empty string if no node on the way has the attribute.
        for (HtmlElement current = element; ; current = current.getOwner()) {
            Attribute lang = current.attributes.getAttribute("lang");
            if (lang != null) {
                String value = lang.getValue();
                return value;
            }
            if (current.getOwner() == null) {
                break;
            }
        }

        return "";
    }

    private boolean classifyTag() {
        this.leadingInline = false;
        this.trailingInline = false;
        this.hasBlockChild = false;
        this.inlineContent = false;
        this.formatBlock = false;
        this.atRoot = false;
        int tagIndex = rawTags.indexOf(this.tagName);
        // Returns false for script and style with every flag cleared. img, svg, br and hr also get
        // inlineContent set, and all other tags return true.
        if (tagIndex != 0 && tagIndex != 1) {
            if (tagIndex == 2 || tagIndex == 3 || tagIndex == 4 || tagIndex == 5) {
                this.inlineContent = true;
            }

            return true;
        } else {
            return false;
        }
    }

    private void refreshClassNames() {
        String classValue = this.attributes.getValueOrDefault("class", "");
        // An empty or missing class attribute gives the shared empty array. The version stamp is
        // saved so that ensureClassNames skips the split until the attributes change.
        this.classNames = !StringUtils2.equalsNullSafe(classValue, "") ? CssConverter.splitTokens(classValue) : EMPTY_NAMES;
        this.classCacheVersion = this.attributes.getVersion();
    }

    private void ensureClassNames() {
        if (this.classCacheVersion != this.attributes.getVersion()) {
            this.refreshClassNames();
        }

    }

    private boolean updateFlags() {
        boolean first = true;
        HtmlElement lastFormatChild = null;
        Iterator iterator = this.childNodes.iterator();

        while (true) {
            while (iterator.hasNext()) {
                LayoutNode4 child = (LayoutNode4) iterator.next();
                // Among children whose isBlock holds, the first one sets leadingInline and the
                // last one sets trailingInline, each to the negation of that child's isInline. If
                // both children a and b are block and only b is inline, leadingInline becomes true
                // and trailingInline false.
                if (child.isBlock()) {
                    if (first) {
                        this.leadingInline = !child.isInline();
                        first = false;
                    }

                    this.inlineContent = true;
                    this.trailingInline = !child.isInline();
                }

                if (child.isInline()) {
                    this.hasBlockChild = true;
                    HtmlElement childElement = (HtmlElement) Casts.cast(child, HtmlElement.class);
                    if (childElement != null) {
                        lastFormatChild = childElement;
                    }
                }
            }

            // formatBlock holds when some child is inline, or when the tag is a block tag and some
            // child is block.
            this.formatBlock = BlockDisplay.isBlockTag(this.tagName) && this.inlineContent || this.hasBlockChild;
            if (lastFormatChild != null) {
                // Only the last HtmlElement child whose isInline holds gets atRoot here, and an
                // element with no owner gets it as well.
                lastFormatChild.atRoot = true;
            }

            if (this.getOwner() == null) {
                this.atRoot = true;
            }

            return true;
        }
    }

    @Override
    protected final boolean isLeaf2() {
        // True only for the four tag names pre, xmp, listing and plaintext, compared
        // case-sensitively.
        return "pre".equals(this.tagName) || "xmp".equals(this.tagName) || "listing".equals(this.tagName) || "plaintext".equals(this.tagName);
    }

    @Override
    final boolean isBlock() {
        return this.inlineContent;
    }

    @Override
    final boolean isInline() {
        return this.formatBlock;
    }

    @Override
    public final String getTagName() {
        return this.tagName;
    }

    @Override
    public final String getAttribute(String name) {
        return this.attributes.getValueOrDefault(name, null);
    }

    @Override
    public final String getAttributeOrDefault(String name, String defaultValue) {
        return this.attributes.getValueOrDefault(name, defaultValue);
    }

    final String getNamespace() {
        return this.namespace;
    }

    final HtmlElement findSiblingByTag(String tag) {
        // Walks an ItemIterator started at this element and returns the first HtmlElement with an
        // equal tag met while the iterator reports descending, or null.
        ItemIterator iterator = new ItemIterator(this);

        while (iterator.advance()) {
            if (iterator.isDescending()) {
                HtmlElement element = (HtmlElement) Casts.cast(iterator.current(), HtmlElement.class);
                if (element != null && StringUtils2.equalsNullSafe(element.tagName, tag)) {
                    return element;
                }
            }
        }

        return null;
    }

    public final AttributeMap5 getAttributes() {
        return this.attributes;
    }

    final NodeList5 getChildNodes() {
        return this.childNodes;
    }

    @Override
    public final String getName() {
        // Resolves to the lang attribute of this element or of its nearest owner that has one.
        return findLanguage(this);
    }

    @Override
    public final NamedNode[] getChildren() {
        // While the child list version is unchanged, the cached array itself is returned, so
        // callers share it. Otherwise it is rebuilt in two passes: the first counts ViewState
        // children to size the array and the second fills it in order, so children [element, text,
        // element] give an array of two.
        if (this.childCacheVersion == this.childNodes.getVersion()) {
            return this.childElements;
        } else {
            int index = 0;
            int count = 0;

            Iterator iterator;
            LayoutNode4 node;
            for (iterator = this.childNodes.iterator(); iterator.hasNext(); count += node instanceof ViewState ? 1 : 0) {
                node = (LayoutNode4) iterator.next();
            }

            this.childElements = new ViewState[count];

            for (iterator = this.childNodes.iterator(); iterator.hasNext(); index += node instanceof ViewState ? 1 : 0) {
                node = (LayoutNode4) iterator.next();
                if (node instanceof ViewState) {
                    this.childElements[index] = (ViewState) node;
                }
            }

            this.childCacheVersion = this.childNodes.getVersion();
            return this.childElements;
        }
    }

    @Override
    public final String getTag() {
        return this.tagName;
    }

    @Override
    public final String replaceValue(String name, String defaultValue) {
        return this.attributes.getValueOrDefault(name, defaultValue);
    }

    @Override
    public final NamedNode getParent() {
        // Looks forward through getNextSibling and returns the first sibling that is a ViewState,
        // or null at the end of the list.
        for (LayoutNode4 node = this.getNextSibling(); node != null; node = node.getNextSibling()) {
            if (node instanceof ViewState) {
                return (ViewState) node;
            }
        }

        return null;
    }

    @Override
    protected final boolean accept(boolean opening, boolean closing) {
        // The opening call classifies the tag and the closing call derives the flags from the
        // children; the closing argument is not read.
        return opening ? this.classifyTag() : this.updateFlags();
    }

    @Override
    public final String getLabel() {
        return this.namespace;
    }

    @Override
    public final String getValue() {
        // Returns only the text of the first HtmlTextNode child, or "" if there is none.
        for (int i = 0; i < this.childNodes.getCount(); ++i) {
            if (this.childNodes.getNode(i) instanceof HtmlTextNode) {
                return ((HtmlTextNode) this.childNodes.getNode(i)).getText();
            }
        }

        return "";
    }

    @Override
    public final NamedNode getNext() {
        // Climbs getParent2 links and returns the nearest ancestor that is a ViewState, or null.
        for (LayoutNode4 node = this.getParent2(); node != null; node = node.getParent2()) {
            if (node instanceof ViewState) {
                return (ViewState) node;
            }
        }

        return null;
    }

    @Override
    public final boolean isLeaf() {
        return this.fragment;
    }

    @Override
    public final boolean isHidden() {
        return this.atRoot;
    }

    @Override
    public final NamedNode getLast() {
        for (int i = 0; i < this.childNodes.getCount(); ++i) {
            if (this.childNodes.getNode(i) instanceof ViewState) {
                return (ViewState) this.childNodes.getNode(i);
            }
        }

        return null;
    }

    @Override
    public final boolean isLocked() {
        return this.inlineContent;
    }

    @Override
    public final NamedNode getFirstChild() {
        return this.getOwner();
    }

    @Override
    public final String format(String name) {
        return this.attributes.getValueOrDefault(name, null);
    }

    @Override
    public final boolean isVisible() {
        return this.hasBlockChild;
    }

    @Override
    public final String[] getNames() {
        this.ensureClassNames();
        return this.classNames;
    }

    @Override
    public final boolean isEnabled() {
        return this.trailingInline;
    }

    @Override
    public final boolean isReadOnly() {
        // True only when exactly one child is an HtmlElement and no other child reports isBlock.
        // Children [element] give true, while [element, element] and an empty list give false.
        boolean found = false;

        for (LayoutNode4 child : (Iterable<LayoutNode4>) this.childNodes) {
            if (child instanceof HtmlElement) {
                if (found) {
                    return false;
                }

                found = true;
            } else if (child.isBlock()) {
                return false;
            }
        }

        return found;
    }

    @Override
    public final boolean isSelected() {
        return this.leadingInline;
    }

    @Override
    final void appendTo(StringBuilder builder, NamespaceContext context) {
        // pushScope is matched by popScope at the end, so the namespace context covers this
        // element while its attributes and children are written.
        context.pushScope(this);
        builder.append('<');
        StringBuilders.appendIfNotNull(builder, this.tagName);
        String attributeText = this.attributes.toXmlString(context);
        if (!StringUtils2.equalsNullSafe(attributeText, "")) {
            builder.append(' ');
            StringBuilders.appendIfNotNull(builder, attributeText);
        }

        if (this.childNodes.getCount() == 0) {
            // An element without children is written self-closing, as in <br />.
            StringBuilders.appendIfNotNull(builder, " />");
        } else {
            builder.append('>');
            // A leading newline in these elements is dropped by parsers, so it is written twice
            if ("http://www.w3.org/1999/xhtml".equals(this.namespace) && ("pre".equals(this.tagName) || "textarea".equals(this.tagName) || "listing".equals(this.tagName)) && this.childNodes.getCount() > 0 && this.childNodes.getNode(0) instanceof HtmlTextNode) {
                String text = ((HtmlTextNode) this.childNodes.getNode(0)).getText();
                if (text.length() > 0 && text.charAt(0) == '\n') {
                    builder.append('\n');
                }
            }

            for (LayoutNode4 child : (Iterable<LayoutNode4>) this.childNodes) {
                child.appendTo(builder, context);
            }

            StringBuilders.appendIfNotNull(builder, "</");
            StringBuilders.appendIfNotNull(builder, this.tagName);
            builder.append('>');
        }

        context.popScope();
    }
}
