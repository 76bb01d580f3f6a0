package app.layout;

/**
 * An SVG document read into elements (ElementNode) for SvgRenderer: its root element and the
 * address relative references in it resolve against (null for a document read from bytes).
 */
final class ParsedSvg {

    private final ElementNode root;

    private final String baseUrl;

    ParsedSvg(ElementNode root, String baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
    }

    /** Reads the SVG document in bytes (XML; external entities and DTDs are not loaded). */
    static ParsedSvg parse(byte[] bytes) {
        ElementNode root = new ElementNode();
        root.load(new ByteBuffer2(bytes), true, false);
        return new ParsedSvg(root, null);
    }

    ElementNode root() {
        return this.root;
    }

    String baseUrl() {
        return this.baseUrl;
    }
}
