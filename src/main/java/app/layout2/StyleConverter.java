/*
 * Builds the class attribute and the style reference of the current HTML node while a document is
 * written. Several entry points first clear the node's class and add one from the CSS options.
 * Each collects properties into a CssStyleSheet2 and ends in finishStyle, which strips the old
 * style attribute, resolves the sheet through the StyleComputer, and adds a style reference only
 * when a property remains. offsetStack carries the start-plus-end offsets of open blocks:
 * renderBlock pushes one and popOffset removes the last, so calls must pair to match block
 * nesting.
 */
package app.layout2;

import app.core.DoubleList;
import app.layout2.NumberFormatHelper;
import app.core.StringUtils3;

final class StyleConverter {
    /**
     * Each entry is the adjusted start offset plus the end offset of one block still open,
     * innermost last.
     */
    private DoubleList offsetStack = new DoubleList();
    private Document document;
    private CssRuleCollection options;
    private StyleComputer styleResolver;
    private HtmlSaveOptions compatFlags;
    private HtmlWriter writer;
    private FontMapper fontMetrics;
    private ColorResolver colorResolver;
    private NodeRenderer renderer;

    StyleConverter(Document doc, CssRuleCollection opts,
            HtmlWriter out, HtmlSaveOptions flags,
            ColorResolver colorResolver, NodeRenderer renderer) {
        document = doc;
        options = opts;
        styleResolver = new StyleComputer(opts, flags);
        compatFlags = flags;
        writer = out;
        fontMetrics = new FontMapper(doc, flags);
        this.colorResolver = colorResolver;
        this.renderer = renderer;
    }

    private void addClass(String name) {
        // A name that isNotEmpty rejects adds no class, and the class already removed by the
        // caller stays absent.
        if (StringUtils3.isNotEmpty(name)) {
            writer.getHtmlBuilder().addStyleAttribute(
                    "class", options.toClassName(name));
        }
    }

    private void applyElementClass(CharacterProperties properties) {
        // The class is removed before the CSS check, so with CSS disabled the node ends with no
        // class at all.
        writer.getHtmlBuilder().getCurrentNode().getAttributes().removeByName("class");
        if (!options.isCssEnabled()) {
            return;
        }
        int sz = properties.getSizeHalfPt();
        // A size of 10 returns here with the class cleared and none added.
        if (sz
                == 10) {
            return;
        }
        String name = options.styleNameFor(sz);
        addClass(name);
    }

    private void applyTextStyles(CssStyleSheet2 b) {
        StyleCollection coll = document.getStyleCollection();
        // Loads the style with identifier 0, its line spacing and its run properties, and builds
        // CSS from them the same way paragraphs and runs are built.
        ElementNode normal = coll.findStyleByIdentifier(0, true);
        DocumentProperties spacing = new DocumentProperties();
        normal.loadLineSpacing(spacing, 65);
        RunSource runProps = new RunSource();
        normal.loadRunProps(runProps, 33);
        CssStyleSheet2 builder = ParagraphStyles.buildParagraphStyle(
                spacing, true, compatFlags.isExportEnabled());
        ParagraphStyles.applyRunProperties(runProps, builder, true,
                fontMetrics, colorResolver, document.getLayoutEngine(),
                compatFlags.isExportEnabled());
        ComputedStyle style = builder.build();

        PropertyMap2 map = new PropertyMap2();
        // Only these properties of the Normal style are copied to the document level.
        String[] names = {"text-align", "font-family", "font-size", "font-weight", "font-style", "line-height", "widows",
                "orphans", "color"};
        // The bound 9 matches the length of names, so adding a name also needs the bound raised.
        // addNonNull skips properties the built style lacks.
        for (int i = 0; i < 9; i++) {
            map.addNonNull(style.getProperty(names[i]));
        }

        for (Declaration e : map) {
            b.addRule(e);
        }
    }

    private void finishStyle(CssStyleSheet2 builder) {
        // The style attribute is removed both before computing and after. The node therefore never
        // keeps an earlier inline style next to the new reference.
        writer.getHtmlBuilder().getCurrentNode().getAttributes().removeByName("style");
        StyleComputer resolver = styleResolver;
        ComputedStyle result;
        if (resolver != null) {
            result = resolver.computeStyle(writer.getHtmlBuilder().getCurrentNode(), builder);
        } else {
            result = builder.build();
        }

        writer.getHtmlBuilder().getCurrentNode().getAttributes().removeByName("style");
        // An empty result adds nothing, which leaves the node with no style attribute.
        if (result.getCount() != 0) {
            writer.getHtmlBuilder().addStyleReference(result);
        }

    }

    private void applyWritingMode(PageSettings pageSetup, CssStyleSheet2 builder, boolean checkHeader) {
        int flag = CssConverter.breakTypeFlag(pageSetup.getSectionNumber());
        // Writing-mode properties are added only for a nonzero flag and no header content. The -ms
        // variant takes writingModeFor's value, while the others share the orientation name.
        if (flag != 0 && !compatFlags.hasHeaderContent()) {
            String sideways = CssConverter.textOrientationName(flag);
            builder.addTextProperty("writing-mode", sideways);
            builder.addTextProperty("-ms-writing-mode", CssConverter.writingModeFor(flag));
            builder.addTextProperty("-webkit-writing-mode", sideways);
            builder.addTextProperty("-moz-writing-mode", sideways);
        }
        // The page break is applied only when the caller asks for it, whatever the flag was.
        if (checkHeader) {
            CssConverter.applyPageBreak(pageSetup.getStartPage(), builder);
        }
    }

    private void addRowClass(DocumentContext3 ctx) {

        writer.getHtmlBuilder().getCurrentNode().getAttributes().removeByName("class");
        if (!options.isCssEnabled()) {
            return;
        }
        // A row class needs CSS enabled, export enabled, and a first-row style index other than
        // 11.
        if (!compatFlags.isExportEnabled()) {
            return;
        }
        if (ctx.getFirstRow().getData().getStyleIndex() == 11) {
            return;
        }
        String name = options.styleNameFor(ctx.getFirstRow().getData().getStyleIndex());
        addClass(name);
    }

    final void startSection(FieldResult section) {
        boolean addClass = compatFlags.isExportOutlines()
                || compatFlags.isExportPrintOnly();
        if (addClass) {
            // Counts this section plus every sibling after it. Of three sections, the first gets
            // "Section3" and the last gets "Section1".
            int num = 1;
            Node2 cur = section;
            while (cur.getNextSibling() != null) {
                cur = cur.getNextSibling();
                ++num;
            }
            String name = "Section" + NumberFormatHelper.intToString(num);
            writer.getHtmlBuilder().addStyleAttribute("class", options.toClassName(name));
        }
        CssStyleSheet2 builder = new CssStyleSheet2();
        // Only non-first sections get a page break, and only with header content. Header content
        // also suppresses writing-mode in applyWritingMode.
        boolean addPageBreak = !section.isFirstChild()
                && compatFlags.hasHeaderContent();
        applyWritingMode(section.getPageSetup(), builder, addPageBreak);
        finishStyle(builder);

    }

    final void emitStyle(CssStyleSheet2 builder) {
        finishStyle(builder);
    }

    final void applyRowStyle(TableFrame.RowState props) {
        CssStyleSheet2 builder = CssConverter.heightStyle(props);
        // Both -aw-height-rule and page-break-inside are added only when export is enabled. A
        // height rule of 1 maps to "exactly".
        if (compatFlags.isExportEnabled()) {
            if (props.getRow().getData().getHeightRule() == 1) {
                builder.addTextProperty("-aw-height-rule", "exactly");
            }
            // A row that may not break across pages (4360 off) is kept on one page.
            if (!(Boolean) props.getRow().getData().getOrDefault(4360)) {
                builder.addTextProperty("page-break-inside", "avoid");
            }
        }
        finishStyle(builder);
    }

    /**
     * The largest font size of the paragraph, in points: of its runs and its paragraph mark, as
     * Word sizes an "at least" line by it.
     */
    private double maxFontSize(StyledBox paragraph) {
        // Starting from the paragraph mark's properties lets a paragraph with no runs still yield
        // its mark's size.
        double max = new CharacterProperties(paragraph.getStyleProps(), document).getFontSizeHalfPt();
        for (TextRun2 run : paragraph.getRuns()) {
            max = Math.max(max, new CharacterProperties(run.getRunProps(), document).getFontSizeHalfPt());
        }
        return max;
    }

    /**
     * The line height of the style is sized by the paragraph's largest font size.
     */
    final CssStyleSheet2 computeStyle(StyledBox paragraph, DocumentProperties spacing, int styleId) {

        double fontSize = maxFontSize(paragraph);
        ParagraphProperties3 props = new ParagraphProperties3(spacing, document.getStyleCollection());

        return CssStyleFactory.buildStyleWithDefaults(paragraph, props, fontSize, styleId,
                CssStyleFactory.hasMatchingNext(paragraph), CssStyleFactory.hasMatchingPrevious(paragraph),
                CssConverter.getWritingModeOf(paragraph), compatFlags.isExportEnabled());
    }

    final void renderElement(CharacterProperties props, int field, int offset, CssStyleSheet2 extra, boolean applyIndex) {

        applyElementClass(props);
        CssStyleSheet2 builder = new CssStyleSheet2();
        CharacterProperties properties = props;
        // The table branch needs all three: applyIndex set, style index 85, and a TableNode store.
        // It copies the table's properties into a fresh RunSource and styles from that copy;
        // otherwise props are used directly.
        if (!applyIndex || props.getStyleIndex() != 85 || !(props.getPropsStore() instanceof TableNode)) {

            DefaultRunStyle.applyStyle(builder, properties, field, offset,
                    fontMetrics, colorResolver, compatFlags.isExportEnabled());
        } else {
            RunSource propsCopy = new RunSource();
            MergeUtil.copyTableProperties((TableNode) props.getPropsStore(), propsCopy, 5);
            properties = new CharacterProperties(propsCopy, document);
            DefaultRunStyle.applyStyle(builder, properties, field, offset,
                    fontMetrics, colorResolver, compatFlags.isExportEnabled());
        }

        // extra is merged after the run's own properties have been applied.
        if (extra != null) {
            builder.mergeFrom(extra);
        }
        finishStyle(builder);
    }

    final void renderBlock(StyledBox box, DocumentProperties spacing, boolean noJustify, int fontIndex, boolean hasList) {

        addRunClass(box);
        CssStyleSheet2 builder = computeStyle(box, spacing, fontIndex);
        int writingMode = CssConverter.getWritingModeOf(box);
        ParagraphLayout layout = ParagraphLayout.forParagraphLayout(box, noJustify, hasList);
        writer.setLabelPadding(layout.getLabelPad());
        // Offsets of enclosing blocks are already applied by their own styles.
        for (int i = 0; i < offsetStack.size(); ++i) {
            double startOffset = layout.getStartOffset();
            startOffset -= offsetStack.get(i);
            layout.setStartOffset(startOffset);
        }
        // The adjusted start plus the end offset is pushed, so a matching popOffset must follow
        // when this block closes.
        offsetStack.add(layout.getStartOffset() + layout.getEndOffset());
        layout.applyStyles(builder, writingMode, box.getMetrics().isBidi());
        ListStyleUtil2.applyDefaultStyle(builder, box, fontMetrics, colorResolver, layout, false, hasList);

        finishStyle(builder);
    }

    final void applyTableStyle(DocumentContext3 ctx, double width, boolean flag) {
        addRowClass(ctx);
        finishStyle(CssConverter.tableStyle(ctx, width, compatFlags.getTableLayoutMode(), flag,
                compatFlags.isExportEnabled()));
    }

    final void applyCellStyle(CursorState cell, boolean flag, boolean trailingFlag) {
        finishStyle(CssConverter.cellStyle(cell, compatFlags.getTableLayoutMode(), flag,
                compatFlags.isExportEnabled(), trailingFlag));
    }

    final void renderTabStop(ScaleSetting setting, double scale, CharacterProperties props, String title, int fontId) {

        CssStyleSheet2 style = new CssStyleSheet2();
        // Null props skip run styling. The tab is still drawn as an inline-block of the given
        // width with zero text-indent.
        if (props != null) {
            DefaultRunStyle.applyStyle(style, props, 3, fontId,
                    fontMetrics, null, compatFlags.isExportEnabled());
        }

        style.addTextProperty("display", "inline-block");
        style.setNumeric("width", scale, 4);
        style.setNumeric("text-indent", 0.0, 4);

        // Tab-stop hints need export enabled and a setting not taken from the spec. The leader is
        // added only for a nonzero index.
        if (compatFlags.isExportEnabled() && !setting.isFromSpec()) {
            style.addTextProperty("-aw-tabstop-align", OoxmlValues.tabStopTypeName(setting.getLevel()));
            style.setNumeric("-aw-tabstop-pos", setting.getScale(), 4);
            if (setting.getIndex() != 0) {
                style.addTextProperty("-aw-tabstop-leader", OoxmlValues.borderStyleName(setting.getIndex()));
            }
        }

        if (compatFlags.isExportEnabled() && StringUtils3.isNotEmpty(title)) {
            style.addProperty("-aw-font-family", title);
        }

        finishStyle(style);
    }

    final void popOffset() {
        // Must follow a matching renderBlock; on an empty stack the index passed is -1.
        offsetStack.removeAt(offsetStack.size() - 1);
    }

    /**
     * The page background as CSS: the background shape's fill colour, and a picture fill drawn by
     * the renderer as the background image.
     */
    private CssStyleSheet2 createBackground(ChartPart shape) {
        CssStyleSheet2 style = new CssStyleSheet2();
        // The colour comes from the shape's ARGB fill. An image is added only when the shape has a
        // picture and the renderer returns a non-empty URL.
        style.setCustomProperty("background-color", app.core.Color2.fromArgb(shape.getFillColor()));
        if (shape.getImageData().hasPicture()) {
            String url = renderer.renderFallback(shape);
            if (StringUtils3.isNotEmpty(url)) {
                style.addKeywordProperty("background-image", url);
            }
        }
        return style;
    }

    final void applyDocumentStyle() {
        CssStyleSheet2 b = new CssStyleSheet2();
        if (document.getBackgroundShape() != null) {
            b.mergeFrom(createBackground(document.getBackgroundShape()));
        }

        // Normal-style text properties go on the document only when getPaddingBottom is 0.
        if (compatFlags.getPaddingBottom() == 0) {
            applyTextStyles(b);
        }

        finishStyle(b);

    }

    final void addRunClass(StyledBox box) {
        writer.getHtmlBuilder().getCurrentNode().getAttributes().removeByName("class");
        if (!options.isCssEnabled()) {
            return;
        }
        int styleIndex = box.getProps().getStyleId();

        // Style ids 0 through 6 get no class: 6 returns here, while 7 gets styleNameFor(7).
        if (styleIndex >= 0 && styleIndex <= 6) {
            return;
        }

        String name = options.styleNameFor(styleIndex);
        addClass(name);

    }

    final void applyFontStyle(StyledBox box) {

        String title = null;
        double width = box.getBorders().getTop().getWidth();
        // The list level's picture bullet, if it has one.
        ChartPart bullet = box.getListLabel() != null ? box.getListLabel().getListParagraph().getListItem() : null;
        // The bullet is rendered only when the label has a picture and the top border width is
        // positive; that width is the render size. Otherwise title stays null.
        if (bullet != null && width > 0.0) {
            title = renderer.renderScaled(bullet, width);
        }

        finishStyle(ListStyleUtil2.createListStyle(compatFlags, box, title));
    }
}
