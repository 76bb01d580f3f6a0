/*
 * Turns a parsed SVG document into a DrawGroup tree wrapped in a PointSegment sized to the drawn
 * content. render runs fixed passes over the element tree in order: it gathers CSS from style
 * elements and linked stylesheets, pushes inherited attributes and style properties down to
 * children, collects @font-face rules, fills default attributes, and then lays out. layout walks
 * children in index order, expands use references into copies, registers defs and clip paths, and
 * hands each drawable element to renderElement. renderElement dispatches on the element's position
 * in elementTypes to SvgShapeConverter, TextRenderer2 or the image and filter code here. Width,
 * height and viewBox of each svg element are applied after its children are drawn, and the
 * accumulated bounding box, passed around in one-element arrays, decides the final size and origin
 * shift.
 */
package app.layout;

import app.layout.NumberText;
import app.layout.Transform;
import app.font.cff.DrawGroup;
import app.layout.FontRegistry2;
import app.font.cff.Layer;
import app.core.StringUtils3;
import app.font.cff.PlacedShape;
import app.font.cff.PointSegment;

import java.util.HashMap;

/**
 * filterResults, hrefTargets, fontCache and the CSS sheet are never cleared in this class, so a
 * renderer used for several documents keeps entries from earlier ones. It passes itself to the
 * resource loader as the ImageAccess and to layout as the default SvgState.
 */
class SvgRenderer implements ImageAccess, SvgState {
    /**
     * Comma-delimited list with a leading and a trailing comma, so a lookup for ",name," matches
     * only whole names: "anchor" is a substring of "text-anchor", but ",anchor," is not found.
     * Properties listed here are pushed from an element down to its direct children by
     * applyStyleProperty.
     */
    private static String styleProperties = ",x,y,width,height,fill,stroke,stroke-width,font-size,font-family,font-weight,transform,opacity,fill-opacity,stroke-opacity,cap-height,rotate,text-anchor,x,y,glyph-orientation-horizontal,glyph-orientation-vertical,bounding-box-width,bounding-box-height,view-clip-id,clip-path,";
    /**
     * A name's position in this list is the case number used elsewhere: renderElement switches on
     * positions 0 to 15, applyFilterPrimitives tests 16, and renderImage uses 17 to 21 for
     * attribute names. Inserting or reordering entries shifts all of those cases.
     */
    private static final AttributeIndex elementTypes = new AttributeIndex("a", "circle", "ellipse", "image", "line", "foreignObject", "path", "polygon", "polyline", "rect", "rawText", "text", "tspan", "altGlyph", "use", "symbol", "feBlend"
            , "x", "y", "width", "height", "xlink:href");
    /**
     * Maps a filter primitive's result name to its node. Entries stay for the life of the
     * renderer, so a later filter can find an earlier filter's results, and a repeated name
     * replaces the earlier node.
     */
    private HashMap filterResults = new HashMap();
    /**
     * Receives CSS text from collectStyleText and loadStylesheets; resolveAttributes reads class
     * rules from it, which is why render fills it first.
     */
    private CssStyleSheet cssParser = new CssStyleSheet();
    /**
     * Counts filter inputs drawn by applyFilterInputs; being a field, the count carries on across
     * filters and across calls to render.
     */
    private int inputCounter = 0;
    private ResourceLoader resourceLoader = new DefaultResourceLoader();
    /**
     * Maps an id to the attribute map of an svg, g or use element whose xlink:href names it;
     * filled and read during the resolveAttributes walk.
     */
    private HashMap hrefTargets = new HashMap();
    /**
     * Fallback size used by layout when an svg element leaves the viewport width or height at zero
     * or below; only a nonzero component of it is used.
     */
    private Size defaultViewport = Size.empty();
    /**
     * Handed only to TextRenderer2 at construction.
     */
    private HashMap fontFaceCollector = new HashMap();
    private final FontRegistry2 fontFaceRegistry = new FontRegistry2();
    /**
     * One LengthParser is shared by the transform parser, the shape converter, the text renderer
     * and this class, so the viewBox width and height that layout stores in it are seen by all of
     * them.
     */
    private LengthParser unitConverter = new LengthParser();
    private TransformParser transformParser = new TransformParser(unitConverter);
    /**
     * Receives this renderer and holds the definitions and clip-path maps that layout,
     * renderElement and registerDefinitions fill and read.
     */
    private SvgShapeConverter documentContext = new SvgShapeConverter(this, unitConverter, transformParser);
    private TextRenderer2 textRenderer = new TextRenderer2(documentContext, unitConverter, transformParser, resourceLoader, fontFaceCollector, fontFaceRegistry);
    /**
     * Holds the ItemProvider objects that applyDefaultAttributes uses to list attribute names; see
     * that method for how keys are chosen.
     */
    private HashMap fontCache = new HashMap();

    public SvgRenderer() {
    }

    /**
     * Runs in two passes so that a feBlend can name a result declared after it. First, every child
     * carrying a result attribute is stored in filterResults under that name. Then each feBlend
     * child has its in and in2 inputs drawn. An feImage result first inherits x, y, width and
     * height from the filter element where it has none of its own.
     */
    private void applyFilterPrimitives(ElementNode feFilter, DrawGroup child, Size viewport, Rect3[] bbox) {
        int i;
        ElementNode element;
        for (i = 0; i < feFilter.children().size(); ++i) {
            element = (ElementNode)feFilter.children().get(i);
            if (element.attributes().containsKey("result")) {
                if ("feImage".equals(element.name())) {
                    this.copyAttributes(feFilter, element, new String[]{"x", "y", "width", "height"});
                }
                this.filterResults.put((String)element.attributes().get("result"), element);
            }
        }

        for (i = 0; i < feFilter.children().size(); ++i) {
            element = (ElementNode)feFilter.children().get(i);
            // index 16 is "feBlend"
            if (elementTypes.indexOf(element.name()) == 16) {
                this.applyFilterInputs(element, child, viewport, bbox);
            }
        }
    }

    /**
     * Gives every element in the subtree each attribute named by its ItemProvider that it lacks,
     * taking the value from DefaultAttributes.defaults(). A name missing from the defaults map is
     * still added, with a null value, since HashMap.get returns null for an absent key.
     */
    private void applyDefaultAttributes(ElementNode elem) {
        FontDefaults fontDefaults = new FontDefaults();
        String eName = elem.name();
        ItemProvider provider;
        // The provider is looked up by element name but stored under the name SvgElementFactory
        // writes into refName. An existing entry under that name is kept, while the freshly
        // created provider is still the one used for this element.
        if (!this.fontCache.containsKey(eName)) {
            String[] refName = new String[] { null };
            provider = SvgElementFactory.createElement(elem.name(), refName);
            String refers = refName[0];
            if (!this.fontCache.containsKey(refers)) {
                this.fontCache.put(refers, provider);
            }
        } else {
            provider = (ItemProvider)this.fontCache.get(eName);
        }

        HashMap defaults = DefaultAttributes.defaults();
        Iterable attList = provider.items();
        HashMap attributes = elem.attributes();

        for(String attName : (Iterable<String>) attList) {
            if (!attributes.containsKey(attName)) {
                attributes.put(attName, defaults.get(attName));
            }
        }


        // Recurses into every child, so one call on the root covers the whole document.
        for (Object i : elem.children().keySet()) {
            this.applyDefaultAttributes((ElementNode) elem.children().get(i));
        }

    }

    /**
     * Draws the nodes named by in and in2 through renderImage, so only inputs whose xlink:href
     * loads to non-empty bytes produce anything. A mode on the blend is written onto each input
     * node first. The in2 node is given the current inputCounter as its order before the counter
     * is raised, while the in node only raises it. Names not found in filterResults are ignored.
     */
    private void applyFilterInputs(ElementNode element, DrawGroup child, Size viewport, Rect3[] bbox) {
        if (element.attributes().containsKey("in") && this.filterResults.containsKey((String)element.attributes().get("in"))) {
            ElementNode inNode = (ElementNode)this.filterResults.get(BuilderResults.asString(element.attributes().get("in")));
            if (element.attributes().containsKey("mode")) {
                inNode.attributes().put("mode", BuilderResults.asString(element.attributes().get("mode")));
            }
            ++this.inputCounter;
            this.renderImage(inNode, child, viewport, bbox);
        }

        if (element.attributes().containsKey("in2") && this.filterResults.containsKey((String)element.attributes().get("in2"))) {
            ElementNode in2Node = (ElementNode)this.filterResults.get(BuilderResults.asString(element.attributes().get("in2")));
            if (element.attributes().containsKey("mode")) {
                in2Node.attributes().put("mode", BuilderResults.asString(element.attributes().get("mode")));
            }
            in2Node.setOrder(this.inputCounter);
            ++this.inputCounter;
            this.renderImage(in2Node, child, viewport, bbox);
        }

    }

    /**
     * Registers the children of a defs element without drawing them. font elements go to the text
     * renderer, and altGlyphDef elements map their id to each glyphRef target. Any other child
     * with an id is stored by id in the clip-path map if it is a clipPath, and in the definitions
     * map otherwise. Children that are not font and have no id are skipped, and in both maps a
     * repeated id replaces the earlier element.
     */
    private void registerDefinitions(ElementNode defsElem) {

        for (Object key: defsElem.children().keySet()) {
            ElementNode definition = (ElementNode) defsElem.children().get(key);
            if ("font".equals(definition.name())) {
                this.textRenderer.loadFontDefinitions(definition);
            } else if (definition.attributes().containsKey("id") && "altGlyphDef".equals(definition.name())) {
                for (Object childKey: definition.children().keySet()) {
                    ElementNode glyphRef = (ElementNode) definition.children().get(childKey);
                    if ("glyphRef".equals(glyphRef.name())) {
                        // A leading # is dropped, so an href of #g1 is stored as g1.
                        String mappedGlyph = BuilderResults.asString(glyphRef.attributes().get("xlink:href"));
                        if (mappedGlyph.startsWith("#")) {
                            mappedGlyph = mappedGlyph.substring(1);
                        }

                        // Only the first glyphRef that reaches here for a given altGlyphDef id is
                        // kept.
                        if (glyphRef.attributes().containsKey("xlink:href") && !this.textRenderer.getGlyphRefs().containsKey(BuilderResults.asString(definition.attributes().get("id")))) {
                            this.textRenderer.getGlyphRefs().put(BuilderResults.asString(definition.attributes().get("id")), mappedGlyph);
                        }
                    }
                }
            } else if (definition.attributes().containsKey("id")) {
                HashMap target = "clipPath".equals(definition.name()) ? this.documentContext.getClipPaths() : this.documentContext.getStyleParser().getDefinitions();
                target.put(BuilderResults.asString(definition.attributes().get("id")), definition);
            }
        }

    }

    /**
     * Copies only keys the source has and the target lacks, so the target's own values always win.
     */
    private void copyAttributes(ElementNode source, ElementNode target, String[] keys) {
        for (String key : keys) {
            if (source.attributes().containsKey(key) && !target.attributes().containsKey(key)) {
                target.attributes().put(key, source.attributes().get(key));
            }
        }

    }

    /**
     * Returns false only when the style attribute holds a media declaration whose value contains
     * none of all, print or screen as a substring. For example, "media: tv" is rejected but
     * "media: print, tv" is accepted. Elements without a style attribute or without a media
     * declaration always pass.
     */
    private boolean isMediaApplicable(ElementNode element) {
        if (!element.attributes().containsKey("style")) {
            return true;
        } else {
            String mediaValue = BuilderResults.asString(element.attributes().get("style"));


            String[] split_styles = GeometryUtil.splitByAny(mediaValue, new String[] {";"});
            for (String style: split_styles)
            {
                String[] split_style = GeometryUtil.splitByAny(style, new String[] {":"});
                String name = split_style[0].trim();
                String value = "";
                if (split_style.length > 1) {
                    value = split_style[1].trim();
                }

                if ("media".equals(name) && !value.contains("all") && !value.contains("print") && !value.contains("screen")) {
                    return false;
                }
            }

            return true;
        }
    }

    private void collectFontFaces(ElementNode node, String baseUrl) {

        for (Object key: node.children().keySet()) {

            ElementNode childNode = (ElementNode) node.children().get(key);
            if ("style".equals(childNode.name())) {

                for (Object childKey: childNode.children().keySet()) {
                    ElementNode sbchild = (ElementNode) childNode.children().get(childKey);

                    if (sbchild.text().trim().toLowerCase().indexOf("@font-face") > -1) {

                        FontFaceParser.parse(sbchild.text(), baseUrl, this.fontFaceRegistry);
                    }
                }
            }

            this.collectFontFaces(childNode, baseUrl);
        }
    }

    /**
     * Pushes one property from an element to its direct children only; deeper levels get it when
     * resolveAttributes later runs on each child and pushes again. A transform is prepended to the
     * child's own, so a parent translate(5,0) and a child scale(2) give "translate(5,0) scale(2)".
     * x and y pass only from g, svg, symbol and image elements, and only to children lacking them.
     * clip-path never passes. Other properties fill gaps, or replace the child's value when
     * inAnimation is set.
     */
    private static void applyStyleProperty(ElementNode element, String key, String value, Size[] viewport, boolean inAnimation) {

        for (Object k: element.children().keySet()) {
            ElementNode child = (ElementNode) element.children().get(k);
            if ("transform".equals(key)) {
                if (child.attributes().containsKey("transform")) {
                    String newValue = BuilderResults.asString(child.attributes().get("transform"));

                    child.attributes().put(key, value + " " + newValue);
                } else {
                    child.attributes().put(key, value);
                }
            } else if (!"x".equals(key) && !"y".equals(key)) {
                if (!"clip-path".equals(key) && (!child.attributes().containsKey(key) || inAnimation)) {
                    if (inAnimation && child.attributes().containsKey(key)) {
                        child.attributes().remove(key);
                    }
                    child.attributes().put(key, value);
                }
            } else if (("g".equals(element.name()) || "svg".equals(element.name()) || "symbol".equals(element.name()) || "image".equals(element.name())) && !child.attributes().containsKey(key)) {
                child.attributes().put(key, value);
            }

            // The bounding-box sizes are written after the branches above, so they replace
            // whatever the child already had.
            if ("bounding-box-width".equals(key)) {
                child.attributes().put("bounding-box-width", value);
            }

            if ("bounding-box-height".equals(key)) {
                child.attributes().put("bounding-box-height", value);
            }
        }

    }

    /**
     * Parses the concatenated text children of every style element in the subtree into cssParser,
     * with one parse per style element.
     */
    private void collectStyleText(ElementNode node, boolean inAnimate) {

        if ("style".equals(node.name())) {
            String cssText = "";


            for (Object key: node.children().keySet()) {

                ElementNode child = (ElementNode) node.children().get(key);
                cssText += child.text();
            }

            this.cssParser.parse(cssText);
        }

        for (Object key: node.children().keySet()) {


            ElementNode child = (ElementNode) node.children().get(key);
            this.collectStyleText(child, inAnimate);
        }

    }

    /**
     * Resolves inheritance top down and skips any defs subtree entirely. It merges href-linked
     * attributes, records container width and height as bounding-box sizes, expands class rules
     * and the style attribute, and pushes each listed property to the children before recursing
     * into them. Because children are resolved after their parent has pushed values into them,
     * properties pass level by level down the tree.
     */
    private void resolveAttributes(ElementNode elem, Size[] viewport, boolean inAnimation) {

        if (!"defs".equals(elem.name())) {
            String[] styleValues;

            // remember the attributes of referencing containers, keyed by the referenced id
            if (elem.attributes().containsKey("xlink:href")) {
                String refId = BuilderResults.asString(elem.attributes().get("xlink:href"));
                if (this.isContainerElement(elem.name()) && refId.startsWith("#")) {
                    refId = refId.substring(1);
                    this.hrefTargets.put(refId, elem.attributes());
                }
            }

            // An element only receives attributes from a container visited earlier in this same
            // walk, and attributes it already has are kept. The values are cast to String, so a
            // non-String value there throws ClassCastException.
            if (elem.attributes().containsKey("id")) {
                String id = BuilderResults.asString(elem.attributes().get("id"));
                if (this.hrefTargets.containsKey(id)) {
                    HashMap atts = (HashMap) this.hrefTargets.get(id);
                    for (Object key : atts.keySet()) {
                        String attValue = (String) atts.get(key);
                        if (!elem.attributes().containsKey(BuilderResults.asString(key))) {
                            elem.attributes().put(BuilderResults.asString(key), attValue);
                        }
                    }
                }
            }

            if (elem.attributes().containsKey("width") && this.isContainerElement(elem.name())) {
                elem.attributes().put("bounding-box-width", BuilderResults.asString(elem.attributes().get("width")));
            }

            if (elem.attributes().containsKey("height") && this.isContainerElement(elem.name())) {
                elem.attributes().put("bounding-box-height", BuilderResults.asString(elem.attributes().get("height")));
            }

            // A text element with no id, fill or stroke gets a black fill.
            if ("text".equals(elem.name()) && !elem.attributes().containsKey("id") && !elem.attributes().containsKey("fill") && !elem.attributes().containsKey("stroke")) {
                elem.attributes().put("fill", "#000000");
            }

            // Declarations from the class rule fill only attributes the element lacks; those named
            // in styleProperties are also pushed to the children straight away.
            if (elem.attributes().containsKey("class")) {
                String cssText = this.cssParser.lookup((String)elem.attributes().get("class"));

                styleValues = GeometryUtil.splitByAny(cssText, new String[] {";"});

                for (String declaration: styleValues)
                {

                    String[] style_split = GeometryUtil.splitByAny(declaration, new String[]{":"});

                    if (style_split.length >= 2) {
                        String styleName = style_split[0].trim();
                        String styleValue = style_split[1].trim();
                        if (!elem.attributes().containsKey(styleName)) {
                            elem.attributes().put(styleName, styleValue);
                        }

                        if (StringUtils3.contains(styleProperties, "," + styleName + ",", true)) {
                            applyStyleProperty(elem, styleName, styleValue, viewport, inAnimation);
                        }
                    }
                }
            }

            for (Object attKey: elem.attributes().keySet()) {
                Object i = attKey;
                String attName = BuilderResults.asString(i);
                String attValue = (String)elem.attributes().get(i);
                String propertyName;
                String propertyValue;


                // Declarations inside a style attribute are pushed to the children but are not
                // written onto this element's own attribute map.
                if ("style".equals(attName)) {
                    String styleText = attValue;
                    String[] declarations = GeometryUtil.splitByAny(styleText, new String[]{";"});
                    for (String declaration: declarations)
                    {

                        String[] parts = GeometryUtil.splitByAny(declaration, new String[]{":"});

                        if (parts.length >= 2) {
                            propertyName = parts[0].trim();
                            propertyValue = parts[1].trim();
                            if (StringUtils3.contains(styleProperties, "," + propertyName + ",", true)) {
                                applyStyleProperty(elem, propertyName, propertyValue, viewport, inAnimation);
                            }
                        }
                    }
                } else if (StringUtils3.contains(styleProperties, "," + attName + ",", true)) {
                    applyStyleProperty(elem, attName, attValue, viewport, inAnimation);
                }
            }

                for (Object i : elem.children().keySet()) {
                    this.resolveAttributes((ElementNode) elem.children().get(i), viewport, inAnimation);
                }
            }
    }

    /**
     * Reads the image's intrinsic size through DocumentConverter into the one-element arrays, and
     * closes the converter even if a getter throws.
     */
    private static void readImageSize(byte[] bytes, float[] width, float[] height) {
        DocumentConverter converter = new DocumentConverter(new ByteBuffer2(bytes));
        try {
            width[0] = converter.getWidth();
            height[0] = converter.getHeight();
        } finally {
            converter.close();
        }
    }

    /**
     * The elements treated as containers for href merging and bounding-box sizes.
     */
    private boolean isContainerElement(String name) {
        return "svg".equals(name) || "g".equals(name) || "use".equals(name);
    }

    /**
     * Loads a stylesheet for each link element that has type text/css, rel stylesheet and an href,
     * all matched exactly, and decodes the loaded bytes as UTF-8 into cssParser. Other elements
     * are searched recursively, skipping null children; the children of style and link elements
     * are not searched.
     */
    private void loadStylesheets(ElementNode currentNode) {
        if ("style".equals(currentNode.name())) {
            StringBuilder cssCode = new StringBuilder();


            for (Object i: currentNode.children().keySet()) {

                ElementNode child = (ElementNode) currentNode.children().get(i);
                cssCode.append(child.text());
            }

        } else if ("link".equals(currentNode.name())) {
            if (currentNode.attributes().containsKey("type") && "text/css".equals((String)currentNode.attributes().get("type")) && currentNode.attributes().containsKey("rel") && "stylesheet".equals((String)currentNode.attributes().get("rel")) && currentNode.attributes().containsKey("href")) {
                String cssUrl = (String)currentNode.attributes().get("href");
                // The renderer passes itself as the ImageAccess for the load.
                ResourceData content = this.resourceLoader.load(this, cssUrl);


                this.cssParser.parse(new String(content.getData(), java.nio.charset.StandardCharsets.UTF_8));
            }
        } else {

            for (Object i : currentNode.children().keySet()) {

                ElementNode child = (ElementNode)currentNode.children().get(i);
                if (child != null) {
                    this.loadStylesheets(child);
                }
            }
        }

    }

    /**
     * Starts layout with this renderer as the SvgState.
     */
    private void processContent(ElementNode elem, DrawGroup current, Transform customTransform, Size[] viewport, Rect3[] dpiXError) {
        this.layout(elem, current, customTransform, viewport, dpiXError, this);
    }

    /**
     * Draws the definition whose id matches xlink:href with every # removed, then applies the
     * filter named by a url reference in the filter attribute. The referenced definition is drawn
     * with inAnimation false and inheritFromReference true, and a filter id with no definition is
     * ignored.
     */
    void applyReference(ElementNode currentNode, DrawGroup parentGraphics, Size viewport, Rect3[] bounds, boolean inAnimation, SvgState layout) {
        boolean hasHref = currentNode.attributes().containsKey("xlink:href");
        String refId = "";
        if (hasHref) {
            refId = StringUtil.replace(BuilderResults.asString(currentNode.attributes().get("xlink:href")), "#", "");
        }

        if (this.documentContext.getStyleParser().getDefinitions().containsKey(refId)) {
            this.renderElement((ElementNode)this.documentContext.getStyleParser().getDefinitions().get(refId), parentGraphics, viewport, bounds, false, true, layout);
        }

        if (currentNode.attributes().containsKey("filter")) {
            refId = this.documentContext.extractUrlId(BuilderResults.asString(currentNode.attributes().get("filter")));
            ElementNode filterNode = (ElementNode)this.documentContext.getStyleParser().getDefinitions().get(refId);
            if (filterNode != null) {
                this.applyFilterPrimitives(filterNode, parentGraphics, viewport, bounds);
            }
        }

    }

    /**
     * Registers the node in the definitions map under its id with # removed, keeping the first
     * node for an id, then draws it if isMediaApplicable allows. Registration happens even when
     * the media check rejects the node, so use elements can still reference it.
     */
    void renderElement(ElementNode currentNode, DrawGroup parent, Size viewport, Rect3[] bounds, boolean inAnimation, boolean inheritFromReference, SvgState layout) {

        if (currentNode == null) {
            return;
        }
            if (currentNode.attributes().containsKey("id")) {
                String id = StringUtil.replace(BuilderResults.asString(currentNode.attributes().get("id")), "#", "");

                if (!this.documentContext.getStyleParser().getDefinitions().containsKey(id)) {
                    this.documentContext.getStyleParser().getDefinitions().put(id, currentNode);
                }
            }

            if (isMediaApplicable(currentNode)) {
                // Each case number is the name's position in elementTypes; names with no case
                // here, such as feBlend, draw nothing in this switch.
                switch (elementTypes.indexOf(currentNode.name())) {
                    case 0:
                        this.handleNoop(currentNode, layout);
                        break;
                    case 1:
                        this.documentContext.renderGroup(currentNode, parent, viewport, bounds, inAnimation, layout);
                        break;
                    case 2:
                        this.documentContext.renderElement(currentNode, parent, viewport, bounds, layout);
                        break;
                    case 3:
                        this.renderImage(currentNode, parent, viewport, bounds);
                        break;
                    case 4:
                        this.documentContext.renderLinearGradient(currentNode, parent, viewport, bounds, layout);
                        break;
                    case 5:
                        this.handleRequiredExtensions(currentNode);
                        break;
                    case 6:
                        this.documentContext.renderShape(currentNode, parent, viewport, bounds, layout);
                        break;
                    case 7:
                        this.documentContext.renderBasicShape(currentNode, parent, viewport, bounds, true, layout);
                        break;
                    case 8:
                        this.documentContext.renderBasicShape(currentNode, parent, viewport, bounds, false, layout);
                        break;
                    case 9:
                        HashMap atts = currentNode.rawAttributes();
                        // A stroke-width of exactly -1 in the raw attributes is replaced with 1
                        // before drawing.
                        if (atts.containsKey("stroke-width") && "-1".equals((String) atts.get("stroke-width"))) {
                            atts.remove("stroke-width");
                            atts.put("stroke-width", "1");
                        }

                        this.documentContext.renderTextElement(currentNode, parent, viewport, bounds, inheritFromReference, layout);
                        break;
                    case 10:
                        // Raw text is drawn as positioned text when its parent is text or
                        // altGlyph, as plain text under tspan, and not at all under any other
                        // parent.
                        if (!"text".equals(currentNode.parent().name()) && !"altGlyph".equals(currentNode.parent().name())) {
                            if ("tspan".equals(currentNode.parent().name())) {
                                this.textRenderer.renderPlainText(currentNode, parent, viewport, bounds, layout);
                            }
                        } else {
                            this.textRenderer.renderText(currentNode, parent, viewport, bounds, layout);
                        }
                        break;
                    case 11:
                        // Each text element starts at offset zero before its position is read.
                        this.textRenderer.setTextOffset(0.0F);
                        this.textRenderer.readPosition(currentNode, viewport);
                        break;
                    case 12:
                        this.textRenderer.readPositionLength(currentNode, viewport);
                        break;
                    case 13:
                        this.textRenderer.renderTextRef(currentNode, parent, viewport, bounds, layout);
                        break;
                    case 14:
                        this.applyReference(currentNode, parent, viewport, bounds, true, layout);
                        break;
                    case 15:
                        // A symbol draws nothing itself; its children are rendered with the same
                        // arguments.
                        for(Object i : currentNode.children().keySet()) {

                            this.renderElement((ElementNode) currentNode.children().get(i), parent, viewport, bounds, inAnimation, inheritFromReference, layout);
                        }
                }

            }

    }

    /**
     * The passes must run in this order: CSS is parsed before resolveAttributes reads class rules,
     * and attributes are resolved and defaulted before layout draws. Returns null for a null
     * document, or when the content's bounding box has zero width or height. Otherwise the result
     * is sized to the bounding box, and the content is shifted. For bounds from (10,20) to
     * (110,70), the result is 100 by 50 and the content is translated by (-10,-20).
     * customTransform is handed to layout as its parentTransform.
     */
    public PointSegment render(ParsedSvg doc, Transform customTransform) {
        if (doc == null) {
            return null;
        }
        String baseUrl = doc.baseUrl();
        this.collectStyleText(doc.root(), false);
        DrawGroup parent = new DrawGroup();
        Size viewport = new Size(0.0F, 0.0F);
        Rect3 bounds = new Rect3();

        Size[] viewportRef = new Size[] { viewport };
        this.loadStylesheets(doc.root());
        resolveAttributes(doc.root(), viewportRef, false);
        viewport = viewportRef[0];

        this.collectFontFaces(doc.root(), doc.baseUrl());
        this.applyDefaultAttributes(doc.root());

        viewportRef[0] = viewport;
        Rect3[] boundsRef = new Rect3[] { bounds };
        this.processContent(doc.root(), parent, customTransform, viewportRef, boundsRef);
        viewport = viewportRef[0];
        bounds = boundsRef[0];

        if (bounds.getWidth() != 0.0F && bounds.getHeight() != 0.0F) {
            PointSegment rVal = new PointSegment(bounds.getWidth(), bounds.getHeight());
            // An identity transform is created when the group has none, so the translation has a
            // transform to act on.
            if (parent.getTransform() == null) {
                parent.setTransform(new Transform());
            }

            // move the content so that the bounding box starts at the origin
            parent.getTransform().translate(-bounds.getMinX(), -bounds.getMinY(), 1);
            rVal.add(parent);

            return rVal;
        } else {
            return null;
        }
    }

    /**
     * Elements at position 0 of elementTypes come here and draw nothing themselves; layout still
     * recurses into their children.
     */
    void handleNoop(ElementNode element, SvgState layout) {
    }

    /**
     * Lays out the children of currentNode in index order, drawing each into parent or into a
     * clipped child group and then recursing into it; it also serves as the SvgState layout entry
     * point. When currentNode is svg, its width, height and viewBox are applied only after all
     * children are done, and the shared bounding box in dirty is mapped through parent's
     * transform. viewport and dirty are one-element arrays whose contents the whole walk shares
     * and updates.
     */
    @Override
    public void layout(ElementNode currentNode, DrawGroup parent, Transform parentTransform, Size[] viewport, Rect3[] dirty, SvgState layoutState) {
        String[] stylesParts;
        // An svg element's inline style is parsed into its styles map once, with the first
        // declaration of a name winning. position absolute then passes left and top to the length
        // parser with this node.
        if ("svg".equals(currentNode.name()) && currentNode.attributes().containsKey("style") && currentNode.styles().size() == 0) {
            String svgStyle = BuilderResults.asString(currentNode.attributes().get("style"));
            svgStyle = TextRenderer2.stripWhitespace(svgStyle);

            String[] split_styles = GeometryUtil.splitByAny(svgStyle, new String[] {";"});
            for (String style: split_styles)
            {
                stylesParts = StringUtil.split(style, ':');
                if (stylesParts.length >= 2 && !currentNode.styles().containsKey(stylesParts[0].trim())) {
                    currentNode.styles().put(stylesParts[0].trim(), stylesParts[1].trim());
                }
            }

            if (currentNode.styles().containsKey("position") && "absolute".equals(BuilderResults.asString(currentNode.styles().get("position")))) {
                if (currentNode.styles().containsKey("left")) {
                    this.unitConverter.parseLength(BuilderResults.asString(currentNode.styles().get("left")), "left", currentNode);
                }

                if (currentNode.styles().containsKey("top")) {
                    this.unitConverter.parseLength(BuilderResults.asString(currentNode.styles().get("top")), "top", currentNode);
                }
            }
        }

        ElementNode childNode = null;
        // Children are read by integer key from 0 to size minus one, the same keys the use
        // expansion below appends to.
        for(int i = 0; i < currentNode.children().size(); ++i) {
            childNode = (ElementNode)currentNode.children().get(i);


            // pattern elements and children with visibility hidden or collapse are skipped
            // together with their whole subtree.
            if ("pattern".equals(childNode.name()) || childNode.attributes().containsKey("visibility") && ("hidden".equals(BuilderResults.asString(childNode.attributes().get("visibility"))) || "collapse".equals(BuilderResults.asString(childNode.attributes().get("visibility"))))) {
                continue;
            }

            String refId;
            boolean inAnimation = false;
            ElementNode element = null;
            if (!"use".equals(childNode.name()) || !childNode.attributes().containsKey("xlink:href") || !this.documentContext.getStyleParser().getDefinitions().containsKey(StringUtil.replace(BuilderResults.asString(childNode.attributes().get("xlink:href")), "#", ""))) {
                element = childNode;
            } else {
                // a <use> element: render a copy of the referenced definition as its child
                refId = StringUtil.replace(BuilderResults.asString(childNode.attributes().get("xlink:href")), "#", "");

                // The result of copy() on the definition is drawn instead of the use element, and
                // the attributes merged below are written into that result.
                element = (ElementNode)((ElementNode)this.documentContext.getStyleParser().getDefinitions().get(refId)).copy();



                // A referenced rect without x or y starts at 0.
                if ("rect".equals(element.name()) && !element.attributes().containsKey("x")) {
                    element.attributes().put("x", "0");
                }

                if ("rect".equals(element.name()) && !element.attributes().containsKey("y")) {
                    element.attributes().put("y", "0");
                }

                // The copy is appended under the next integer key of the use element's children.
                childNode.children().put(childNode.children().size(), element);

                if (childNode.attributes().containsKey("width") && !childNode.attributes().containsKey("bounding-box-width")) {
                    childNode.attributes().put("bounding-box-width", BuilderResults.asString(childNode.attributes().get("width")));
                }

                if (childNode.attributes().containsKey("height") && !childNode.attributes().containsKey("bounding-box-height")) {
                    childNode.attributes().put("bounding-box-height", BuilderResults.asString(childNode.attributes().get("height")));
                }

                // The use element's x and y become a translate appended after its own transform,
                // so a transform of scale(2) with x 10 and y 5 becomes scale(2) followed by a
                // translate of 10 and 5, formatted by NumberText. When both are zero, the
                // transform is left alone.
                float dx = childNode.attributes().containsKey("x") ? this.unitConverter.parseLength(BuilderResults.asString(childNode.attributes().get("x")), "", currentNode) : 0.0F;
                float dy = childNode.attributes().containsKey("y") ? this.unitConverter.parseLength(BuilderResults.asString(childNode.attributes().get("y")), "", currentNode) : 0.0F;
                if (dx != 0.0F || dy != 0.0F) {
                    refId = " translate(" + NumberText.formatNumber(dx) + " " + NumberText.formatNumber(dy) + ")";
                    if (childNode.attributes().containsKey("transform")) {
                        refId =  childNode.attributes().get("transform") + refId;
                    }

                    childNode.attributes().put("transform", refId);
                }



                // Every use attribute except x and y is merged into the copy. fill and stroke from
                // the use replace the copy's own, while any other attribute, transform included,
                // is added only if the copy lacks it.
                for(Object attKey: childNode.attributes().keySet()) {

                    String attName = BuilderResults.asString(attKey);
                    if (!"x".equals(attName) && !"y".equals(attName)) {
                        if ("fill".equals(attName) && element.attributes().containsKey(attName)) {
                            element.attributes().remove(attName);
                        }

                        if ("stroke".equals(attName) && element.attributes().containsKey(attName)) {
                            element.attributes().remove(attName);
                        }

                        if (!element.attributes().containsKey(attName)) {
                            element.attributes().put(attName, (String)childNode.attributes().get(attKey));
                        }
                    }
                }

                // The merged copy is resolved again so that its properties reach its children, and
                // it is then drawn with inAnimation set.
                this.resolveAttributes(element, viewport, false);
                inAnimation = true;
            }


            // A tref whose reference resolves to a known definition is skipped.
            if ("tref".equals(element.name()) && element.attributes().containsKey("xlink:href") && this.documentContext.getStyleParser().getDefinitions().containsKey(StringUtil.replace(BuilderResults.asString(element.attributes().get("xlink:href")), "#", ""))) {
                continue;
            }

            // clipPath elements, also matched case-insensitively, are stored by id and not drawn.
            // defs elements are registered, and style elements are skipped because their CSS was
            // read before layout.
            if ("clipPath".equals(element.name()) || StringUtil.sameText(element.name(), "clipPath".toLowerCase())) {
                this.documentContext.getClipPaths().put((String)element.attributes().get("id"), element);
            } else if ("defs".equals(element.name()))
            {
                this.registerDefinitions(element);
            } else if ("style".equals(element.name()))
            {
                continue;
            } else {

                Size viewportRef = viewport[0];
                Object localCurrent;
                // A g with clip-path is drawn into a new group that carries the clip and is added
                // to parent. When both a clip and a transform exist, the clip path is transformed
                // by the g's transform.
                if (element.attributes().containsKey("clip-path") && "g".equals(element.name())) {
                    HashMap effectAtts = element.attributes();

                    DrawGroup clippedContainer = new DrawGroup();
                    clippedContainer.setClip(this.documentContext.buildClipPath(viewportRef, element));
                    parent.add(clippedContainer);


                    if (clippedContainer.getClipPath() != null) {
                        if (effectAtts.containsKey("transform")) {
                            Transform clipTransform = this.transformParser.parseTransform(BuilderResults.asString(effectAtts.get("transform")), viewportRef);
                            clippedContainer.getClipPath().applyTransform(clipTransform);
                        }
                    }

                    DisplayStyles.applyDisplay(clippedContainer, element);
                    localCurrent = clippedContainer;
                } else {
                    localCurrent = parent;
                    // Any other g is tested on a throwaway group; if DisplayStyles makes it
                    // invisible, the g and all its descendants are skipped.
                    if ("g".equals(element.name())) {
                        Layer testCurrent = new DrawGroup();
                        DisplayStyles.applyDisplay(testCurrent, element);
                        if (!testCurrent.isVisible()) {
                            continue;
                        }
                    }
                }

                // The element is drawn first, and then its own children are laid out into the same
                // target group.
                this.renderElement(element, (DrawGroup) localCurrent, viewportRef, dirty, inAnimation, true, layoutState);
                this.layout(element, (DrawGroup) localCurrent, parentTransform, viewport, dirty, layoutState);
            }
        }

        if ("svg".equals(currentNode.name())) {

            // A width attribute replaces the viewport width only if it is larger. Otherwise, a
            // width of zero or less falls back to defaultViewport's width when that is nonzero,
            // and else to the right edge of the drawn content. For example, with no width
            // attribute, a zero viewport and a zero default width, content reaching maxX 120 sets
            // the width to 120.
            if (currentNode.attributes().containsKey("width") && this.unitConverter.parseLength(BuilderResults.asString(currentNode.attributes().get("width")), "width", currentNode) > viewport[0].getWidth()) {
                viewport[0].setWidth(this.unitConverter.parseLength(BuilderResults.asString(currentNode.attributes().get("width")), "width", currentNode));
            } else {
                float attWidth;
                if (viewport[0].getWidth() <= 0.0F) {
                    if (0.0F != this.defaultViewport.getWidth()) {
                        attWidth = this.defaultViewport.getWidth();
                    } else {
                        attWidth = dirty[0].getMaxX();
                    }

                    viewport[0].setWidth(attWidth);
                }
            }

            // Height follows the same rules, falling back to the content's bottom edge.
            if (currentNode.attributes().containsKey("height") && this.unitConverter.parseLength(BuilderResults.asString(currentNode.attributes().get("height")), "height", currentNode) > viewport[0].getHeight()) {
                viewport[0].setHeight(this.unitConverter.parseLength(BuilderResults.asString(currentNode.attributes().get("height")), "height", currentNode));
            } else {
                float attHeight;
                if (viewport[0].getHeight() <= 0.0F) {
                    if (0.0F != this.defaultViewport.getHeight()) {
                        attHeight = this.defaultViewport.getHeight();
                    } else {
                        attHeight = dirty[0].getMaxY();
                    }

                    viewport[0].setHeight(attHeight);
                }
            }

            // preserveAspectRatio defaults to xMidYMid. The viewBox must split into exactly four
            // values, and its width and height are stored in the shared length parser.
            if (currentNode.attributes().containsKey("viewBox")) {
                String preserveAspectRatio = "xMidYMid";
                if (currentNode.attributes().containsKey("preserveAspectRatio")) {
                    preserveAspectRatio = (String)currentNode.attributes().get("preserveAspectRatio");
                }

                String viewBoxAtt = BuilderResults.asString(currentNode.attributes().get("viewBox"));
                String[] rawViewboxDims = GeometryUtil.splitByAny(viewBoxAtt, new String[] {" ", ","});
                if (rawViewboxDims.length == 4) {
                    float dx = this.unitConverter.parseLength(rawViewboxDims[0], "", currentNode);
                    float dy = this.unitConverter.parseLength(rawViewboxDims[1], "", currentNode);
                    this.unitConverter.setWidth(this.unitConverter.parseLength(rawViewboxDims[2], "viewBox", currentNode));
                    this.unitConverter.setHeight(this.unitConverter.parseLength(rawViewboxDims[3], "viewBox", currentNode));
                    Rect3 viewbox = new Rect3(dx, dy, this.unitConverter.getWidth(), this.unitConverter.getHeight());
                    // The viewBox transform is folded into parent's transform only when the
                    // viewBox's right and bottom edges differ from the viewport size. For example,
                    // viewBox 0 0 50 50 in a 100 by 100 viewport is mapped, while 0 0 100 100 is
                    // not.
                    if (viewbox.getMaxX() != viewport[0].getWidth() || viewbox.getMaxY() != viewport[0].getHeight()) {
                        float[] rawViewbox = new float[] { dx, dy, this.unitConverter.getWidth(), this.unitConverter.getHeight() };
                        Transform viewboxTransform = this.transformParser.viewBoxTransform(rawViewbox, viewport[0].getWidth(), viewport[0].getHeight(), preserveAspectRatio);
                        if (parent.getTransform() == null) {
                            parent.setTransform(new Transform());
                        }

                        parent.getTransform().multiply(viewboxTransform, 1);
                    }
                }
            }

            // Keeps dirty in parent's outer coordinates; for example, bounds from (0,0) to (50,50)
            // under a scale of 2 become (0,0) to (100,100).
            if (parent.getTransform() != null) {
                // transform the corners of the bounding box and take their bounds
                Point[] corners = new Point[] {
                        new Point(dirty[0].getMinX(), dirty[0].getMinY()),
                        new Point(dirty[0].getMaxX(), dirty[0].getMinY()),
                        new Point(dirty[0].getMaxX(), dirty[0].getMaxY()),
                        new Point(dirty[0].getMinX(), dirty[0].getMaxY())
                };
                parent.getTransform().transformPoints(corners);
                dirty[0] = GeometryUtil.boundingBox(corners);
            }
        }

    }

    /**
     * Parses the bytes into a ParsedSvg and renders it; exceptions from parsing reach the caller.
     */
    public PointSegment renderBytes(byte[] bytes, Transform xform)
            throws Exception {

        final ParsedSvg doc = ParsedSvg.parse(bytes);
        return this.render(doc, xform);
    }

    void handleRequiredExtensions(ElementNode element) {
        String extRef = element.attributes().containsKey("requiredExtensions") ? BuilderResults.asString(element.attributes().get("requiredExtensions")) : "";
        elementTypes.indexOf(extRef);

    }

    /**
     * Reads x, y, width and height as lengths and loads the bytes named by xlink:href, matching
     * each attribute key against elementTypes positions 17 to 21. Nothing is drawn unless the
     * loaded bytes are non-empty. The image is placed in its own group, with the element's
     * transform if any, and that group's transform and rectangle enlarge the bounding box.
     */
    void renderImage(ElementNode element, DrawGroup parent, Size viewport, Rect3[] bounds) {
        byte[] imageInfo = new byte[0];
        float x = 0.0F;
        float y = 0.0F;
        float width = 0.0F;
        float height = 0.0F;



        for (Object a: element.attributes().keySet()) {

            switch(elementTypes.indexOf(BuilderResults.asString(a))) {
                case 17:
                    x = this.unitConverter.parseLength(BuilderResults.asString(element.attributes().get("x")), "x", element);
                    break;
                case 18:
                    y = this.unitConverter.parseLength(BuilderResults.asString(element.attributes().get("y")), "y", element);
                    break;
                case 19:
                    width = this.unitConverter.parseLength(BuilderResults.asString(element.attributes().get("width")), "width", element);
                    break;
                case 20:
                    height = this.unitConverter.parseLength(BuilderResults.asString(element.attributes().get("height")), "height", element);
                    break;
                case 21:
                    String absUri = BuilderResults.asString(element.attributes().get("xlink:href"));
                    ResourceData stream = this.resourceLoader.load(this, absUri);
                    imageInfo = stream.getData();
            }
        }

        if (imageInfo.length > 0) {
            DrawGroup imageGroup = new DrawGroup();
            if (element.attributes().containsKey("transform")) {
                imageGroup.setTransform(this.transformParser.parseTransform(BuilderResults.asString(element.attributes().get("transform")), viewport));
            }

            float[] imageWidth = new float[] { 0.0F };
            float[] imageHeight = new float[] { 0.0F };
            readImageSize(imageInfo, imageWidth, imageHeight);
            float[] viewbox = new float[] { 0.0F, 0.0F, imageWidth[0], imageHeight[0] };
            // Without preserveAspectRatio, the image fills the rectangle given by the attributes;
            // for example, x 10, y 20, width 100 and height 50 give corners (10,20) and (110,70).
            Rect3 dstRect = new Rect3(x, y, width, height);
            if (element.attributes().containsKey("preserveAspectRatio")) {
                String preserveAspectRatioValue = (String)element.attributes().get("preserveAspectRatio");
                // With preserveAspectRatio, a transform mapping the image's intrinsic size into
                // width by height is applied to the top-left and bottom-right corners, and the
                // rectangle is rebuilt from the moved corners.
                Transform viewboxTransform = this.transformParser.viewBoxTransform(viewbox, width, height, preserveAspectRatioValue);


                Point[] tlbr = new Point[] { new Point(dstRect.getX(), dstRect.getY()), new Point(dstRect.getMaxX(), dstRect.getMaxY()) };


                viewboxTransform.transformPoints(tlbr);

                dstRect = Rect3.fromBounds(tlbr[0].getX(), tlbr[0].getY(), tlbr[1].getX(), tlbr[1].getY());
            }

            imageGroup.add(new PlacedShape(new Point(dstRect.getX(), dstRect.getY()), new Size(dstRect.getWidth(), dstRect.getHeight()), imageInfo));
            DisplayStyles.applyDisplay(imageGroup, element);
            parent.add(imageGroup);
            GeometryUtil.expandBounds(imageGroup.getTransform(), dstRect, bounds);
        }

   }
}
