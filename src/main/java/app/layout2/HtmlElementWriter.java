/*
 * Writes document shapes into the HTML tree as img elements, or as span elements carrying decoded
 * inline data, each with CSS for vertical alignment, fallback borders, positioning and z-index.
 * writeElement and writeInlineImageData both go through writeElementNode, which may first insert a
 * positioned anchor span, wraps the output in revision markers, writes the element and then closes
 * what it opened. Images may add a wrapping div, a numbered client-side image map and pending
 * actions on the output. mapCount numbers image maps across calls on one writer, and anchorMap
 * remembers the span inserted under each parent node.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MapUtils;
import app.core.MathUtil;
import app.layout2.NumberFormatHelper;
import app.core.Options;
import app.core.Rectangle;
import app.core.SequenceConstants;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.StringUtils3;
import app.core.TextEncoding;
import app.core.UriUtils;
import java.util.HashMap;
import java.util.Iterator;

final class HtmlElementWriter {
    private static final StringIndexMap2 blockTags = new StringIndexMap2("p", "h1", "h2", "h3", "h4", "h5", "h6");
    private HtmlWriter output;
    private StyleConverter cssWriter;
    private RevisionWriter positionWriter;
    private HtmlSaveOptions options;
    private SheetCalcState styleSource;
    private FormTextControl messages;
    private ImageUrlBuilder imageSource;
    private int mapCount;
    /**
     * Keys are the nodes that were current when a floating block was inserted. Values are the
     * nodes current right after the anchor span was added, and writeFloatingBlock reads them back
     * to choose the insertion depth.
     */
    private HashMap<GridBuilder, GridBuilder> anchorMap;

    HtmlElementWriter(HtmlWriter output, StyleConverter cssWriter, RevisionWriter positionWriter, HtmlSaveOptions options, SheetCalcState styleSource, FormTextControl messages, ImageUrlBuilder imageSource) {
        this.output = output;
        this.cssWriter = cssWriter;
        this.positionWriter = positionWriter;
        this.options = options;
        this.styleSource = styleSource;
        this.messages = messages;
        this.imageSource = imageSource;
        this.anchorMap = new HashMap<GridBuilder, GridBuilder>();
    }

    /**
     * Translates the stroke's line-style code (1 to 10) into the style code handed to
     * LineFormat.setStyleChecked; any other code yields 1.
     */
    private static int mapFontSize(int i) {
        switch (i) {
            case 1:
                return 22;
            case 2:
                return 6;
            case 3:
                return 8;
            case 4:
                return 9;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 8;
            case 10:
                return 9;
            default:
                return 1;
        }
    }

    /**
     * True only for the tags p and h1 to h6. A name not in blockTags falls to the default case.
     */
    private static boolean isBlockElement(GridBuilder node) {
        switch (blockTags.indexOf(node.getName())) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds positioning CSS by wrap type. Types 0 and 1 and unknown types add nothing here. Types
     * 2, 4 and 5 use relative positioning with margins and a float. Type 3 uses absolute
     * positioning, with margins computed either from the anchor or from the shape's absolute
     * position.
     */
    private void writePosition(ShapeBase shape, Rectangle bounds, AnchorPlacement anchor, CssStyleSheet2 style) {
        switch (shape.getWrapType()) {
            case 0:
            default:
                break;
            case 1: break;
            case 2:
            case 4:
            case 5: {
                style.addTextProperty("position", "relative");
                style.setMargin(shape.getMarginRight() + bounds.getTop(), shape.getMarginLeft(), shape.getMarginBottom(), shape.getMarginTop() + bounds.getLeft());
                // Only a shape with horizontal alignment 0, positioned relative to kind 2, in a
                // non-hanging paragraph outside a table cell, picks its float side from the page
                // width. Example: left 60, width 500 and page width 570 give 60 + 500 + 18 = 578 >
                // 570, so it floats right.
                if (shape.getHorizontalAlignment() == 0 && shape.getHorizontalRelativeKind() == 2 && shape.getParentParagraph() != null && !IndentMetrics.of(shape.getParentParagraph()).isHanging() && !shape.getParentParagraph().isInCell()) {
                    FieldResult fieldResult = (FieldResult) shape.getAncestorOfType(2);
                    // Float right when the shape would run past the page width.
                    if (shape.getLeft() > 54.0 && shape.getLeft() + shape.getWidth() + 18.0 > fieldResult.getPageSetup().getPageWidth()) {
                        style.addTextProperty("float", "right");
                    } else {
                        style.addTextProperty("float", "left");
                    }
                } else {
                    // Otherwise horizontal alignment 3 floats right and every other alignment
                    // floats left.
                    style.addTextProperty("float", shape.getHorizontalAlignment() == 3 ? "right" : "left");
                }
                break;
            }
            case 3: {
                style.addTextProperty("position", "absolute");
                // When the parent paragraph's properties report isHidden, the horizontal offset
                // goes into margin-right instead of margin-left.
                boolean rightToLeft = shape.getParentParagraph() != null && shape.getParentParagraph().getProps().isHidden();
                if (anchor != null) {
                    // With an anchor span, the offset is measured from the anchor. It takes the
                    // anchor's left edge plus the float in the low 32 bits of the packed offset,
                    // then subtracts the paragraph's left indent, the first-line indent (kept in
                    // place only for a hanging indent whose first line is zero or less) and the
                    // left padding of an enclosing type-7 ancestor.
                    double left = anchor.getBounds().getLeft();
                    if (shape.getParentParagraph() != null) {
                        left += Float.intBitsToFloat((int) anchor.getPackedOffset());
                        IndentMetrics indents = IndentMetrics.of(shape.getParentParagraph());
                        left -= (double) indents.getLeftIndent();
                        if (!indents.isHanging() || indents.getFirstLineIndent() > 0.0) {
                            left -= (double) indents.getFirstLineIndent();
                        }
                        PropertyElement property = (PropertyElement) shape.getAncestorOfType(7);
                        if (property != null) {
                            left -= property.getSiblingView().getLeftPadding();
                        }
                    }
                    style.setNumeric(((rightToLeft ? "margin-right" : "margin-left")), left, 4);
                    style.setNumeric("margin-top", (double) anchor.getBounds().getTop(), 4);
                } else {
                    // Without an anchor, the offset is the shape's absolute position plus the
                    // bounds offset, and only a hanging paragraph removes its left indent.
                    double left = NodeStack.getAbsoluteLeft(shape) + bounds.getLeft();
                    if (shape.getParentParagraph() != null) {
                        IndentMetrics indents = IndentMetrics.of(shape.getParentParagraph());
                        if (indents.isHanging()) {
                            left -= (double) indents.getLeftIndent();
                        }
                    }
                    double top = NodeStack.getAbsoluteTop(shape) + bounds.getTop();
                    style.setNumeric(((rightToLeft ? "margin-right" : "margin-left")), left, 4);
                    style.setNumeric("margin-top", top, 4);
                }
                break;
            }
        }
        // With export enabled, the wrap type, relative kinds and positions are also written as
        // -aw- properties, for every wrap type including those that get no CSS positioning.
        if (options.isExportEnabled()) {
            style.addTextProperty("-aw-wrap-type", OoxmlValues.wrapTypeName(shape.getWrapType()));
            style.addTextProperty("-aw-rel-hpos", OoxmlValues.positionRelativeName(shape.getHorizontalRelativeKind()));
            style.addTextProperty("-aw-rel-vpos", OoxmlValues.verticalPositionRelativeName(shape.getVerticalRelativeKind()));
            style.setNumeric("-aw-top-pos", shape.getTop(), 4);
            style.setNumeric("-aw-left-pos", shape.getLeft(), 4);
        }
    }

    private void writeZIndex(ShapeBase shape, CssStyleSheet2 style) {
        style.setScalar("z-index", styleSource.getOrder(shape));
    }

    private void writeSpan(ShapeBase shape, String s, Rectangle bounds, AnchorPlacement anchor, boolean hasAnchorSpan) {
        // The decoded inline data passed as s is added to the span after its style, and the span
        // is closed right away.
        getTagWriter().openNode("span", 0);
        writeElementStyle(shape, false, bounds, anchor, hasAnchorSpan, false);
        getTagWriter().addAttribute(s, true);
        getTagWriter().appendText("span");
    }

    /**
     * Builds one rule set for the element and emits it only when at least one rule was added.
     * Vertical alignment is middle for shapes with a math style, or for OLE objects whose font
     * label contains "equation". Otherwise the paragraph's text alignment is used, unless it is 4
     * or 2.
     */
    private void writeElementStyle(ShapeBase shape, boolean insideLink, Rectangle bounds, AnchorPlacement anchor,
                                          boolean hasAnchorSpan, boolean hasImageMap) {
        CssStyleSheet2 style = new CssStyleSheet2();
        MathElement mathElement = styleSource.getStyle(shape);
        if (mathElement != null || (shape.getOleFormat() != null && StringUtils2.contains(shape.getAttributes().getFont().getLabel(), "equation", SequenceConstants.SIX))) {
            style.addRule(new NamedItem("vertical-align", CssValue.MIDDLE, (byte) 0));
        } else {
            ParagraphProperties3 paragraph = null;
            if (shape.getParentParagraph() != null) {
                paragraph = shape.getParentParagraph().getParagraphFormat();
            }
            if (paragraph != null && paragraph.getTextAlignment() != 4 && paragraph.getTextAlignment() != 2) {
                style.addRule(new NamedItem("vertical-align", CssConverter.toDirectionValue(paragraph.getTextAlignment()), (byte) 0));
            }
        }
        writeFallbackStyle(shape, insideLink || hasImageMap, style, options.isExportEnabled());
        writePosition(shape, bounds, anchor, style);
        // Floating shapes that have an anchor span skip z-index here, because writeFloatingBlock
        // has already put it on that span.
        if (shape.getWrapType() == 3 && !hasAnchorSpan) {
            writeZIndex(shape, style);
        }
        if (style.getCount() > 0) {
            cssWriter.emitStyle(style);
        }
    }

    /**
     * Only chart parts of node type 18 that pass isWrappedImage get borders. A visible stroke
     * writes all sides from the stroke; otherwise wrap type 0 uses the border settings from the
     * image data. If nothing was written and clearBorder is set (inside a link or with an image
     * map), border none is emitted instead.
     */
    private static void writeFallbackStyle(ShapeBase shape, boolean clearBorder, CssStyleSheet2 style,
                                                  boolean exportExtras) {
        boolean written = false;
        if (shape.getNodeType() == 18) {
            ChartPart chartPart = (ChartPart) shape;
            if (isWrappedImage(chartPart)) {
                ShapeStroke stroke = chartPart.getStroke();
                if (stroke.isVisible() && stroke.getColor().getAlpha() > 0) {
                    LineFormat lineFormat = new LineFormat();
                    lineFormat.setStyleChecked(mapFontSize(stroke.getLineStyle()));
                    lineFormat.setWeightLenient(stroke.getWeight());
                    lineFormat.setTheme(stroke.getColor());
                    written = BorderStyles.writeAllSides(lineFormat, style, exportExtras);
                } else if (chartPart.getWrapType() == 0) {
                    MathUtil2 borders = chartPart.getImageData();
                    if (borders != null) {
                        written = BorderStyles.writeCellBorders(style, borders.getSettings(), exportExtras);
                    }
                }
            }
        }
        if (!written && clearBorder) {
            style.setBorder(CssValue.NONE, null, null);
        }
    }

    private void writeImage(ShapeBase shape, boolean insideLink, String fileName,
                                   int contentType, Rectangle bounds, Options context,
                                   AnchorPlacement anchor, boolean hasAnchorSpan) {
        shape.applyFillPicture();
        CssStyleSheet2 divStyle = null;
        ImageInfo imageInfo = null;
        // Hidden shapes are wrapped in a div built from their ImageInfo. The div is opened before
        // the img and closed after it and after any image map.
        if (shape.isHidden()) {
            imageInfo = new ImageInfo(shape);
        }

        if (imageInfo != null) divStyle = openDivStyle((ChartPart) shape);

        getTagWriter().openNode("img", 1);
        String source = fileName;
        if (options.isListStyleNumbered()) {
            source = HtmlUrlEncoder.encode(fileName);
        }
        // Save format 53 with content type 37 replaces the file name with the next URL from the
        // image source. Format 51 with content-id URLs prefixes cid: unless the source has a drive
        // spec, and format 54 writes the URL into recindex instead of src.
        if (options.getSaveFormat() == 53 && contentType == 37) {
            source = imageSource.nextFlowSvgUrl();
        }
        String url = source;
        if (options.getSaveFormat() == 51 && options.useContentIdUrls() && !UriUtils.hasDriveSpec(source)) {
            url = "cid:" + source;
        }
        String sourceAttribute = "src";
        if (options.getSaveFormat() == 54) {
            sourceAttribute = "recindex";
        }

        getTagWriter().addStyleAttribute(sourceAttribute, url);
        // Low 32 bits hold the width, high 32 bits the height.
        long size = ImageWriter.computeSize(bounds.getSize(), 1.0F, 96F, 96F, EncryptDict.forContentType(contentType));
        // Example: a packed size of (100L << 32) | 200 gives width 200 and height 100. A nonzero
        // relative width from ImageInfo replaces the pixel width with a percentage, while the
        // height always comes from the packed value.
        if (imageInfo != null && !MathUtil.isZero(imageInfo.getRelativeWidth())) {
            getTagWriter().addStyleAttribute("width", NumberFormatHelper.intToString((int) imageInfo.getRelativeWidth()) + "%");
        } else {
            getTagWriter().addIntStyleAttribute("width", (int) size);
        }

        getTagWriter().addIntStyleAttribute("height", (int) (size >>> 32));
        getTagWriter().addStyleAttribute("alt", shape.getTagName());
        boolean hasMap = hasImageMap(shape);
        String mapName = "awmap";
        if (hasMap) {
            // The counter is incremented before use, so the first map on this writer is awmap1 and
            // the second awmap2.
            mapName = StringUtils2.concatNullSafe("awmap", NumberFormatHelper.intToString(++mapCount));
            getTagWriter().addStyleAttribute("usemap", "#" + mapName);
        }

        writeElementStyle(shape, insideLink, bounds, anchor, hasAnchorSpan, hasMap);

        // A floating image may sit in a paragraph directly under a property element whose first
        // styled box has space before and whose sibling view reports a nonzero value. In that case
        // an AnchorOffsetFixup for the img is queued on the output.
        if (shape.getWrapType() == 3 && shape.getParentParagraph() != null && (shape.getParentParagraph().getParentNode() instanceof PropertyElement)) {
            PropertyElement property = (PropertyElement) shape.getParentParagraph().getParentNode();
            if (property.getFirstStyledBox() != null && !MathUtil.isZero(property.getFirstStyledBox().getParagraphFormat().getSpaceBefore()) && property.getSiblingView().getInt3060() != 0) {
                output.addPendingAction(new AnchorOffsetFixup(getTagWriter().getCurrentNode()));
            }
        }

        if (imageInfo != null) {
            output.addPendingAction(new ParagraphSplitter(getTagWriter().getCurrentNode()));
        }

        getTagWriter().appendText("img");
        if (hasMap) {
            getTagWriter().openNode("map", 0);
            getTagWriter().addStyleAttribute("name", mapName);
            writeImageMap(context);
            getTagWriter().appendText("map");
        }

        // The div's style, collected in openDivStyle, is emitted only now, after the img and map
        // are written, and then the div is closed.
        if (imageInfo != null) {
            cssWriter.emitStyle(divStyle);
            getTagWriter().appendText("div");
        }

        // Only reported when isListStyleNumbered is on, where an image map inside a link does not
        // conform to HTML5.
        if (insideLink && hasMap && options.isListStyleNumbered()) {
            messages.reportEvent(268435456, "The element img with the attribute usemap appears as a descendant of the a element that doesn't conform to HTML5 standard.");
        }
    }

    /**
     * Order matters here. The anchor span is inserted first, then revision insert and delete
     * markers open and the element is written. Revisions close next, a br follows chart parts with
     * wrap type 1, and the anchor span closes last so it encloses everything.
     */
    private void writeElementNode(ShapeBase shape, boolean insideLink,
                                         String fileName, int contentType, Rectangle bounds,
                                         Options context, boolean inlineText) {
        AnchorPlacement anchor = null;
        boolean hasAnchorSpan = false;
        // Anchors are looked up only for wrap type 3, and only when there is a current node to
        // insert the span under.
        if (getTagWriter().getCurrentNode() != null && shape.getWrapType() == 3) {
            anchor = output.findAnchor(shape);
            if (anchor != null) {
                writeFloatingBlock(shape);
                hasAnchorSpan = true;
            }
        }
        if (shape.getRunSource().hasInsertion()) {
            positionWriter.writeInsert(false, options.isExportEnabled(), shape.getRunSource().getInsertion().getName(), shape.getRunSource().getInsertion().getValue(), false);
        }
        if (shape.getRunSource().hasDeletion()) {
            positionWriter.writeDelete(false, options.isExportEnabled(), shape.getRunSource().getDeletion().getName(), shape.getRunSource().getDeletion().getValue(), false);
        }
        if (inlineText) {
            writeSpan(shape, fileName, bounds, anchor, hasAnchorSpan);
        } else {
            writeImage(shape, insideLink, fileName, contentType, bounds, context, anchor, hasAnchorSpan);
        }
        positionWriter.closeRevisions();
        if (shape.getNodeType() == 18 && shape.getWrapType() == 1) {
            getTagWriter().openNode("br", 1);
            getTagWriter().appendText("br");
        }
        if (hasAnchorSpan) {
            getTagWriter().appendText("span");
        }
    }

    private MarkupTreeBuilder getTagWriter() {
        return output.getHtmlBuilder();
    }

    /**
     * Writes one rect area per region of each region set that AnchorCollector gathers from the
     * context, with coords x1,y1,x2,y2 converted to pixels at 96 dpi. Only writeImage reaches
     * this; the inline-data path passes a null context but never writes a map.
     */
    private void writeImageMap(Options context) {
        for (RegionSet regionSet : AnchorCollector.collect(context)) {
            for (Rectangle region : regionSet.getRegions()) {
                getTagWriter().openNode("area", 1);
                getTagWriter().addStyleAttribute("shape", "rect");
                String path = regionSet.getName();
                if (options.isListStyleNumbered()) {
                    path = HtmlUrlEncoder.encode(path);
                }
                getTagWriter().addStyleAttribute("href", path);
                if (options.isListStyleNumbered()) {
                    getTagWriter().addStyleAttribute("alt", "");
                }
                getTagWriter().addStyleAttribute(
                        "coords",
                        StringUtils2.format("{0},{1},{2},{3}",
                                NumberFormatHelper.intToString(CoordinateCodec.toPixels(region.getX(), 96D)),
                                NumberFormatHelper.intToString(CoordinateCodec.toPixels(region.getY(), 96D)),
                                NumberFormatHelper.intToString(CoordinateCodec.toPixels(region.getX() + region.getWidth(), 96D)),
                                NumberFormatHelper.intToString(CoordinateCodec.toPixels(region.getY() + region.getHeight(), 96D)))
                );
                getTagWriter().appendText("area");
            }
        }
    }

    /**
     * The search is deep. A map is needed when any descendant of node type 22 has kind 88, or when
     * any descendant shape of node type 18 has a non-empty title.
     */
    private static boolean hasImageMap(ShapeBase shape) {
        Iterator iterator = shape.getChildNodes(22, true).iterator();
        while (iterator.hasNext()) {
            GroupNode2 groupNode = (GroupNode2) iterator.next();
            if (groupNode.getKind() == 88) return true;
        }
        Iterator iterator1 = shape.getChildNodes(18, true).iterator();

        while (iterator1.hasNext()) {
            ShapeBase child = (ShapeBase) iterator1.next();
            if (StringUtils3.isNotEmpty(child.getTitle()))
                return true;
        }
        return false;
    }

    /**
     * Inserts a zero-height block span that positions the floating shape. The depth is the one
     * recorded for the current node's previous anchor span, or 0 the first time, and the new span
     * is then recorded for the node.
     */
    private void writeFloatingBlock(ShapeBase shape) {
        GridBuilder currentNode = getTagWriter().getCurrentNode();
        LayoutNode7 previous = (LayoutNode7) MapUtils.mapGetOrNull(anchorMap, currentNode);
        int depth = (previous != null ? previous.getDepth() : 0);
        GridBuilder spanNode = new GridBuilder("span");
        spanNode.setNodeType(6);
        getTagWriter().insertChild(depth, spanNode);
        anchorMap.put(currentNode, getTagWriter().getCurrentNode());
        CssStyleSheet2 style = new CssStyleSheet2();
        style.addTextProperty("position", ((options.getSaveFormat() == 52) ? "relative" : "absolute"));
        style.addTextProperty("display", "block");
        style.addTextProperty("text-align", ((shape.getParentParagraph() != null && shape.getParentParagraph().getProps().isHidden()) ? "right" : "left"));
        style.setNumeric("height", 0.0, 4);
        writeZIndex(shape, style);

        // Find the nearest enclosing p or h1..h6 element and offset by its top margin.
        GridBuilder blockNode;
        for (blockNode = getTagWriter().getCurrentNode(); blockNode != null && !isBlockElement(blockNode); blockNode = blockNode.getParentElement())
            ;
        if (blockNode != null) {
            LabeledEntry styleAttribute = blockNode.getAttributes().findByName("style");
            Declaration declaration = (styleAttribute instanceof StyleEntry) ? ((StyleEntry) styleAttribute).getSource().getProperty("margin-top") : null;
            if (declaration != null) {
                declaration.getValue().getCount();
                CssValue value = declaration.getValue().first();
                // Only a length value is used. Example: a block with margin-top 12 gives the span
                // margin-top -12 in the same unit.
                if (value.getType() == 4) {
                    LengthValue length = (LengthValue) value;
                    style.setNumeric("margin-top", ( - length.getNumber()), length.getUnit());
                }
            }
        }

        cssWriter.emitStyle(style);
    }

    /**
     * Only shape codes 75, -2 and 201 qualify. With a visible stroke, shape type 1 alone decides.
     * Otherwise the shape needs wrap type 0 and image data with at least one single-line border.
     */
    static boolean isWrappedImage(ChartPart chartPart) {
        if (chartPart.getShapeCode() == 75 || chartPart.getShapeCode() == -2 || chartPart.getShapeCode() == 201) {
            ShapeStroke stroke = chartPart.getStroke();
            if (stroke.isVisible() && stroke.getColor().getAlpha() > 0) {
                return chartPart.getShapeType() == 1;
            }
            if (chartPart.getWrapType() != 0) {
                return false;
            }
            MathUtil2 borders = chartPart.getImageData();
            if (borders == null) {
                return false;
            }
            for (LineFormat lineFormat : borders.getSettings()) {
                if (BorderStyles.isSingleLineStyle(lineFormat.getStyle())) {
                    return true;
                }
            }
        }
        return false;
    }

    final void writeElement(ShapeBase shape, boolean insideLink, String fileName,
                                   int contentType, Rectangle bounds, Options context) {
        writeElementNode(shape, insideLink, fileName, contentType, bounds, context, false);
    }

    final void writeInlineImageData(ShapeBase shape, byte[] data, Rectangle bounds) {
        // Inline data is decoded as UTF-8 text and written as a span with content type 37 and no
        // context.
        writeElementNode(shape, false, TextEncoding.utf8().decodeBytes(data), 37, bounds, null, true);
    }

    /**
     * Opens the div and returns its style without emitting it, so the caller must emit that style
     * before closing the div. Alignments 1 and 2 set text-align, plus an align attribute when
     * isListStyleNumbered is off. Paragraph indents become margins, swapped for bidi paragraphs.
     */
    final CssStyleSheet2 openDivStyle(ChartPart chartPart) {
        CssStyleSheet2 style = new CssStyleSheet2();
        getTagWriter().openNode("div", 0);
        ImageInfo imageInfo = new ImageInfo(chartPart);

        if (imageInfo.getAlignment() == 1 || imageInfo.getAlignment() == 2) {
            String alignment = OoxmlValues.horizontalAlignName(imageInfo.getAlignment());
            if (!options.isListStyleNumbered()) {
                getTagWriter().addStyleAttribute("align", alignment);
            }
            style.addTextProperty("text-align", alignment);
        }

        if (chartPart.getParentParagraph() != null) {
            ParagraphProperties3 paragraph = chartPart.getParentParagraph().getParagraphFormat();
            double left = paragraph.isBidi() ? paragraph.getRightIndent() : paragraph.getLeftIndent();
            double right = paragraph.isBidi() ? paragraph.getLeftIndent() : paragraph.getRightIndent();
            style.setNumeric("margin-left", left, 4);
            style.setNumeric("margin-right", right, 4);
        }
        return style;
    }
}
