package app.layout2;

import java.nio.charset.StandardCharsets;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.ChildList;
import app.core.StreamUtil;
import app.core.TextEncoding;

/**
 * Imports an HTML (XHTML) document or fragment through a DocumentBuilder: the markup is parsed
 * into an HtmlDocument tree and its text is written paragraph by paragraph. Block elements and
 * list items end a paragraph, br breaks the line, script/style/head content is left out, and
 * every id or a name becomes a bookmark the callers can resolve links against (getAnchors).
 */
final class HtmlImporter
{
    private RenderFlags options;
    /** The source format the HTML came from (50 HTML, 51 MHTML, 53 CHM, 55 EPUB). */
    private int sourceFormat;
    private ResourceLoader3 resources;
    private ChildList<NamedOption2> anchors = new ChildList<NamedOption2>();
    private int preDepth;

    HtmlImporter(RenderFlags options, int sourceFormat, ResourceLoader3 resources)
    {
        this.options = options;
        this.sourceFormat = sourceFormat;
        this.resources = resources;
    }

    /**
     * Imports a whole document into the end of the given document.
     */
    final void loadDocument(ByteSink2 stream, TextEncoding encoding, Document document)
    {
        loadDocumentInternal(stream, encoding, new DocumentBuilder(document), false);
    }

    /**
     * Imports a document at the builder's position. A given encoding decodes the bytes; otherwise
     * the markup's own declaration (or UTF-8) applies.
     */
    final void loadDocumentInternal(ByteSink2 stream, TextEncoding encoding, DocumentBuilder builder,
            boolean insertAsFragment)
    {
        HtmlDocument html;
        if (encoding != null)
        {
            html = parse(encoding.getString(StreamUtil.readAll(stream)));
        }
        else
        {
            html = HtmlDocument.parseFromStream(stream);
        }
        importTree(html, builder);
    }

    /**
     * Imports an HTML fragment given as text at the builder's position.
     */
    final void loadFragment(String html, DocumentBuilder builder, int flags, boolean insertAsFragment)
    {
        importTree(parse(html), builder);
    }

    /**
     * The bookmarks made for the ids and anchor names met so far, by name.
     */
    final ChildList<NamedOption2> getAnchors()
    {
        return this.anchors;
    }

    private static HtmlDocument parse(String text)
    {
        return HtmlDocument.parseFromStream(new Buffer2(text.getBytes(StandardCharsets.UTF_8)));
    }

    private void importTree(HtmlDocument html, DocumentBuilder builder)
    {
        if (html == null || html.getRoot() == null)
        {
            return;
        }
        importElement(html.getRoot(), builder);
    }

    private void importElement(HtmlElement element, DocumentBuilder builder)
    {
        String tag = element.getTagName() == null ? "" : element.getTagName().toLowerCase();
        if ("script".equals(tag) || "style".equals(tag) || "head".equals(tag) || "title".equals(tag))
        {
            return;
        }
        addAnchor(element.getAttribute("id"), builder);
        if ("a".equals(tag))
        {
            addAnchor(element.getAttribute("name"), builder);
        }
        if ("br".equals(tag))
        {
            builder.insertText("\u000b");
            return;
        }
        boolean isPre = "pre".equals(tag);
        if (isPre)
        {
            this.preDepth++;
        }
        for (LayoutNode4 child : element.getChildNodes())
        {
            if (child instanceof HtmlTextNode)
            {
                String raw = ((HtmlTextNode) child).getText();
                String text = this.preDepth > 0 ? (raw == null ? "" : raw) : collapseSpaces(raw);
                if (text.length() > 0 && (this.preDepth > 0 || !" ".equals(text) || !builder.isAtBlockStart()))
                {
                    builder.insertText(text);
                }
            }
            else if (child instanceof HtmlElement)
            {
                importElement((HtmlElement) child, builder);
            }
        }
        if (isPre)
        {
            this.preDepth--;
        }
        if (endsParagraph(tag))
        {
            builder.insertParagraphBreak();
        }
    }

    private void addAnchor(String name, DocumentBuilder builder)
    {
        if (name != null && name.length() > 0 && !this.anchors.containsKey(name))
        {
            this.anchors.put(name, builder.insertBookmark(name));
        }
    }

    private static boolean endsParagraph(String tag)
    {
        switch (tag)
        {
            case "p":
            case "div":
            case "li":
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
            case "pre":
            case "blockquote":
            case "tr":
            case "dt":
            case "dd":
            case "address":
            case "hr":
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs of white space become one space, as HTML renders them outside pre.
     */
    private static String collapseSpaces(String text)
    {
        if (text == null)
        {
            return "";
        }
        String collapsed = text.replaceAll("[ \\t\\r\\n\\f]+", " ");
        return collapsed;
    }
}
