package app.layout2;

import app.core.CharUtils;
import app.core.DecodingReader;

/**
 * Recognizes HTML text: after leading white space (and comments), the first markup is a doctype
 * naming html or one of the elements an HTML file starts with. The result carries load format 50
 * (Html) and the reader's encoding; any other text gives a result with the unknown format (255).
 */
final class HtmlDetector {
    private static final String[] START_TAGS = {
        "<!doctype html", "<html", "<head", "<body", "<meta", "<title", "<link", "<style", "<script",
        "<p", "<div", "<table", "<h1", "<h2", "<h3", "<span", "<br", "<ul", "<ol", "<img", "<a "
    };

    private HtmlDetector() {
    }

    static BlockParserState detectEncoding(DecodingReader reader) {
        BlockParserState state = new BlockParserState();
        String head = firstMarkup(reader);
        for (String tag : START_TAGS) {
            if (head.startsWith(tag)) {
                state.setBlockType(50);
                state.setContent(reader.decoder());
                break;
            }
        }
        reader.rewind();
        return state;
    }

    /**
     * The text from the first '<' that does not open a comment, lower-cased, at most 16 chars; ""
     * when other text comes first.
     */
    private static String firstMarkup(DecodingReader reader) {
        reader.rewind();
        while (true) {
            char c = reader.nextChar();
            if (c == '\0') {
                return "";
            }
            if (CharUtils.isWhitespace(c) || c == '\uFEFF') {
                continue;
            }
            if (c != '<') {
                return "";
            }
            StringBuilder sb = new StringBuilder("<");
            while (sb.length() < 16 && reader.hasNextChar()) {
                sb.append(Character.toLowerCase(reader.nextChar()));
            }
            String text = sb.toString();
            if (!text.startsWith("<!--")) {
                return text;
            }
            // A comment: go back to just after "<!--" and read on past its "-->".
            for (int i = 4; i < text.length(); i++) {
                reader.unread();
            }
            int dashes = 0;
            while (true) {
                c = reader.nextChar();
                if (c == '\0') {
                    return "";
                }
                if (c == '>' && dashes >= 2) {
                    break;
                }
                dashes = c == '-' ? dashes + 1 : 0;
            }
        }
    }
}
