package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.FontManager2;
import app.core.PageInfo2;
import app.core.PageOptions;
import app.core.TextEncoding;
import app.core.TextLayoutFactory;

/**
 * Writes the fixed-layout HTML document (save format 45): one UTF-8 HTML page whose body holds
 * every rendered page, each drawn by the core SVG controller as an inline SVG inside its own page
 * block. The style sheet the writer hands over before a page goes into a style element in front
 * of that page whenever it changed.
 */
final class PageBuilder {
    private final ByteSink2 sink;
    private final SettingsBuilder settings;
    private final TextEncoding encoding = TextEncoding.utf8();
    /** The style sheet to write before the next page; null or empty writes none. */
    private String styles;
    /** The style sheet last written, so an unchanged one is not repeated. */
    private String writtenStyles;
    private int pageCount;
    private boolean started;

    PageBuilder(ByteSink2 sink, SettingsBuilder settings) {
        this.sink = sink;
        this.settings = settings;
    }

    final void setStyles(String styles) {
        this.styles = styles;
    }

    /** Writes the document head and opens the body; must run before the first page. */
    final void init() {
        if (started) {
            return;
        }
        started = true;
        StringBuilder head = new StringBuilder();
        head.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n");
        String title = settings.getTitle();
        if (title != null && !title.isEmpty()) {
            head.append("<title>").append(escape(title)).append("</title>\n");
        }
        String subject = settings.getSubject();
        if (subject != null && !subject.isEmpty()) {
            head.append("<meta name=\"description\" content=\"").append(escape(subject)).append("\">\n");
        }
        head.append("<style>\n")
                .append("body { margin: 0; background: #808080; }\n")
                .append(".page { margin: 10px auto; background: #ffffff; width: max-content; }\n")
                .append(".page > svg { display: block; }\n")
                .append("</style>\n</head>\n<body>\n");
        writeText(head.toString());
    }

    /**
     * Draws one page: the page is rendered into its own buffer first, so the SVG writer's output
     * never interleaves with the HTML around it.
     */
    final void emitPage(PageInfo2 page) {
        init();
        if (styles != null && !styles.isEmpty() && !styles.equals(writtenStyles)) {
            writeText("<style>\n" + styles + "</style>\n");
            writtenStyles = styles;
        }
        Buffer2 buffer = new Buffer2();
        PageOptions options = new PageOptions(FontManager2.getInstance());
        options.setStandalone(false);
        TextLayoutFactory svg = new TextLayoutFactory(buffer, options, null, encoding);
        svg.resume();
        svg.paintOn(page);
        svg.suspend();
        pageCount++;
        writeText("<div class=\"page\" id=\"page" + pageCount + "\">\n");
        byte[] data = buffer.toByteArray();
        sink.write(data, 0, data.length);
        writeText("\n</div>\n");
    }

    /** Closes the body and the document and flushes the output. */
    final void finishDocument() {
        init();
        writeText("</body>\n</html>\n");
        sink.flush();
    }

    private void writeText(String text) {
        byte[] bytes = encoding.encode(text);
        sink.write(bytes, 0, bytes.length);
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                default:
                    out.append(c);
                    break;
            }
        }
        return out.toString();
    }
}
