package app.layout2;

import app.core.PageInfo2;

/**
 * Builds the drawing of one laid-out page for the image exporters.
 */
final class PageRendererFactory {

    /**
     * The page box builds its drawing on first use and keeps it; its root is the page's
     * PageInfo2. The hook is the document's lifecycle hook, which the page box reaches through its
     * own layout.
     */
    PageInfo2 build(ObjectLayout page, SourceData hook) {
        return (PageInfo2) page.node.getAps();
    }
}
