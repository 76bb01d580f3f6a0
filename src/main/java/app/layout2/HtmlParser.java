package app.layout2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * A small HTML5 tree builder over HtmlTokeniser: it keeps the stack of open elements, creates the
 * implied html, head and body elements, closes the elements whose end tags HTML may leave out
 * (p, li, dt, dd, option, tr, td and th), keeps void elements empty, switches the tokeniser to
 * raw text, RCDATA, script data or plain text after the start tags that need it, and follows the
 * SVG and MathML namespaces. Comments and the doctype are not kept.
 */
final class HtmlParser {
    private static final String HTML_NAMESPACE = "http://www.w3.org/1999/xhtml";
    private static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";
    private static final String MATHML_NAMESPACE = "http://www.w3.org/1998/Math/MathML";

    private static final HashSet<String> VOID_ELEMENTS = new HashSet<>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param",
            "source", "track", "wbr", "keygen", "command", "basefont", "bgsound", "frame"));

    /** Elements that belong in head while the body has not started. */
    private static final HashSet<String> HEAD_ELEMENTS = new HashSet<>(Arrays.asList(
            "base", "basefont", "bgsound", "link", "meta", "noframes", "script", "style", "template",
            "title"));

    /** Start tags that close an open p element. */
    private static final HashSet<String> CLOSES_PARAGRAPH = new HashSet<>(Arrays.asList(
            "address", "article", "aside", "blockquote", "center", "details", "dialog", "dir", "div",
            "dl", "fieldset", "figcaption", "figure", "footer", "form", "h1", "h2", "h3", "h4", "h5",
            "h6", "header", "hgroup", "hr", "li", "dd", "dt", "listing", "main", "menu", "nav", "ol",
            "p", "plaintext", "pre", "section", "summary", "table", "ul", "xmp"));

    /** Elements a search for an implied end tag does not look past. */
    private static final HashSet<String> SCOPE_BOUNDARIES = new HashSet<>(Arrays.asList(
            "html", "body", "table", "td", "th", "caption", "applet", "marquee", "object", "template",
            "svg", "math"));

    private final HtmlTokeniser tokeniser;
    private final boolean fragment;
    private final boolean scripting;
    private final ArrayList<HtmlElement> openElements = new ArrayList<>();
    private HtmlElement root;
    private HtmlElement head;
    private HtmlElement body;

    private HtmlParser(HtmlTokeniser tokeniser, boolean fragment, boolean scripting) {
        this.tokeniser = tokeniser;
        this.fragment = fragment;
        this.scripting = scripting;
    }

    /**
     * Builds the tree of the whole input. With fragment set, the root is a fragment html element;
     * with scripting set, noscript content is raw text as in a browser that runs scripts.
     */
    static HtmlDocument parse(HtmlTokeniser tokeniser, boolean fragment, boolean scripting) {
        HtmlParser parser = new HtmlParser(tokeniser, fragment, scripting);
        parser.run();
        return new HtmlDocument(parser.root, 0);
    }

    private void run() {
        this.root = new HtmlElement("html", this.fragment);
        this.openElements.add(this.root);
        while (true) {
            // CDATA sections are only read in SVG and MathML content.
            Sized2 token = this.tokeniser.read(!inForeignContent());
            switch (token.getSize()) {
                case 0:
                    addText(((LabelNode) token).getLabel());
                    break;
                case 3:
                    LabelItem tag = (LabelItem) token;
                    if (tag.isVisible()) {
                        startTag(tag);
                    } else {
                        endTag(tag.getLabel().toLowerCase(Locale.ROOT));
                    }
                    break;
                case 4:
                    return;
                default:
                    // Comments and the doctype are dropped.
                    break;
            }
        }
    }

    private HtmlElement current() {
        return this.openElements.get(this.openElements.size() - 1);
    }

    private boolean inForeignContent() {
        String namespace = current().getNamespace();
        return SVG_NAMESPACE.equals(namespace) || MATHML_NAMESPACE.equals(namespace);
    }

    private void addText(String text) {
        if (this.body == null && !inForeignContent() && !this.openElements.contains(this.head)) {
            // Whitespace before the body is dropped; other text starts the body.
            if (text.trim().isEmpty()) {
                return;
            }
            ensureBody();
        }
        current().getChildNodes().append(new HtmlTextNode(text));
    }

    private void ensureHead() {
        if (this.head == null) {
            this.head = new HtmlElement("head");
            this.root.getChildNodes().append(this.head);
        }
    }

    /** Closes head if it is open and opens the body. */
    private void ensureBody() {
        if (this.body != null) {
            return;
        }
        while (current() != this.root) {
            this.openElements.remove(this.openElements.size() - 1);
        }
        this.body = new HtmlElement("body");
        this.root.getChildNodes().append(this.body);
        this.openElements.add(this.body);
    }

    private void startTag(LabelItem tag) {
        boolean foreign = inForeignContent();
        String name = foreign ? tag.getLabel() : tag.getLabel().toLowerCase(Locale.ROOT);
        AttributeMap5 attributes = tag.getStyle() != null ? tag.getStyle() : new AttributeMap5();
        if (!foreign) {
            switch (name) {
                case "html":
                    mergeAttributes(this.root, attributes);
                    return;
                case "head":
                    if (this.head == null && this.body == null) {
                        this.head = new HtmlElement("head", HTML_NAMESPACE, attributes);
                        this.root.getChildNodes().append(this.head);
                        this.openElements.add(this.head);
                    }
                    return;
                case "body":
                    if (this.body == null) {
                        ensureBody();
                    }
                    mergeAttributes(this.body, attributes);
                    return;
                default:
                    break;
            }
            if (this.body == null) {
                if (HEAD_ELEMENTS.contains(name)) {
                    ensureHead();
                    if (current() != this.head) {
                        this.openElements.add(this.head);
                    }
                } else {
                    ensureBody();
                }
            }
            closeImpliedElements(name);
        }

        String namespace = namespaceFor(name, foreign);
        HtmlElement element = new HtmlElement(name, namespace, attributes);
        current().getChildNodes().append(element);
        boolean isVoid = HTML_NAMESPACE.equals(namespace) && VOID_ELEMENTS.contains(name);
        if (isVoid || (tag.isReadOnly() && !HTML_NAMESPACE.equals(namespace))) {
            // A void element, or a self-closing SVG or MathML element, stays empty.
            return;
        }
        this.openElements.add(element);
        if (HTML_NAMESPACE.equals(namespace)) {
            enterContentModel(name);
        }
    }

    /** The namespace of a new element: svg and math start their own, children inherit it. */
    private String namespaceFor(String name, boolean foreign) {
        if (foreign) {
            return current().getNamespace();
        }
        if ("svg".equals(name)) {
            return SVG_NAMESPACE;
        }
        if ("math".equals(name)) {
            return MATHML_NAMESPACE;
        }
        return HTML_NAMESPACE;
    }

    /** Switches the tokeniser to the content model the element's body is read in. */
    private void enterContentModel(String name) {
        switch (name) {
            case "title":
            case "textarea":
                this.tokeniser.enterRcdata();
                break;
            case "style":
            case "xmp":
            case "iframe":
            case "noembed":
            case "noframes":
                this.tokeniser.enterRawtext();
                break;
            case "noscript":
                if (this.scripting) {
                    this.tokeniser.enterRawtext();
                }
                break;
            case "script":
                this.tokeniser.enterScriptData();
                break;
            case "plaintext":
                this.tokeniser.enterPlaintext();
                break;
            default:
                break;
        }
    }

    /** Closes the elements whose end tag is implied by the start tag name. */
    private void closeImpliedElements(String name) {
        if (CLOSES_PARAGRAPH.contains(name)) {
            closeInScope("p");
        }
        switch (name) {
            case "li":
                closeInScope("li");
                break;
            case "dt":
            case "dd":
                closeInScope("dt");
                closeInScope("dd");
                break;
            case "option":
                closeInScope("option");
                break;
            case "tr":
                closeInScope("td");
                closeInScope("th");
                closeInScope("tr");
                break;
            case "td":
            case "th":
                closeInScope("td");
                closeInScope("th");
                break;
            default:
                break;
        }
    }

    /** Pops up to and including the nearest open element of that name within the scope. */
    private void closeInScope(String name) {
        int index = findInScope(name);
        if (index > 0) {
            popTo(index);
        }
    }

    private int findInScope(String name) {
        for (int i = this.openElements.size() - 1; i > 0; i--) {
            HtmlElement element = this.openElements.get(i);
            if (name.equals(element.getTagName())) {
                return i;
            }
            if (SCOPE_BOUNDARIES.contains(element.getTagName())) {
                return -1;
            }
        }
        return -1;
    }

    private void popTo(int index) {
        while (this.openElements.size() > index) {
            this.openElements.remove(this.openElements.size() - 1);
        }
    }

    private void endTag(String name) {
        switch (name) {
            case "html":
            case "body":
                return;
            case "head":
                if (current() == this.head) {
                    popTo(this.openElements.size() - 1);
                }
                return;
            case "br":
                // </br> is read as <br>.
                ensureBody();
                current().getChildNodes().append(new HtmlElement("br"));
                return;
            case "p":
                if (findInScope("p") < 0) {
                    // A </p> without an open p makes an empty paragraph.
                    ensureBody();
                    current().getChildNodes().append(new HtmlElement("p"));
                    return;
                }
                break;
            default:
                break;
        }
        for (int i = this.openElements.size() - 1; i > 0; i--) {
            HtmlElement element = this.openElements.get(i);
            if (name.equalsIgnoreCase(element.getTagName())) {
                popTo(i);
                return;
            }
            if (SCOPE_BOUNDARIES.contains(element.getTagName()) && !name.equals("table")) {
                // An end tag that does not match inside a table cell or object is ignored.
                return;
            }
        }
    }

    /** Adds the attributes the element does not have yet (a repeated html or body tag). */
    private static void mergeAttributes(HtmlElement element, AttributeMap5 attributes) {
        for (Attribute attribute : attributes) {
            if (element.getAttributes().getAttribute(attribute.getName()) == null) {
                element.getAttributes().addAttribute(attribute);
            }
        }
    }
}
