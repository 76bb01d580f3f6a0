package app.core;

/**
 * Paints a page box into HTML markup through a nested {@link HtmlContext} (one that writes into
 * the fragment's own buffer): pages, blocks, paths, text and images go to the
 * {@link HtmlPageRenderer}'s current page, as {@link BaseRenderingController} dispatches them.
 */
final class HtmlPainter extends BaseRenderingController {
    HtmlPainter(HtmlContext context) {
        super(context, new HtmlPageRenderer(context));
    }
}
