package app.layout;

import java.util.HashMap;

/**
 * The tag table of the HTML reader: the flag bits of an element by its (lower case) tag name, as
 * HtmlElement.setTagName stores them and MarkupTokenizer tests them. 0x100 marks a preformatted
 * element (its text keeps white space; an HTML5 reader keeps a copy of its opening tag), 0x1000 an
 * element whose attributes an HTML5 reader reads, 0x10000 one whose attributes an HTML 4 reader
 * reads. A name the table does not know has no flags: its attributes are skipped.
 */
final class HtmlTagFlags {

    static final int PREFORMATTED = 0x100;

    static final int HTML5_ATTRIBUTES = 0x1000;

    static final int HTML4_ATTRIBUTES = 0x10000;

    /** The elements of HTML 4.01; their attributes are read in both modes. */
    private static final String[] HTML4 = {
        "a", "abbr", "acronym", "address", "applet", "area", "b", "base", "basefont", "bdo", "big",
        "blockquote", "body", "br", "button", "caption", "center", "cite", "code", "col", "colgroup",
        "dd", "del", "dfn", "dir", "div", "dl", "dt", "em", "fieldset", "font", "form", "frame",
        "frameset", "h1", "h2", "h3", "h4", "h5", "h6", "head", "hr", "html", "i", "iframe", "img",
        "input", "ins", "isindex", "kbd", "label", "legend", "li", "link", "map", "menu", "meta",
        "noframes", "noscript", "object", "ol", "optgroup", "option", "p", "param", "pre", "q", "s",
        "samp", "script", "select", "small", "span", "strike", "strong", "style", "sub", "sup",
        "table", "tbody", "td", "textarea", "tfoot", "th", "thead", "title", "tr", "tt", "u", "ul",
        "var", "listing", "xmp", "plaintext" };

    /** The elements HTML5 added; only an HTML5 reader reads their attributes. */
    private static final String[] HTML5 = {
        "article", "aside", "audio", "bdi", "canvas", "data", "datalist", "details", "dialog",
        "embed", "figcaption", "figure", "footer", "header", "main", "mark", "meter", "nav", "output",
        "picture", "progress", "rp", "rt", "ruby", "section", "source", "summary", "template", "time",
        "track", "video", "wbr" };

    /** The elements whose text is preformatted. */
    private static final String[] PREFORMATTED_TAGS = { "pre", "textarea", "listing", "xmp", "plaintext" };

    private static final HashMap<String, Integer> FLAGS = new HashMap<String, Integer>();

    static {
        for (String tag : HTML4) {
            FLAGS.put(tag, HTML4_ATTRIBUTES | HTML5_ATTRIBUTES);
        }
        for (String tag : HTML5) {
            FLAGS.put(tag, HTML5_ATTRIBUTES);
        }
        for (String tag : PREFORMATTED_TAGS) {
            FLAGS.put(tag, FLAGS.get(tag) | PREFORMATTED);
        }
    }

    private HtmlTagFlags() {
    }

    /** The flags of the element called tagName (matched ignoring case); 0 for an unknown or null name. */
    static int flagsFor(String tagName) {
        if (tagName == null) {
            return 0;
        }
        Integer flags = FLAGS.get(tagName.toLowerCase(java.util.Locale.ROOT));
        return flags == null ? 0 : flags;
    }
}
