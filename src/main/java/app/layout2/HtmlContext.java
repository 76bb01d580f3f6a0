/*
 * Holds the shared state for converting one tree of SVG elements: an id-to-element map, caches of
 * markers, paths and shapes, a stack of Options groups and a stack of open renderable elements.
 * setCurrentElement drives the styling pass: it obtains a style processor, walks the tree
 * depth-first entering and exiting each styled node, registers descendant ids and then sizes the
 * root. The lookup methods resolve url(...) references through the id map and cache what they
 * find. percentOfWidth and percentOfHeight measure against the top of the open-element stack.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class HtmlContext {
    private EventHandler writerContext;
    private FontResolver resourceContext;
    private String baseUrl;
    private ResourceLoader3 resourceLoader;
    /**
     * Paths built by findImage, keyed by the reference after url(...) extraction; failed lookups
     * are not stored.
     */
    private Map<String, app.core.PathSegments> fontCache;
    /**
     * Markers parsed by findFont, keyed the same way as fontCache.
     */
    private Map<String, MarkerLayout> textCache;
    /**
     * Shapes created by findOrCreateStyle, keyed by element id; the first shape stored for an id
     * is kept.
     */
    private Map<String, app.core.Template> colorCache;
    /**
     * Group stack; the constructor pushes a root group, so peekGroup returns null only after every
     * group has been popped.
     */
    private app.core.ReverseStack<app.core.Options> graphicsStack;
    private Map<String, SvgElement> elementMap;
    /**
     * Only renderable elements are pushed here; the top one is the reference box for percentage
     * lengths.
     */
    private app.core.ReverseStack<SvgElement> openElements;
    /**
     * Filled from the supplied map's values at construction; ids registered later go into
     * elementMap only.
     */
    private ArrayList<SvgElement> elementList;
    private SvgElement currentElement;
    private BodyStyler bodyStyler;
    /**
     * Set by setCurrentElement; renderSubtree depends on it having been called first.
     */
    private StyleStackWriter layoutCollector;
    private ArrayList<PathSet> styleSheets;
    private StyleStackWriter fallbackCollector;
    private boolean usePageDefaults;
    private boolean fromDataUri;

    HtmlContext(String baseUrl, ResourceLoader3 resourceLoader, EventHandler writerContext,
                FontResolver resourceContext, ResourceLoader2 imageLoader,
                boolean usePageDefaults, boolean fromDataUri) {
        // With no element map, style sheets or fallback processor, the map starts empty and the
        // rules are gathered on the first setCurrentElement.
        this(baseUrl, resourceLoader, null, null, null, writerContext,
                resourceContext, imageLoader, usePageDefaults, fromDataUri);
    }

    HtmlContext(String docUrl, ResourceLoader3 resourceLoader,
                Map<String, SvgElement> elementMap,
                ArrayList<PathSet> styleSheets,
                StyleStackWriter fallbackCollector,
                EventHandler writerContext,
                FontResolver resourceContext,
                ResourceLoader2 imageLoader,
                boolean usePageDefaults, boolean fromDataUri) {
        fontCache = new HashMap<String, app.core.PathSegments>();
        textCache = new HashMap<String, MarkerLayout>();
        colorCache = new HashMap<String, app.core.Template>();
        graphicsStack = new app.core.ReverseStack<app.core.Options>();
        openElements = new app.core.ReverseStack<SvgElement>();

        this.writerContext = writerContext;
        this.resourceContext = resourceContext;
        this.baseUrl = docUrl;
        this.resourceLoader = resourceLoader != null ? resourceLoader : new ResourceLoader3();
        this.elementMap = elementMap != null ? elementMap : new HashMap<String, SvgElement>();
        this.elementList = elementMap != null
                ? app.core.Lists.newArrayList(elementMap.values())
                : new ArrayList<SvgElement>();
        this.bodyStyler = new BodyStyler(this, resourceContext, imageLoader);
        // Root group, not linked to any parent group.
        this.pushGroup(false);
        this.styleSheets = styleSheets;
        this.fallbackCollector = fallbackCollector;
        this.usePageDefaults = usePageDefaults;
        this.fromDataUri = fromDataUri;
    }

    private void applyElementStyles(SvgElement element, StyleStackWriter processor) {
        HtmlContext.prepareElement(processor, element);
        this.applyChildStyles(processor, element);
        HtmlContext.finishElement(processor, element);
    }

    /**
     * Returns the text inside url(...) when the check for url succeeds, so url(#m1) becomes #m1;
     * other strings pass through unchanged.
     */
    private static String extractUrl(String s) {
        return app.core.StringUtils2.contains(s, "url", app.core.SequenceConstants.FIVE)
                ? new app.core.Pattern2("url\\(([^\\(\\)]+)\\)").match(s).groups().groupAt(1).text()
                : s;
    }

    private void registerElement(SvgElement element) {
        // Elements without a valid id are skipped, and the first element registered under an id
        // keeps it.
        if (!element.hasValidId() || this.elementMap.containsKey(element.getId())) return;
        app.core.MapUtil.add(this.elementMap, element.getId(), element);
    }

    /**
     * Style rules are collected once, from the first element passed, and reused afterwards. They
     * are gathered even when a fallback processor is supplied, and that processor then takes
     * precedence over one built from the rules.
     */
    private StyleStackWriter resolveLayout(SvgElement element) {
        if (this.styleSheets == null) {
            StyleSheetCollector stylesheets = ProcessorFactory.getInstance()
                    .createFontTable(this.baseUrl, this.resourceLoader);
            stylesheets.collect(element);
            this.styleSheets = stylesheets.getRules();
        }
        StyleStackWriter processor = this.fallbackCollector;
        if (processor == null) {
            processor = ProcessorFactory.getInstance().createRunLayout(this.styleSheets);
        }
        return processor;
    }

    /**
     * Registers each descendant's id before styling it, so ids inside the tree resolve once the
     * pass ends; the root itself is styled by applyElementStyles but not registered.
     */
    private void applyChildStyles(StyleStackWriter processor, SvgElement node) {
        for (SvgElement child : node.getChildren2()) {
            this.registerElement(child);
            HtmlContext.prepareElement(processor, child);
            this.applyChildStyles(processor, child);
            HtmlContext.finishElement(processor, child);
        }
    }

    /**
     * Same enter, recurse, exit walk as applyChildStyles, but without registering ids.
     */
    private static void applyStylesRecursive(StyleStackWriter processor, SvgElement node) {
        HtmlContext.prepareElement(processor, node);
        for (SvgElement child : node.getChildren2()) {
            HtmlContext.applyStylesRecursive(processor, child);
        }
        HtmlContext.finishElement(processor, node);
    }

    private static void finishElement(StyleStackWriter processor, SvgElement node) {
        // Skips exactly the nodes that prepareElement did not pass to processNode, keeping every
        // processNode paired with one exitNode.
        if ("http://www.w3.org/1999/xhtml".equals(node.getLabel())) {
            return;
        }
        if (node.isBlankText()) {
            return;
        }
        processor.exitNode();
    }

    private void sizeElement(SvgElement node, DoublePair parentSize, DoublePair attributeSizeOverride) {
        if (node.hasViewBoxOrTexture()) {
            return;
        }
        Declaration widthProperty = node.getStrokeStyle().getProperty("width");
        Declaration minWidthProperty = node.getStrokeStyle().getProperty("min-width");
        Declaration heightProperty = node.getStrokeStyle().getProperty("height");
        Declaration minHeightProperty = node.getStrokeStyle().getProperty("min-height");
        // A min-* property larger than the size replaces the main one (as applySizes keeps the
        // larger of the two); when it is itself absent, the null falls through to the default
        // branch below.
        if (node.getWidth() < node.getFontSize()) {
            widthProperty = minWidthProperty;
        }
        if (node.getHeight() < node.getOpacity()) {
            heightProperty = minHeightProperty;
        }
        double parentWidth = 0.0;
        double parentHeight = 0.0;
        if (parentSize != null) {
            parentWidth = parentSize.getFirst();
            parentHeight = parentSize.getSecond();
        }
        double defaultWidth = 0.0;
        double defaultHeight = 0.0;
        // With page defaults, an element with no width or height property and no positive
        // attribute size gets 225 by 112.5; otherwise it gets 0.
        if (this.usePageDefaults) {
            defaultWidth = 225.0;
            defaultHeight = 112.5;
        }
        if (widthProperty == null) {
            node.setDashOffset(attributeSizeOverride != null && attributeSizeOverride.getFirst() > 0.0
                    ? attributeSizeOverride.getFirst() : defaultWidth);
        } else if (widthProperty.hasValueType(5)) {
            // Percentage widths (value type 5) take a share of the parent, so a parent of 400 and
            // 50% give 400 / 100 * 50 = 200. A null parent size makes this 0, and other value
            // types leave the size from applySizes untouched.
            node.setDashOffset(parentWidth / 100.0 * ((CssPercentValue) widthProperty.getValue().first()).getNumber());
        }
        if (heightProperty == null) {
            node.setMiterLimit(attributeSizeOverride != null && attributeSizeOverride.getSecond() > 0.0
                    ? attributeSizeOverride.getSecond() : defaultHeight);
        } else if (heightProperty.hasValueType(5)) {
            node.setMiterLimit(parentHeight / 100.0 * ((CssPercentValue) heightProperty.getValue().first()).getNumber());
        }
    }

    private static void prepareElement(StyleStackWriter processor, SvgElement node) {
        ComputedStyle mergedProps;
        // Blank text takes its parent's computed style without entering the processor, so a parent
        // element is required here.
        if (node.isBlankText()) {
            node.setStrokeStyle(node.getParentElement().getStrokeStyle());
            return;
        }
        if ("http://www.w3.org/1999/xhtml".equals(node.getLabel())) {
            return;
        }
        processor.processNode(node);
        // The processor's root style is the base, and the node's own properties replace matching
        // entries.
        if (node.getStrokeStyle() == null) {
            mergedProps = processor.getRootStyle();
        } else {
            PropertyMap2 propertyMap = new PropertyMap2();
            propertyMap.setAll(processor.getRootStyle());
            propertyMap.replaceAll(node.getStrokeStyle());
            mergedProps = propertyMap.snapshot();
        }
        node.setStrokeStyle(mergedProps);
        node.setFillStyle(processor.getCurrentStyle());
        SvgStyleParser.applySizes(null, node);
        SvgStyleParser.applyViewBox(node);
    }

    final void renderSubtree(ComputedStyle contextProps, SvgElement node) {
        // A synthetic empty g element carrying contextProps wraps the subtree so its nodes inherit
        // those properties; the exitNode below closes it.
        this.layoutCollector.processNodeWithStyle(
                new SvgElement("g", "", new HashMap<>(), new HashMap<>(), null),
                contextProps);
        HtmlContext.applyStylesRecursive(this.layoutCollector, node);
        this.layoutCollector.exitNode();
    }

    final void setCurrentElement(SvgElement svgElement, DoublePair parentSize, DoublePair attributeSizeOverride) {
        this.currentElement = svgElement;
        this.layoutCollector = this.resolveLayout(svgElement);
        // Styles must be computed before sizing, because sizeElement reads the merged width and
        // height properties.
        this.applyElementStyles(svgElement, this.layoutCollector);
        this.sizeElement(svgElement, parentSize, attributeSizeOverride);
    }

    final void endGroup() {
        // The top group is finished only when its depth is 0, but it is popped in every case.
        if (this.peekGroup().getDepth() == 0) {
            this.peekGroup().finish();
        }
        this.graphicsStack.pop();
    }

    final FontResolver getWriterContext() {
        return this.resourceContext;
    }

    final EventHandler getOwner() {
        return this.writerContext;
    }

    final byte[] loadBytes(String uri) {
        return this.resourceLoader.loadBytesRequired(this.baseUrl, uri);
    }

    final SvgElement findElement(String path) {
        app.core.StringUtils3.isNotEmpty(path);
        path = app.core.UriUtils.getFragment(HtmlContext.extractUrl(path));
        // Tries the key as produced, then with a leading '#' removed; returns null when neither is
        // registered.
        if (!this.elementMap.containsKey(path) && !this.elementMap.containsKey(path = app.core.StringUtils2.stripLeadingChar(path, '#'))) {
            return null;
        }
        return this.elementMap.get(path);
    }

    final MarkerLayout findFont(String path) {
        path = HtmlContext.extractUrl(path);
        // Only successful lookups are cached, so an unresolvable reference is looked up again on
        // every call.
        if (this.textCache.containsKey(path)) {
            return this.textCache.get(path);
        }
        MarkerLayout result = null;
        SvgElement element = this.findElement(path);
        if (element != null) {
            result = MarkerLayout.parseMarker(this, element);
            app.core.MapUtil.add(this.textCache, path, result);
        }
        return result;
    }

    final app.core.PathSegments findImage(String path) {
        path = HtmlContext.extractUrl(path);
        if (this.fontCache.containsKey(path)) {
            return this.fontCache.get(path);
        }
        app.core.PathSegments result = null;
        SvgElement element = this.findElement(path);
        if (element != null && (result = ShapePathKt.toPath(this, element)) != null) {
            app.core.MapUtil.add(this.fontCache, path, result);
        }
        return result;
    }

    /**
     * With linkPrevious the new group is added as a child of the current top group before becoming
     * the top itself.
     */
    final app.core.Options pushGroup(boolean linkPrevious) {
        app.core.Options newGroup = new app.core.Options();
        if (linkPrevious) {
            this.peekGroup().add(newGroup);
        }
        this.graphicsStack.push(newGroup);
        return newGroup;
    }

    final void reportError(int errorCode, String stage) {
        EventHandler writerContext = this.writerContext;
        // Without an event handler nothing is reported.
        if (writerContext != null) {
            writerContext.handle(new FormatMapper(errorCode, 22, stage));
        }
    }

    final void addNode(app.core.Document child) {
        this.peekGroup().add(child);
    }

    final void popOpenElement(SvgElement element) {
        // Non-renderable elements were never pushed, so they are not popped; calls must pair with
        // pushOpenElement on the same element.
        if (!element.isRenderable()) {
            return;
        }
        this.openElements.peek();
        this.openElements.pop();
    }

    final void pushOpenElement(SvgElement element) {
        if (!element.isRenderable()) {
            return;
        }
        this.openElements.push(element);
    }

    final void layoutElement(SvgElement element) {
        this.bodyStyler.layout(element);
    }

    final double percentOfWidth(double value) {
        this.openElements.size();
        if (value < 0.0) {
            return 0.0;
        }
        SvgElement element = this.openElements.peek();
        if (element == null) {
            return 0.0;
        }
        // The reference width is the texture's right edge when the element has one, otherwise the
        // dash offset set by sizeElement. A 200-wide element and a value of 25 give 200 / 100 * 25
        // = 50. Negative values, no open element and NaN all give 0.
        double dash = 0.0;
        if (element.hasViewBoxOrTexture() && element.getPaintTexture() != null) {
            dash = element.getPaintTexture().getRight();
        } else {
            dash = element.getDashOffset();
        }
        if (Double.isNaN(dash)) {
            return 0.0;
        }
        return dash / 100.0 * value;
    }

    final double percentOfHeight(double value) {
        this.openElements.size();
        if (value < 0.0) {
            return 0.0;
        }
        SvgElement element = this.openElements.peek();
        if (element == null) {
            return 0.0;
        }
        // Same rule as percentOfWidth, using the bottom edge or the miter limit.
        double miter = 0.0;
        if (element.hasViewBoxOrTexture() && element.getPaintTexture() != null) {
            miter = element.getPaintTexture().getBottom();
        } else {
            miter = element.getMiterLimit();
        }
        if (Double.isNaN(miter)) {
            return 0.0;
        }
        return miter / 100.0 * value;
    }

    public final boolean isFromDataUri() {
        return this.fromDataUri;
    }

    final ArrayList<SvgElement> getElementList() {
        return this.elementList;
    }

    final SvgElement getCurrentElement() {
        return this.currentElement;
    }

    final app.core.Options peekGroup() {
        if (this.graphicsStack.size() > 0) {
            return this.graphicsStack.peek();
        }
        return null;
    }

    final app.core.Template findOrCreateStyle(SvgElement node, app.core.Rectangle bounds) {
        app.core.Template sh = null;
        // A cached shape is reused only for nodes with a clip path. Other nodes get a new shape on
        // every call, while the cache keeps the first one made for their id.
        if (node.getClipPath() != null && this.colorCache.containsKey(node.getId())) {
            return this.colorCache.get(node.getId());
        }
        sh = SvgRenderer.createShape(this, node, bounds);
        if (sh != null && !this.colorCache.containsKey(node.getId())) {
            app.core.MapUtil.add(this.colorCache, node.getId(), sh);
        }
        return sh;
    }
}
