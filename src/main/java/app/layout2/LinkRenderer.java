/*
 * Writes hyperlinks as HTML anchors for OnceWriter. accepts decides whether a link is written at
 * all, and onAssigned opens the anchor with its attributes and inline style. onClear appends "a"
 * to the builder and flushes the pending block output, and text passes through the HTML writer's
 * escape.
 */
package app.layout2;

import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.SequenceConstants;

final class LinkRenderer extends OnceWriter {
    /**
     * When set, in-document links are checked against the document's bookmarks.
     */
    private boolean checkAnchors;
    private DocumentNode2 document;
    private HtmlWriter htmlWriter;
    private BookmarkWriter blockWriter;

    LinkRenderer(DocumentNode2 document, boolean checkAnchors, HtmlWriter htmlWriter, BookmarkWriter blockWriter) {
        this.document = document;
        this.checkAnchors = checkAnchors;
        this.htmlWriter = htmlWriter;
        this.blockWriter = blockWriter;
    }

    @Override
    protected final String transform(String s) {
        return this.htmlWriter.escape(s);
    }

    @Override
    protected final boolean accepts(String href, boolean localHref) {
        // The check applies only to a non-local href while checking is on; every other href is
        // accepted.
        if (!localHref && checkAnchors) {
            if (StringUtils2.startsWith(href, "#", SequenceConstants.FIVE)) {
                // For "#intro" the name looked up is "intro", and the link is kept only if an end
                // bookmark with that name exists.
                String anchor = href.substring(1);

                return BookmarkFinder.findEndBookmark(document, anchor) != null;
            }
        }

        return true;
    }

    @Override
    protected final void onAssigned(String href, String target, String title, boolean wbr) {
        StringUtils3.isNotEmpty(href);
        // The block writer defers its output before the anchor opens, and onClear flushes it
        // afterwards.
        blockWriter.beginDeferred();

        htmlWriter.getHtmlBuilder().openNode("a", 0);
        htmlWriter.getHtmlBuilder().addStyleAttribute("href", href);

        if (StringUtils3.isNotEmpty(target)) {
            htmlWriter.getHtmlBuilder().addStyleAttribute("target", target);
        }

        if (StringUtils3.isNotEmpty(title)) {
            htmlWriter.getHtmlBuilder().addStyleAttribute("title", title);
        }

        CssStyleSheet2 style = new CssStyleSheet2();
        // Each anchor gets text-decoration none, and wbr adds the -aw-ignore property.
        style.setTextDecoration("none");

        if (wbr) {
            style.addTextProperty("-aw-ignore", "true");
        }

        htmlWriter.getElementRenderer().emitStyle(style);
    }

    @Override
    protected final void onClear() {
        htmlWriter.getHtmlBuilder().appendText("a");
        blockWriter.flushPending();
    }
}
