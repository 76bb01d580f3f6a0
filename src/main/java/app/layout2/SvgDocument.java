/*
 * Parses SVG markup into a tree of SvgElement nodes, then measures, draws and serializes that
 * tree. Each constructor reads from a TokenReader, and parseElement builds the root by collecting
 * attributes and namespace declarations, then recursing through parseChildren and addChildElement.
 * An HtmlContext holds the current element, error reporting, fonts and extra elements gathered
 * while rendering. Most operations call ensureContext first, and only the first call that finds no
 * current element decides the location and size the context uses.
 */
package app.layout2;

import app.core.IntFormat;
import app.core.MathUtil;

import app.core.ByteSink2;
import app.core.FloatPacker;
import app.core.Lists;
import app.core.MapUtil;
import app.layout2.NumberFormatHelper;
import app.core.MathUtil;
import app.core.OdfOptions;
import app.core.Rectangle;
import app.core.FontProgram;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TokenReader;
import app.core.TransformAccumulator;
import java.util.HashMap;
import java.util.Map;

final class SvgDocument {
	/**
	 * Shared with the caller when the text constructor is used; the byte constructor creates its
	 * own.
	 */
	private HtmlContext context;
	/**
	 * Set once during construction; when the text is malformed it is an empty svg element instead.
	 */
	private SvgElement root;

    /**
     * An element without a namespace URI is given the SVG namespace, so unqualified markup is
     * still treated as SVG.
     */
    private static String resolveNamespace(final TokenReader reader) {
        if (StringUtils3.isNotEmpty(reader.getNamespaceUri())) {
            return reader.getNamespaceUri();
        }
        return "http://www.w3.org/2000/svg";
    }

    /**
     * Returns the prefix-to-URI pairs the reader reports, minus the default (empty) prefix and
     * "svg". Example: prefixes "", "svg" and "xlink" give a map holding only "xlink".
     */
    private static HashMap<String, String> collectPlainAttributes(final TokenReader reader) {
        final Map<String, String> namespaces = reader.getNamespaces();
        final HashMap<String, String> declarations = new HashMap<String, String>();
        for (final Map.Entry<String, String> entry : namespaces.entrySet()) {
            if (StringUtils3.isNotEmpty(entry.getKey()) && !"svg".equals(entry.getKey())) {
                MapUtil.add(declarations, entry.getKey(), entry.getValue());
            }
        }
        return declarations;
    }

    /**
     * Keys are qualified names, except for xlink href and attributes in the XML namespace, which
     * are keyed by local name; the first attribute to claim a key wins. Example: xlink:href="#a"
     * is stored under "href" as ("xlink:href", "#a"), and a later plain href on the same element
     * is dropped.
     */
    private static HashMap<String, NameValuePair> parseAttributes(final TokenReader reader) {
        final HashMap<String, NameValuePair> attributes = new HashMap<String, NameValuePair>();
        while (reader.moveToNextAttribute()) {
            final String namespace = reader.lookupNamespace(reader.getPrefix());
            boolean useLocalName = false;
            // The labelled block sets useLocalName only when one of the two conditions holds;
            // break check leaves it false.
            check: {
                if (!isXlinkHref(reader.getLocalName(), namespace)) {
                    if (!"http://www.w3.org/XML/1998/namespace".equals(namespace)) {
                        break check;
                    }
                }
                useLocalName = true;
            }
            String key;
            if (useLocalName) {
                key = reader.getLocalName();
            }
            else {
                key = reader.getName();
            }
            if (!attributes.containsKey(key)) {
                MapUtil.add(attributes, key, new NameValuePair(reader.getName(), reader.getValue()));
            }
        }
        return attributes;
    }

    /**
     * The new element is parsed completely, with its own children, before it is linked in. Sibling
     * links are set before appending, so the list's last entry is still the previous sibling; the
     * first child gets a null previous link.
     */
    private void addChildElement(final TokenReader reader, final SvgElement parent) {
        final SvgElement svgElement = this.parseElement(reader, parent);
		SvgElement previous;
        if (parent.getChildren2().size() > 0) {
            previous = parent.getChildren2().get(parent.getChildren2().size() - 1);
            previous.setNextSibling(svgElement);
        }
		else {
            previous = null;
        }
        svgElement.setPreviousSibling(previous);
        svgElement.setNextSibling(null);
        Lists.addAndGetIndex(parent.getChildren2(), svgElement);
    }

    /**
     * Takes effect only while the context has no current element, and later location and size
     * arguments are ignored. The location and size given to computeSize therefore count only if no
     * other operation ran first.
     */
    private void ensureContext(final DoublePair location, final DoublePair size) {
        if (this.context.getCurrentElement() == null) {
            this.context.setCurrentElement(this.root, location, size);
        }
    }

    private static boolean isXlinkHref(final String localName, final String namespace) {
        return "href".equals(localName) && "http://www.w3.org/1999/xlink".equals(namespace);
    }

    private SvgElement parseElement(final TokenReader reader, final NamedNode parent) {
        final HashMap<String, NameValuePair> attributes = parseAttributes(reader);
        // Reading attributes leaves the reader on the last attribute, so it has to move back to
        // the element before its name, namespace and emptiness are read.
        reader.moveToElement();
        final SvgElement element = new SvgElement(reader.getName(), resolveNamespace(reader), attributes, collectPlainAttributes(reader), parent);
        // An empty name marks a text node: its value becomes the element's text and no children
        // are read.
        if ("".equals(reader.getName())) {
            element.setText(reader.getValue());
        }
		else if (!reader.isEmptyElement()) {
            try {
                this.parseChildren(reader, element);
            }
			catch (IllegalStateException ex) {
                this.context.reportError(1, StringUtils2.format("A child SVG element of '{0}' is malformed and has been ignored.", element.getTag()));
            }
        }
        return element;
    }

    private void parseChildren(final TokenReader reader, final SvgElement svgElement) {
        // text and tspan elements read a wider set of node kinds than other elements
        final int n = (!"text".equals(svgElement.getTag()) && !"tspan".equals(svgElement.getTag())) ? 1 : 7;
        while (reader.readChildOf(svgElement.getTag(), n)) {
            // Self-closing elements with the same tag as the parent, such as an empty g inside a
            // g, are skipped without being added.
            while (reader.isEmptyElement() && StringUtils2.equalsNullSafe(svgElement.getTag(), reader.getName())) {
                reader.skip();
            }
            // Stops at this element's own end tag, so the caller resumes after it.
            if (reader.isEndOf(svgElement.getTag())) {
                break;
            }
            this.addChildElement(reader, svgElement);
        }
    }

    /**
     * Elements for which isBlankText is false only pass their children down the recursion. Those
     * for which it is true emit their text, with the font and whitespace mode computed from their
     * own style.
     */
    private void drawElement(final SvgElement svgElement, final ScriptHost sink) {
        if (!svgElement.isBlankText()) {
            for (final SvgElement child : svgElement.getChildren2()) {
                this.drawElement(child, sink);
            }
        }
		else {
            final boolean preserveSpace = SvgStyleParser.isWhitespacePreserved(svgElement);
            sink.emit(svgElement.getText(), this.resolveFont(svgElement), preserveSpace);
        }
    }

    /**
     * The face a text element is drawn with: the first family of its font-family the writer's
     * font resolver knows, bold for font-weight bold, bolder or 600 and above, italic for
     * font-style italic or oblique (style flags 1 bold, 2 italic).
     */
    private FontProgram resolveFont(final SvgElement svgElement) {
        final ComputedStyle style = svgElement.getStrokeStyle();
        final FontResolver fonts = this.context.getWriterContext();
        String family = style.resolveFontFamily(fonts);
        // When no family resolves, the font falls back to Times New Roman, the same family
        // applyFontDefaults writes.
        if (StringUtils3.isNullOrEmpty(family)) {
            family = "Times New Roman";
        }
        final String weight = style.getKeyword("font-weight");
        boolean bold = "bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight);
        // Numeric weights count as bold from 600 up: "700" is bold and "500" is not. A value such
        // as "6x" fails to parse and stays non-bold.
        if (!bold && weight.length() > 0 && Character.isDigit(weight.charAt(0))) {
            try {
                bold = Integer.parseInt(weight.trim()) >= 600;
            }
            catch (NumberFormatException ignored) {
                bold = false;
            }
        }
        final String slant = style.getKeyword("font-style");
        final boolean italic = "italic".equalsIgnoreCase(slant) || "oblique".equalsIgnoreCase(slant);
        // Example: bold and italic together give 1 | 2 = 3.
        return fonts.getFont(family, (bold ? 1 : 0) | (italic ? 2 : 0));
    }

    private void parseRoot(final NamedNode parent, final TokenReader reader) {
        this.root = this.parseElement(reader, parent);
    }

    /**
     * Builds its own context from the given loaders, and the root has no parent. An exception from
     * creating the reader reaches the caller.
     */
    SvgDocument(final ByteSink2 source, final String baseUrl, final ResourceLoader3 resourceLoader, final EventHandler eventHandler, final FontResolver fontResolver, final ResourceLoader2 imageLoader) {
        this.context = new HtmlContext(baseUrl, resourceLoader, eventHandler, fontResolver, imageLoader, false, false);
        this.parseRoot(null, new TokenReader(source));
    }

    /**
     * If a reader cannot be created from the text, the error is reported with code 1 and an empty
     * svg root takes its place, so the other methods still have a root.
     */
    SvgDocument(final String text, final HtmlContext context, final NamedNode parent) {
        this.context = context;
        TokenReader reader;
        try {
            reader = new TokenReader(text, null);
        }
		catch (IllegalStateException e) {
            this.context.reportError(1, "Root SVG element is malformed and has been ignored.");
            this.root = new SvgElement("svg", "http://www.w3.org/2000/svg", new HashMap<String, NameValuePair>(), new HashMap<String, String>(), null);
            return;
        }
        this.parseRoot(parent, reader);
    }

    /**
     * For serialization, a temporary defs element holding the context's collected elements is
     * appended as the root's last child, then removed afterwards, so the root is unchanged once
     * this returns. With no collected elements, no defs is added.
     */
    final byte[] toBytes(final boolean indenting) {
        this.ensureContext(null, null);
		SvgElement defs = null;
        if (this.context.getElementList().size() > 0) {
            final SvgElement svgElement = defs = new SvgElement("defs", "", new HashMap<String, NameValuePair>(), new HashMap<String, String>(), this.root);
            for (final SvgElement element : this.context.getElementList()) {
                Lists.addAndGetIndex(svgElement.getChildren2(), element);
            }
			Lists.addAndGetIndex(this.root.getChildren2(), svgElement);
        }
        final byte[] bytes = SvgWriter.serialize(this.root, new OdfOptions(false), indenting);
        if (defs != null) {
            this.root.getChildren2().remove(defs);
        }
        return bytes;
    }

    final void applyFontDefaults() {
        this.ensureContext(null, null);
        // Defaults are filled only where the root's style has no value, so explicit font-size or
        // font-family settings are kept. The size is 12 passed through MathUtil.convertLength.
        if (this.root.getStrokeStyle().getProperty("font-size") == null) {
            this.root.addAttribute("font-size", IntFormat.formatFloat8((float)MathUtil.convertLength(12.0)));
        }
        if (this.root.getStrokeStyle().getProperty("font-family") == null) {
            this.root.addAttribute("font-family", "Times New Roman");
        }
    }

    /**
     * True only when both attributes are present; one of them alone is not enough.
     */
    final boolean hasExplicitSize() {
        return this.root.hasAttribute("width") && this.root.hasAttribute("height");
    }

    /**
     * Rendering the root first fills the values read back as width and height. If either one is
     * undefined, both are replaced by the bounding box of the current group, the defined one
     * included. Example: width 200 with an undefined height gives the bounds' width and height,
     * not 200.
     */
    final SvgMeasurement computeSize(final DoublePair location, final DoublePair size) {
        this.ensureContext(location, size);
        SvgRenderer.renderGroup(this.context, this.root);
        float width = (float)this.root.getDashOffset();
        float height = (float)this.root.getMiterLimit();
        if (MathUtil.isUndefined(this.root.getDashOffset()) || MathUtil.isUndefined(this.root.getMiterLimit())) {
            final Rectangle bounds = new TransformAccumulator().evaluate(this.context.peekGroup());
            width = bounds.getWidth();
            height = bounds.getHeight();
        }
        // 75 points correspond to the 100px default
        if (MathUtil.isZero(width)) {
            this.context.reportError(65536, "Width is not specified or set to 0, using default value 100px.");
            width = 75.0f;
        }
        if (MathUtil.isZero(height)) {
            this.context.reportError(65536, "Height is not specified or set to 0, using default value 100px.");
            height = 75.0f;
        }
        // Width and height are packed into one value for SvgMeasurement.
        return new SvgMeasurement(this.context.peekGroup(), FloatPacker.pack(width, height), this.root.isVisible(), this.context.getOwner(), this.context.getWriterContext());
    }

    /**
     * Only the root's children are drawn, never the root itself. The sink records the text each
     * font draws (for embedding the fonts).
     */
    final void drawTo(final ScriptHost sink) {
        this.ensureContext(null, null);
        for (final SvgElement child : this.root.getChildren2()) {
            this.drawElement(child, sink);
        }
    }

    /**
     * Writes both dimensions as root attributes, converted and formatted with two decimals. It
     * then adds width and height to a new property map built from the root's style, and that map's
     * snapshot replaces the style.
     */
    final void setSize(final double width, final double height) {
        this.ensureContext(null, null);
        this.root.addAttribute("width", NumberFormatHelper.formatDoubleTwo(MathUtil.convertLength(width)));
        this.root.addAttribute("height", NumberFormatHelper.formatDoubleTwo(MathUtil.convertLength(height)));
        final PropertyMap2 style = new PropertyMap2(this.root.getStrokeStyle());
        style.add("width");
        style.add("height");
        this.root.setStrokeStyle(style.snapshot());
    }
}
