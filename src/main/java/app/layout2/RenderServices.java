/*
 * Builds one shared graph of reader and handler objects when the class loads and hands it out
 * through static getters and factory methods, so each renderer created here uses the same
 * instances. Several objects need each other, so they are built in dependency order and the
 * back-links are set by setters once both ends exist. The two WordDocumentParser factories and
 * newContentLayout combine these shared objects with per-call arguments.
 */
package app.layout2;

import app.core.ByteSink2;

final class RenderServices
{
    /**
     * These three are set by their own initializers before the static block runs, since static
     * initializers execute in textual order; the block depends on them.
     */
    private static RunPropertiesReader /* final */ rendererRegistry = new RunPropertiesReader();
    private static HeaderFooterHandler2 /* final */ nullStyleRegistry = new HeaderFooterHandler2();
    private static TimerService /* final */ defaultStore = new TimerService();
    private static WordMlHandler /* final */ fontStore;
    private static AnnotationHandler2 /* final */ documentResolver;
    private static LayoutWriter /* final */ layoutEngine;
    private static WordMarkupReader /* final */ styleRegistry;
    private static SetOfValue /* final */ tableResolver;
    private static AnnotationHandler /* final */ cacheResolver;
    private static BodyElementDispatcher /* final */ measureRegistry;
    private static FieldFactory2 /* final */ paragraphFactory;
    private static StyleReader2 /* final */ lineFactory;
    private static ListReader2 /* final */ spanFactory;
    private static StyleResolver3 /* final */ runFactory;
    
    static {
        final UnsupportedElementHandler ids = new UnsupportedElementHandler();
        final HyperlinkHandler bundle = new HyperlinkHandler();
        // The hyperlink handler is built first without its partner and linked back once fontStore
        // exists, which closes the cycle between the two.
        fontStore = new WordMlHandler(bundle);
        bundle.setHandler(fontStore);
        final FieldResultInserter bookmarkMap = new FieldResultInserter(fontStore);
        documentResolver = new AnnotationHandler2(RenderServices.rendererRegistry, nullStyleRegistry);
        layoutEngine = new LayoutWriter(RenderServices.rendererRegistry, documentResolver);
        styleRegistry = new WordMarkupReader(layoutEngine, nullStyleRegistry);
        // Both links point at styleRegistry, which can only be built after documentResolver and
        // layoutEngine exist, so they are set afterwards.
        documentResolver.setStyleHandler(styleRegistry);
        nullStyleRegistry.setSectionHandler(styleRegistry);
        tableResolver = new SetOfValue(documentResolver, fontStore);
        cacheResolver = new AnnotationHandler(tableResolver);
        measureRegistry = new BodyElementDispatcher(fontStore);
        // One VmlShapeParser instance is shared by paragraphFactory and spanFactory.
        final VmlShapeParser drawings = new VmlShapeParser();
        paragraphFactory = new FieldFactory2(measureRegistry, RenderServices.rendererRegistry, tableResolver, ids, bookmarkMap, bundle, drawings);
        lineFactory = new StyleReader2(documentResolver, RenderServices.rendererRegistry);
        spanFactory = new ListReader2(RenderServices.rendererRegistry, documentResolver, drawings);
        runFactory = new StyleResolver3(measureRegistry, documentResolver, cacheResolver);
    }
    
    /**
     * Uses a fresh default LoadOptions and passes true. newRendererWithOptions takes the caller's
     * LoadOptions and passes false.
     */
    static WordDocumentParser newRenderer(final ByteSink2 outputStream, final Document document) {
        return new WordDocumentParser(outputStream, document, new LoadOptions(), true, RenderServices.lineFactory, RenderServices.spanFactory, RenderServices.nullStyleRegistry);
    }
    
    static TimerService getDefaultStore() {
        return RenderServices.defaultStore;
    }
    
    static AnnotationHandler getCacheResolver() {
        return RenderServices.cacheResolver;
    }
    
    static StyleResolver3 getRunFactory() {
        return RenderServices.runFactory;
    }
    
    static SetOfValue getTableResolver() {
        return RenderServices.tableResolver;
    }
    
    static FieldFactory2 getParagraphFactory() {
        return RenderServices.paragraphFactory;
    }
    
    static BodyElementDispatcher getMeasureRegistry() {
        return RenderServices.measureRegistry;
    }
    
    static WordMarkupReader getStyleRegistry() {
        return RenderServices.styleRegistry;
    }
    
    /**
     * The caller's options object goes to the parser as given, together with the same shared
     * lineFactory, spanFactory and nullStyleRegistry that newRenderer passes.
     */
    static WordDocumentParser newRendererWithOptions(final ByteSink2 outputStream, final LoadOptions options, final Document document) {
        return new WordDocumentParser(outputStream, document, options, false, RenderServices.lineFactory, RenderServices.spanFactory, RenderServices.nullStyleRegistry);
    }
    
    /**
     * Each call makes a new NoOpFieldHandler around doc and reuses the shared rendererRegistry and
     * fontStore.
     */
    static NoOpFieldHandler newContentLayout(final ScoreLayoutBase doc) {
        return new NoOpFieldHandler(doc, RenderServices.rendererRegistry, RenderServices.fontStore);
    }
}
