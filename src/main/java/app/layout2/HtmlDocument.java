/*
 * Builds an HtmlDocument tree from a string or a byte stream. Text input goes through a line
 * reader, an HtmlTokeniser and HtmlParser, and parseFromSource first decodes the whole stream into
 * a string for that same route. parseFromStream hands the stream to HtmlTreeBuilder instead. Every
 * route calls propagateLayout on the root before returning, and the constructor keeps the root and
 * depth and scans the tree for a content-language meta element.
 */
package app.layout2;

import app.core.Casts;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.AbstractAction;
import app.core.LineStringReader;
import app.core.TextReader;
import app.core.ByteSink2;
import app.core.TextEncoding;

final class HtmlDocument {
    private HtmlElement root;
    private int depth;

    HtmlDocument(HtmlElement root, int depth) {
        this.root = root;
        this.depth = depth;
        findLanguage(root);
    }

    static HtmlDocument fromText(String s) {
        // Parses with a fresh settings set and both parser flags false.
        return parseText(s, new AttributeSet2(), false, false);
    }

    // Returns the first whitespace-delimited token of a content-language meta element.
    private static String extractLanguage(HtmlElement element) {
        if (!"meta".equals(element.getTagName())) {
            return "";
        }
        Attribute attribute = element.getAttributes().getAttribute("http-equiv");

        // Only a meta whose http-equiv value starts with "content-language" is used; every other
        // element or meta gives "".
        if (attribute != null && StringUtils3.startsWith(attribute.getValue(), "content-language")) {
            attribute = element.getAttributes().getAttribute("content");
            if (attribute == null) {
                return "";
            }
            String content = attribute.getValue();
            // A comma means a list of languages, which gives "" rather than picking one.
            if (StringUtils3.contains(content, ",", false)) {
                return "";
            } else {
                // Skips leading whitespace and then takes the following run of non-whitespace. For
                // content "  en-US fr" the index is 2 and the length 5, so "en-US" is returned.
                int index = 0;
                for (index = 0; index < content.length() && OoxmlValues.isWhitespaceChar(content.charAt(index)); index++);

                int length = 0;
                for (length = 0; index + length < content.length() && !OoxmlValues.isWhitespaceChar(content.charAt(index + length)); length++);

                return content.substring(index, index + length);
            }
        } else {
            return "";
        }
    }

    private static String findLanguage(HtmlElement element) {
        ItemIterator iterator = new ItemIterator(element);
        String language = "";

        // Only descending steps are checked, so each element is examined once on entry. A later
        // non-empty result overwrites an earlier one, so the last content-language meta in
        // traversal order wins, and "" comes back when there is none.
        while (iterator.advance()) {
            HtmlElement child = Casts.cast(iterator.current(), HtmlElement.class);

            if (iterator.isDescending() && child != null) {
                String s = extractLanguage(child);

                if (!StringUtils2.equalsNullSafe(s, "")) {
                    language = s;
                }
            }
        }

        return language;
    }

    private static HtmlDocument parseDocument(AbstractAction source, AttributeSet2 settings, boolean firstParserFlag, boolean secondParserFlag) {
        // The tokeniser is built from the source's getName value together with the settings.
        HtmlDocument document = HtmlParser.parse(new HtmlTokeniser(source.getName(), settings), firstParserFlag, secondParserFlag);
        document.root.propagateLayout();
        return document;
    }

    static HtmlDocument parseFromSource(ByteSink2 stream, TextEncoding encoding, AttributeSet2 settings, boolean firstParserFlag, boolean secondParserFlag) {
        // The whole stream is read to its end in the given encoding before parsing starts.
        return parseDocument(new LineStringReader(new TextReader(stream, encoding).readToEnd()), settings, firstParserFlag, secondParserFlag);
    }

    static HtmlDocument parseText(String src, AttributeSet2 settings, boolean firstParserFlag, boolean secondParserFlag) {

        AbstractAction source = new LineStringReader(src);
        try {
            return parseDocument(source, settings, firstParserFlag, secondParserFlag);
        } finally {
            // execute sits in the finally block, so it runs even when parsing throws.
            source.execute();
        }
    }

    static HtmlDocument parseFromStream(ByteSink2 stream) {
        HtmlDocument document = HtmlTreeBuilder.parseHtml(stream);
        document.root.propagateLayout();
        return document;
    }

    final int getDepth() {
        return depth;
    }

    final HtmlElement getRoot() {
        return root;
    }
}
