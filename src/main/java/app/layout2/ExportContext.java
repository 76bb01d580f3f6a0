package app.layout2;

import app.core.PageInfo2;

/**
 * Renders laid-out pages for a fixed-page exporter. Each page is walked in visit order and drawn by
 * a PageRenderer into a fresh PageInfo2; the visitor given here receives the rendered items (a
 * NullSink when the exporter keeps nothing but the drawing).
 */
class ExportContext implements RangeRenderer {
    private final ElementVisitor3 sink;

    ExportContext() {
        this(new NullSink());
    }

    ExportContext(ElementVisitor3 sink) {
        this.sink = sink;
    }

    /**
     * The target page is left unsized, as the painter sizes it when the page begins.
     */
    @Override
    public PageInfo2 renderSingle(ObjectLayout page, SourceData hook) {
        PageInfo2 result = new PageInfo2(0L, 0, false);
        this.draw(page, result);
        return result;
    }

    /**
     * Both pages go into one target, the second after the first; a missing page is skipped.
     */
    @Override
    public PageInfo2 renderSpan(ObjectLayout first, ObjectLayout second, long readOffset, int mode, SourceData hook) {
        PageInfo2 result = new PageInfo2(readOffset, mode, false);
        if (first != null) {
            this.draw(first, result);
        }

        if (second != null) {
            this.draw(second, result);
        }

        return result;
    }

    private void draw(ObjectLayout page, PageInfo2 target) {
        Painter painter = BoxBuilder.createPainter(page.node, target);
        PageRenderer renderer = new PageRenderer(painter, this.sink, page.owner.getSettings(), page.isRtl());
        page.accept(new ConverterVisitor(painter, renderer));
    }
}
