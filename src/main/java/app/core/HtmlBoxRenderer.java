package app.core;

/**
 * An extension to the base class {@link LinkWriter},
 * constructs the HTML layout through various methods.
 */
final class HtmlBoxRenderer extends LinkWriter {
    /**
     * The field caches instance of the {@link TransformAccumulator} class, which is used to calculate the layout parameters of block.
     */
    private TransformAccumulator layoutCache;

    /*
     * The pending block collected from the previous calls to the writeImage method.
     */
    private Options pendingBox;

    /**
     * The field caches instance of the {@link HtmlContext} class, which is used to render HTML.
     */
    private HtmlContext context;

    /**
     * Stack of the blocks that are currently open.
     */
    private ReverseStack<Options> boxStack = new ReverseStack<Options>();

    /**
     * Creates an instance of the HtmlBoxRenderer class.
     *
     * @param context A {@link HtmlContext} instance, which is used to render the HTML.
     */
    public HtmlBoxRenderer(final HtmlContext context) {
        super(context);
        this.context = context;
    }

    /**
     * Checks the right-to-left flag of the block on top of the stack.
     *
     * @return True if flag is set, else false.
     */
    private boolean hasTopBoxFlag() {
        // Reads isStrict of the innermost open block. With no block open the answer is false, so
        // top-level content counts as left-to-right.
        return ((boxStack.size() > 0) && boxStack.peek().isStrict());
    }

    /**
     * Creates offset rect to the specified position and size.
     *
     * @param position   The position of the location along the X and Y axes.
     * @param size       The size of the rectangle.
     * @return The offset rectangle.
     */
    private Rectangle createOffsetRect(final long position, final long size) {
        // When the innermost block is a simple image, writeBlock leaves its matrix out of the CSS
        // transform, so positions inside it are mapped through that matrix here instead.
        Options block = (boxStack.size() > 0) ? boxStack.peek() : null;
        Rectangle result = new Rectangle(position, size);
        return isSimpleImage(block) ? block.getCurrent().transformRect(result) : result;
    }

    /**
     * Converts a single symbol from the Symbol or Wingdings fonts to a Unicode character.
     *
     * @param symbol     The symbol to be converted.
     * @param fontFamily Symbol font family.
     * @return The converted symbol.
     */
    private static String mapSymbolFont(final String symbol, final String fontFamily) {
        if (!StringUtils3.isNotEmpty(symbol)) return null;
        if (symbol.length() > 1) return null;

        SymbolEncoding encoding = null;
        if ("Symbol".equals(fontFamily)) {
            encoding = SymbolEncoding.SYMBOL;
        } else if ("Wingdings".equals(fontFamily)) {
            encoding = SymbolEncoding.WINGDINGS;
        }
        return mapFontGlyphs(symbol, encoding);
    }

    /**
     * Checks the necessity of position correction of the block.
     *
     * @param block The source block instance.
     * @return True if the block has a negative scale, otherwise false.
     */
    private static boolean needsPositionFix(final Options block) {
        // A null block or a null matrix needs no correction; a negative scale on either axis is
        // enough to return true.
        if ((block == null) || (block.getCurrent() == null)) return false;

        return (block.getCurrent().getScaleX() < 0) || (block.getCurrent().getScaleY() < 0);
    }

    /**
     * Checks that the block has only one child which is an image and a positive, unskewed transform.
     *
     * @param block The source block instance.
     * @return True if this is a block with the single image, otherwise false.
     */
    private static boolean isSimpleImage(final Options block) {
        if (block == null) return false;
        // Exactly one child is required, and it must be a PdfStreamObject; Casts.cast yields null
        // for any other type.
        if (block.getChildCount() != 1) return false;

        PdfStreamObject image = Casts.cast(block.getChild(0), PdfStreamObject.class);
        if (image == null) return false;

        FloatMatrix matrix = block.getCurrent();
        if (matrix == null) return false;

        // Any skew, a zero or negative scale, or a data length of 2 or 3 makes the block take the
        // CSS transform route instead.
        return MathUtil.isZero(matrix.getSkewY()) && MathUtil.isZero(matrix.getSkewX()) && (matrix.getScaleX() > 0) && (matrix.getScaleY() > 0)
                && (image.getDataLength() != 2) && (image.getDataLength() != 3);
    }

    /**
     * Finds the single subpath of the element, if it consists of a single polyline segment.
     *
     * @param box The path element to be analyzed.
     * @return The single subpath, or null if there is no such subpath.
     */
    private static Path2 findSingleChild(final PathElement box) {

        // Only one subpath holding exactly one polyline segment qualifies; anything else returns
        // null and the element goes to the pending block.
        if (box.getPath().getSubpaths().size() == 0) return null;
        if (box.getPath().getFigureCount() > 1) return null;
        // The cast assumes every subpath is a Path2.
        Path2 child = (Path2) box.getPath().getSubpaths().get(0);

        if (child.getSegmentCount() == 0) return null;
        if (child.getSegmentCount() > 1) return null;
        if (!(child.getElements().get(0) instanceof LineSegment)) return null;
        return child;
    }

    /**
     * Checks whether the text fragment has a non-identity transform.
     *
     * @param text The text fragment that needs to be analyzed.
     * @return True if a non-identity transform exists for the specified fragment, otherwise false.
     */
    private static boolean hasHyperlink(final TextShape text) {
        // True for any matrix other than the identity; a null matrix gives false.
        return (text.getCurrent() != null) && !text.getCurrent().isIdentity();
    }

    /**
     * Creates a copy of the given block with applied transform matrix.
     *
     * @param box The source block which needs to be transformed.
     * @return The transformed copy of the block.
     */
    private static PathElement unwrapBox(final PathElement box) {
        // Works on a copy so the caller's element keeps its matrix. The copy has the matrix
        // applied to its geometry, so later checks see final coordinates.
        PathElement result = box.copy();
        FloatMatrix currentTransform = result.getMatrix();
        if ((currentTransform != null) && !currentTransform.isIdentity()) {
            result.applyTransform(currentTransform);
        }
        return result;
    }

    /**
     * Returns a value indicating the direction of the text.
     *
     * @param text A source text fragment for which you want to calculate the direction.
     * @return The value indicating the direction of this fragment, which can take values "rtl" or "ltr".
     */
    private static String directionOf(final TextShape text) {
        // Shaped text is the right-to-left case; all other text is written as "ltr".
        if (text.isShaped()) {
            return "rtl";
        } else {
            return "ltr";
        }
    }

    /**
     * When the outline is also transparent, or the fill is visible, the fill color is returned.
     */
    private static Color2 getTextColor(final TextShape text) {
        // The outline color is used when the text color is transparent.
        if (text.getColor().isTransparent() && !text.getOutlineColor().isTransparent()) {
            return text.getOutlineColor();
        }
        return text.getColor();
    }

    /**
     * Checks if the block is simple.
     *
     * @param box The source block which need to be checked.
     * @return true if this block is simple, otherwise false.
     */
    private static boolean isSimpleBlock(final PathElement box) {
        // Simple means no link, an empty clip, a stroke state without dashes or brush entries, and
        // one axis-aligned polyline after the matrix is applied. Such elements become a styled div
        // instead of joining the pending block.
        if (box.getLink() != null) return false;
        if (!isEmptyList(box.getClip())) return false;
        if ((box.getState() != null) && ((box.getState().getActiveDashes().length > 0) || !isEmptyList(box.getState().getBrush()))) {
            return false;
        }
        Path2 child = findSingleChild(unwrapBox(box));
        if (!isBoundsValid(child)) return false;
        return true;
    }

    /**
     * Gets the text content, mapping the characters of right-to-left text.
     *
     * @param text The text fragment for obtaining the contents.
     * @return The text contents.
     */
    private static String getTextContent(final TextShape text) {
        // Shaped text goes through CodePoints.mapChars; other text is returned unchanged.
        boolean shaped = text.isShaped();
        String content = text.getText();
        if (shaped) {
            content = CodePoints.mapChars(content);
        }
        return content;
    }

    /**
     * Renders the simple block to HTML in accordance with the layout markup.
     *
     * @param box The source simple block.
     */
    private void renderSimpleBox(final PathElement box) {
        // Same unwrap and lookup as isSimpleBlock, so child is the polyline that already passed
        // isBoundsValid.
        PathElement simpleBox = unwrapBox(box);
        Path2 child = findSingleChild(simpleBox);
        // Pending shapes are flushed before this div opens so earlier drawing stays earlier in the
        // markup.
        flushPendingBox();

        Rectangle bounds = toRect(child);
        // Only a ColorOperator clip gives a background; any other type casts to null and the box
        // gets none.
        ColorOperator brush = Casts.cast(simpleBox.getClip(), ColorOperator.class);

        StrokeStyle border = resolveBorder(simpleBox, brush, bounds);
        // The width is computed before the bounds are adjusted, because adjustRectForBorder needs
        // both the declared and the widened width.
        float penWidth = computeBorderWidth(border, simpleBox);
        bounds = adjustRectForBorder(border, bounds, penWidth);

        getWriter().openTag("div");
        getWriter().attribute("class", context.getClassPrefix());

        ItemBase style = new ItemBase();
        style.setPosition(bounds.getPackedPosition());
        style.setSize(bounds.getPackedSize());

        writeBackground(brush, style);
        writeBorder(border, bounds, style, penWidth);
        writeStyle(style);
        getWriter().endTag();
    }

    /**
     * Checks whether the path is an axis-aligned line or a closed axis-aligned rectangle.
     *
     * @param path The path to be checked.
     * @return True if the bounds of the path is valid, otherwise false.
     */
    private static boolean isBoundsValid(final Path2 path) {
        // Two points pass when they share X or share Y, within MathUtil.isNear. X is read by
        // taking the low 32 bits of the packed point as float bits.
        if (path == null) return false;

        LineSegment buffer = (LineSegment) path.getElements().get(0);
        if (buffer.getPoints().size() == 2) {
            long start = buffer.getPoints().get(0);
            long end = buffer.getPoints().get(1);
            return (MathUtil.isNear(Float.intBitsToFloat((int) start), Float.intBitsToFloat((int) end)) ||
                    MathUtil.isNear(PackedPoint.getY(start), PackedPoint.getY(end)));
        }
        // Four points: a closed rectangle.
        if (buffer.getPoints().size() == 4) {
            long side1 = buffer.getPoints().get(0);
            long side2 = buffer.getPoints().get(1);
            long side3 = buffer.getPoints().get(2);
            long side4 = buffer.getPoints().get(3);
            // The path must be closed, and each consecutive pair, including the wrap from the
            // fourth point back to the first, must share X or Y. Any other point count returns
            // false.
            if (path.isClosed() && (MathUtil.isNear(Float.intBitsToFloat((int) side1), Float.intBitsToFloat((int) side2)) ||
                    MathUtil.isNear(PackedPoint.getY(side1), PackedPoint.getY(side2))) && (MathUtil.isNear(Float.intBitsToFloat((int) side2), Float.intBitsToFloat((int) side3)) ||
                    MathUtil.isNear(PackedPoint.getY(side2), PackedPoint.getY(side3))) && (MathUtil.isNear(Float.intBitsToFloat((int) side3), Float.intBitsToFloat((int) side4)) ||
                    MathUtil.isNear(PackedPoint.getY(side3), PackedPoint.getY(side4))) && (MathUtil.isNear(Float.intBitsToFloat((int) side4), Float.intBitsToFloat((int) side1)) ||
                    MathUtil.isNear(PackedPoint.getY(side4), PackedPoint.getY(side1)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the list of points to the rectangle.
     *
     * @param path A vector containing the path instructions for construction of the rectangle.
     * @return A constructed rectangle.
     */
    private static Rectangle toRect(final Path2 path) {
        // Precondition: the path has passed isBoundsValid, so element 0 is a PolylineSegment.
        return FixedMath.boundingBox(((LineSegment) path.getElements().get(0)).getPoints().toArray());
    }

    /**
     * Checks that the list is null or empty.
     *
     * @param lst The list to be checked.
     * @return True if the list is null or empty, in all other cases return false.
     */
    private static boolean isEmptyList(final Template lst) {
        // A zero value counts as empty just as null does.
        return ((lst == null) || (lst.getValue() == 0));
    }

    /**
     * Renders the CSS2 style of the block.
     *
     * @param style Instance of the ItemBase class that contains the style for the block.
     */
    private void writeStyle(final ItemBase style) {
        // An empty style string writes no style attribute at all.
        final String text = style.toString();
        if (StringUtils3.isNotEmpty(text)) {
            getWriter().attribute("style", text);
        }
    }

    /**
     * Renders the direction of the text.
     * The direction of the text is written only when it differs from the direction of the enclosing block.
     *
     * @param text  A source text fragment for which you want to render the direction.
     * @param style Instance of the ItemBase class that contains the style for the text.
     */
    private void writeDirection(final TextShape text, final ItemBase style) {
        // Only a change against the enclosing block is written; text matching the block's
        // direction inherits it.
        final boolean shaped = text.isShaped();
        if (shaped != hasTopBoxFlag()) {
            style.put("direction", directionOf(text));
        }
    }

    /**
     * Renders the block.
     *
     * @param bounds The bounds of the block which need to be rendered.
     * @param block  The source block instance which need to be rendered.
     */
    private void renderBlockBox(final Options block, final Rectangle bounds) {
        // Each side is at least 11: bounds of 4 by 30 give a page of 11 by 30.
        PageInfo2 buffer = new PageInfo2(Math.max(11, bounds.getWidth()), Math.max(11, bounds.getHeight()));
        buffer.setContent(block);
        emitPositionedBox(bounds, buffer);
    }

    /**
     * Renders the z-index when no block is open.
     *
     * @param style A CSS2 style corresponding to the text.
     */
    private void writeZIndex(final ItemBase style) {
        // Only text outside every open block gets z-index 1.
        if (boxStack.size() == 0) {
            style.put("z-index", "1");
        }
    }

    /**
     * Renders the letter spacing of the text fragment.
     *
     * @param text  A source text fragment.
     * @param style A CSS2 style corresponding to the text.
     */
    private static void writeLetterSpacing(final TextShape text, final ItemBase style) {
        // The letter-spacing value is getOutlineWidth in points; zero writes nothing.
        if (!MathUtil.isZero(text.getOutlineWidth())) {
            style.putLength("letter-spacing", text.getOutlineWidth(), "pt");
        }
    }

    /**
     * Calculates the border width.
     *
     * @param border Border style that need to be calculated.
     * @param box    The source block instance which border width need to be calculated.
     * @return A root border width.
     */
    private static float computeBorderWidth(final StrokeStyle border, final PathElement box) {
        // A positive width is raised to at least 0.75 when the box has its own stroke state; a
        // border made by resolveBorder keeps its width. State width 0.5 gives 0.75, a synthetic
        // 0.1 stays 0.1, and zero stays 0.
        float borderWidth = 0.0f;
        if (border != null) {
            borderWidth = border.getWidth();
        }
        if ((box.getState() != null) && (border != null) && (border.getWidth() > 0)) {
            borderWidth = Math.max(border.getWidth(), 0.75f);
        }

        return borderWidth;
    }

    /**
     * Resolves the border style.
     *
     * @param box    The source block instance which border style need to be resolved.
     * @param brush  The block brush used for stroke mode.
     * @param bounds The bounds of the block which border need to be resolved.
     * @return A border style of the block.
     */
    private static StrokeStyle resolveBorder(final PathElement box, final ColorOperator brush, Rectangle bounds) {
        // Without a stroke state, a color brush becomes a 0.1 wide border in the same color, but
        // only when width and height are both nonzero; a line gets no border.
        StrokeStyle border = box.getState();
        if ((border == null) && (brush != null) && !MathUtil.isZero(bounds.getHeight()) && !MathUtil.isZero(bounds.getWidth())) {
            border = new StrokeStyle(brush.getColor(), 0.1f);
        }
        return border;
    }

    /**
     * Corrects the rectangle for border drawing.
     *
     * @param bounds     The bounds of the block that need to be corrected.
     * @param border     Border style of the block.
     * @param borderWidth A root border width.
     * @return A correct bounds of the block.
     */
    private static Rectangle adjustRectForBorder(final StrokeStyle border, Rectangle bounds, final float borderWidth) {
        if (border == null) return bounds;
        // Lines move by half the declared width across their direction. For a rectangle with
        // declared width 0.5 and widened width 0.75, x ends at 0 and del at 1.0, so the origin
        // stays and both sides shrink by 1.0.
        float x = -border.getWidth() / 2.0f;
        if (MathUtil.isZero(bounds.getHeight())) {
            bounds = new Rectangle(bounds.getX(), bounds.getY() + x, bounds.getWidth(), bounds.getHeight());
        } else if (MathUtil.isZero(bounds.getWidth())) {
            bounds = new Rectangle(bounds.getX() + x, bounds.getY(), bounds.getWidth(), bounds.getHeight());
        } else {
            float del = borderWidth - border.getWidth();
            x += del;
            del += borderWidth;
            bounds = new Rectangle(bounds.getX() + x, bounds.getY() + x, bounds.getWidth() - del, bounds.getHeight() - del);
        }
        return bounds;
    }

    /**
     * Maps the symbols of Symbol and Wingdings fonts to Unicode characters.
     *
     * @param symbol   Source text.
     * @param encoding The symbol encoding.
     * @return A converted text.
     */
    private static String mapFontGlyphs(final String symbol, final SymbolEncoding encoding) {
        // A null encoding, as for any font other than Symbol or Wingdings, or empty text gives
        // null.
        if ((encoding == null) || !StringUtils3.isNotEmpty(symbol)) return null;

        StringBuilder sb = new StringBuilder(symbol.length());
        for (int i = 0; i < symbol.length(); i++) {
            char ch = symbol.charAt(i);
            int code = encoding.map(ch);
            // One unmapped character, code 0, discards the whole result, so the caller keeps the
            // original text and font.
            if (code == 0) return null;

            String codes = CodePoints.toChars(code);
            StringBuilders.appendIfNotNull(sb, codes);
        }
        return sb.toString();
    }

    /**
     * Renders the block as an image.
     *
     * @param block  The block that has to be rendered as an image.
     * @param bounds The bounds of the block.
     */
    private void renderAsImage(final Options block, final Rectangle bounds) {
        Buffer2 buf = new Buffer2();

        // The packed size holds one dimension in the low 32 bits and the other in the high 32
        // bits; the int cast and the unsigned shift split them.
        long size = CoordinateCodec.toResolution(bounds.getPackedSize(), 1.0f, 96.0, 96.0);
        BitmapImage image = new BitmapImage((int) size, (int) (size >>> 32), 96.0f, 96.0f, 2498570);
        BitmapCanvas canvas = new BitmapCanvas(image);
        try {
            // The canvas is released in finally even when painting throws.
            paintBox(canvas, block, size);
        } finally {
            canvas.release();
        }

        image.saveWithQuality(buf, context.getSettings().getQuality());
        byte[] data = StreamUtil.toBytes(buf);
        PdfStreamObject img = new PdfStreamObject(bounds.getPackedPosition(), bounds.getPackedSize(), data);
        // The block is pushed only after this call returns, so writeField sees the parent block on
        // top of the stack.
        writeField(img);
    }

    /**
     * Paints the block onto the canvas.
     *
     * @param block The block that has to be rendered.
     * @param canvas The canvas to paint on.
     * @param size The size of the block.
     */
    private void paintBox(BitmapCanvas canvas, final Options block, final long size) {
        BitmapCanvas.prepare();
        canvas.clear();
        // Filled white so areas the block does not cover are opaque in the saved image.
        canvas.fillBackground(Color2.WHITE, (int)size, (int)(size >>> 32));

        DocumentRenderer renderer = new DocumentRenderer(context.getRenderer().getDocument(), context.getRenderer().getSettings(), (byte)0);
        renderer.renderNodeTo(block, canvas);
    }

    /**
     * Renders the block background.
     *
     * @param brush Block brush that need to be rendered.
     * @param style Instance of the ItemBase class that contains the style for the block.
     */
    private static void writeBackground(final ColorOperator brush, final ItemBase style) {
        if (brush != null) {
            style.put("background-color", SvgStyles.colorText(brush.getColor()));
        }
    }

    /**
     * Writes the current block border style.
     *
     * @param border      Border style of the block.
     * @param bounds      The bounds of the block.
     * @param style       Instance of the ItemBase class that contains the style for the block.
     * @param borderWidth A root border width.
     */
    private static void writeBorder(final StrokeStyle border, final Rectangle bounds,
                                    final ItemBase style, final float borderWidth) {
        if (border != null) {
            ColorOperator brush = (ColorOperator) border.getBrush();
            // A zero height writes border-top and a zero width writes border-left; when both are
            // zero, border-left wins. The stroke brush must be a ColorOperator for the cast.
            String prefix = (MathUtil.isZero(bounds.getHeight())) ? "border-top" : "border";
            if (MathUtil.isZero(bounds.getWidth())) prefix = "border-left";
            style.put(prefix, StringUtils2.format("solid {0} {1}", ItemBase.length(borderWidth, "pt"), SvgStyles.colorText(brush.getColor())));
        }
    }

    /**
     * Renders the block and emit it with the specified coordinates.
     *
     * @param bounds The bounds of the block.
     * @param rendererBuffer The buffer that contain information about block that need to be rendered.
     */
    private void emitPositionedBox(final Rectangle bounds, final PageInfo2 rendererBuffer) {
        Buffer2 buf = new Buffer2();
        BaseRenderingController controller = context.createPainter(buf);

        // The painter writes into buf only between resume and suspend.
        controller.resume();
        controller.paintOn(rendererBuffer);
        controller.suspend();

        // Rewound so decodeString reads from the start. flush is false because every caller
        // flushes first or is the flush itself.
        buf.setPosition(0);
        writePositionedDiv(buf, bounds.getPackedPosition(), rendererBuffer.getBounds().getPackedSize(), false);
    }

    /**
     * Sets the border box of the text fragment from its bounds, if it has any.
     *
     * @param text  The text fragment.
     * @param style Instance of the ItemBase class that contains the style for the text fragment.
     */
    private static void writeTransformBox(final TextShape text, final ItemBase style) {
        // Without route points no border box is set.
        if (RouteChecks.hasPoints(text.getPublicKey())) {
            style.setBorderBox(BoundsCalculator.getBounds(text.getPublicKey()));
        }
    }

    /**
     * Renders the text that will be display as tooltip.
     *
     * @param altOnly True to write the alt attribute, otherwise the title attribute.
     */
    private void writeAltOrTitle(final boolean altOnly) {
        // The title is cleared once written, so it goes to one element only.
        if (StringUtils3.isNotEmpty(context.getTitle())) {
            String fieldName = altOnly ? "alt" : "title";
            getWriter().attribute(fieldName, context.getTitle());
            context.setTitle("");
        }
    }

    /**
     * Checks flag that define block style.
     *
     * @return True if flag is set, else false.
     */
    private boolean isTopBoxHidden() {
        // An enabled top block has already been drawn in one piece, so calls for its children
        // return early.
        return ((boxStack.size() > 0) && boxStack.peek().isEnabled());
    }

    /**
     * Gets a transform accumulator.
     *
     * @return An instance of the TransformAccumulator class which is used to calculate layout parameters.
     */
    private TransformAccumulator getLayoutCache() {
        // Created on first use and reused for every later evaluation.
        if (layoutCache == null) {
            layoutCache = new TransformAccumulator();
        }
        return layoutCache;
    }

    /**
     * Renders the HTML code of the pending block.
     */
    private void flushPendingBox() {
        // An empty pending block writes nothing.
        if (pendingBox == null) return;

        Rectangle bounds = getLayoutCache().evaluate(pendingBox);
        PageInfo2 rendererBuffer = new PageInfo2(Math.max(11, bounds.getWidth()), Math.max(11, bounds.getHeight()));

        // The matrix is replaced by a translation to the evaluated top-left, so the content is
        // drawn from the page origin and placed by the div. Bounds at 40,25 give a translation of
        // -40,-25.
        pendingBox.setCurrent(new FloatMatrix());
        pendingBox.getCurrent().translate(-bounds.getX(), -bounds.getY(), 0);
        rendererBuffer.setContent(pendingBox);
        // Cleared before emitting so any later call starts a new pending block.
        pendingBox = null;

        emitPositionedBox(bounds, rendererBuffer);
    }

    /**
     * Finishes the output: flushes the pending block, closes the open tag and flushes the writer.
     */
    @Override
    final void writeStart() {
        // Pending shapes are written before the last tag is closed so they land inside it.
        flushPendingBox();
        getWriter().endTag();
        getWriter().flush();
    }

    /**
     * Renders the given content with the specified coordinates.
     *
     * @param content  The content which need to be rendered.
     * @param position The position of the location along the X and Y axes.
     * @param size     The size of the rectangle.
     * @param flush    Whether the {@link HtmlBoxRenderer#flushPendingBox} method should be invoked first.
     */
    final void writePositionedDiv(final ByteSink2 content, final long position, final long size, final boolean flush) {
        if (flush) {
            flushPendingBox();
        }

        // Bounds go through the innermost block's matrix when that block is a simple image.
        Rectangle bounds = createOffsetRect(position, size);
        getWriter().openTag("div");
        getWriter().attribute("class", context.getClassPrefix());

        ItemBase style = new ItemBase();
        style.setPosition(bounds.getPackedPosition());
        // Compact output omits the size constraint.
        if (!context.getRenderer().isCompact()) {
            style.setSizeConstraint(bounds.getPackedSize());
        }
        // Inside a right-to-left block this content is reset to ltr.
        if (hasTopBoxFlag()) {
            style.put("direction", "ltr");
        }
        writeStyle(style);
        getWriter().writeReaderContent(content, true);
        getWriter().endBlockElement();
    }

    /**
     * Renders the concluding tag for the block open tag which was written in the
     * {@link HtmlBoxRenderer#writeBlock} method.
     *
     * @param block A node which contains instructions for block rendering.
     */
    @Override
    final void writeText(final Options block) {
        // A block with no children was never pushed. Under a hidden top block only that block
        // itself closes its tag and pops, so the hidden block's own end still pops it.
        if (block.getChildCount() == 0) return;
        if (isTopBoxHidden() && (boxStack.peek() != block)) return;

        // Pending shapes belong inside this block, so they are flushed before its closing tag.
        flushPendingBox();
        getWriter().endTag();
        boxStack.pop();
        endLink(block.getClip());
    }

    /**
     * Renders the block layout.
     * Writes the opening block tag and, if the block is flagged, renders its content as a box or an image.
     *
     * @param block A node which contains instructions for block rendering.
     */
    @Override
    final void writeBlock(final Options block) {
        // Children of a hidden block are neither opened nor pushed.
        if (isTopBoxHidden()) return;
        if (block.getChildCount() == 0) return;
        flushPendingBox();

        boolean simpleImage = isSimpleImage(block);

        startLink(block.getClip(), false);
        getWriter().openTag("div");
        getWriter().attribute("class", context.getClassPrefix());

        ItemBase style = new ItemBase();
        // For a simple image the matrix is applied to bounds instead of CSS; a negative scale
        // forces the CSS transform.
        if ((block.getCurrent() != null) && (!simpleImage || needsPositionFix(block))) {
            style.setTransform(block.getCurrent());
        }

        if (RouteChecks.hasPathPoints(block)) {
            Rectangle bounds = BoundsCalculator.getBounds(block.getPublicKey());
            if ((block.getCurrent() != null) && simpleImage) {
                bounds = block.getCurrent().transformRect(bounds);
            }
            // The border box is one unit taller than the bounds.
            style.setBorderBox(new Rectangle(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight() + 1));
        }

        if (block.isStrict()) {
            style.put("direction", "rtl");
        }

        writeStyle(style);
        writeAltOrTitle(false);

        // An enabled block is drawn here in one piece; once pushed, isTopBoxHidden makes calls for
        // its children return early.
        if (block.isEnabled()) {
            Rectangle bounds = getLayoutCache().evaluate(block);
            // Shifts the block's own matrix, creating one if missing, so the evaluated top-left
            // lands at the origin. This changes the block itself.
            if (!MathUtil.isZero(bounds.getLeft()) || !MathUtil.isZero(bounds.getTop())) {
                if (block.getCurrent() == null) {
                    block.setCurrent(new FloatMatrix());
                }
                block.getCurrent().translate(-bounds.getLeft(), -bounds.getTop(), 0);
            }

            // isLargeText renders a page box; otherwise the block becomes a bitmap.
            if (context.getRenderer().getSettings().isLargeText()) {
                renderBlockBox(block, bounds);
            } else {
                renderAsImage(block, bounds);
            }
        }

        boxStack.push(block);
    }

    /**
     * Renders a path element: simple boxes are written directly, others are collected into the pending block.
     *
     * @param block The path element.
     */
    @Override
    final void writeImage(final PathElement block) {
        if (isTopBoxHidden()) return;
        // Non-simple elements are not written yet: their copies go into the pending block, which
        // the next flush writes.
        if (isSimpleBlock(block)) {
            renderSimpleBox(block);
        } else {
            if (pendingBox == null) {
                pendingBox = new Options();
            }
            pendingBox.add(block.copy());
        }
    }

    /**
     * Renders the span that corresponding to the {@link TextShape}.
     *
     * @param text A vector containing the instructions for text fragment rendering.
     */
    @Override
    final void writeContainer(final TextShape text) {
        if (isTopBoxHidden()) return;

        // Empty text writes nothing, not even an empty span.
        if (!StringUtils3.isNotEmpty(text.getText())) return;

        flushPendingBox();

        // A non-identity text matrix goes on a wrapping div, which is closed after the span and
        // link so the tags stay nested.
        boolean link = hasHyperlink(text);
        if (link) {
            getWriter().openTag("div");
            getWriter().attribute("class", context.getClassPrefix());

            ItemBase blockStyle = new ItemBase();
            blockStyle.setTransform(text.getCurrent());
            writeStyle(blockStyle);
        }

        startLink(text.getLayout(), false);
        getWriter().openTag("span");
        getWriter().attribute("class", StringUtils2.format("{0} {1}", this.context.getPrefix(), this.context.getStyleClass(text.getFont())));

        ItemBase style = new ItemBase();
        style.putSize("font-size", text.getFont().getFontSize(), "pt");
        String colorStr = SvgStyles.colorText(getTextColor(text));
        style.putColorOr("color", colorStr, "#000000");
        writeLetterSpacing(text, style);
        style.setPosition(PackedPoint.pack(text.getX(), text.getBottom()));

        writeDirection(text, style);

        String textContent = getTextContent(text);
        String mappedSymbols = mapSymbolFont(textContent, text.getFont().getFace().getFamily());
        if (mappedSymbols != null) {
            style.put("font-family", "serif");
            textContent = mappedSymbols;
        }
        // line-height is top minus bottom: top 20 and bottom 8 give 12pt.
        style.putLength("line-height", text.getTop() - text.getBottom(), "pt");
        writeTransformBox(text, style);
        writeZIndex(style);
        writeStyle(style);

        getWriter().writeText(textContent);
        getWriter().endBlockElement();

        endLink(text.getLayout());

        if (link) {
            getWriter().endBlockElement();
        }

        // Glyphs are registered only for text kept in its own font; mapped symbols are shown in
        // serif.
        if (mappedSymbols == null) {
            context.registerText(textContent, text.getFont().getFace(), text.isShaped());
        }
    }

    /**
     * Renders the div that corresponding to the {@link PageInfo2}.
     *
     * @param bounds The bounds of form which about to be rendered.
     */
    @Override
    final void writeForm(final PageInfo2 bounds) {
        // The div is left open here.
        getWriter().openTag("div");
        getWriter().attribute("class", StringUtils2.format("{0} {1}", context.getClassPrefix(), context.getLabelClass()));

        ItemBase style = new ItemBase();
        style.setSize(bounds.getBounds());
        writeStyle(style);
    }

    /**
     * Renders the &lt;img&gt; which represent the bitmap image element.
     *
     * @param image The source bitmap image element about to be rendered.
     */
    @Override
    final void writeField(final PdfStreamObject image) {
        if (isTopBoxHidden()) return;

        flushPendingBox();
        Rectangle bounds = image.getReference();
        // The owner's transform is applied first, then the innermost block's matrix through
        // createOffsetRect.
        if (image.getOwner() != null) {
            bounds = image.getOwner().transformRect(bounds);
        }
        bounds = createOffsetRect(bounds.getPackedPosition(), bounds.getPackedSize());

        getWriter().openTag("img");
        getWriter().attribute("class", this.context.getImageClass());

        ItemBase style = new ItemBase();
        style.setPosition(bounds.getPackedPosition());
        style.setSize(bounds.getPackedSize());
        writeStyle(style);
        getWriter().attribute("src", context.registerImage(image.getData(), image.getOwner()));
        // alt takes the pending title, which is then cleared.
        writeAltOrTitle(true);

        getWriter().endBlockElement();
    }

    /**
     * Renders the &lt;select&gt; which represent the combo-box element.
     *
     * @param comboBoxEntry The source combo-box element about to be rendered.
     */
    @Override
    final void writeShape(final StyledTextRun comboBoxEntry) {
        getWriter().openTag("select");

        ItemBase style = new ItemBase();
        style.put("position", "absolute");
        // Direction is written only when the marked flag differs from the enclosing block.
        if (comboBoxEntry.isMarked() != hasTopBoxFlag()) {
            style.put("direction", comboBoxEntry.isMarked() ? "rtl" : "ltr");
        }
        style.setPosition(comboBoxEntry.getStartOffset());
        writeStyle(style);
        getWriter().attribute("name", comboBoxEntry.getName());

        for (int i = 0; i < comboBoxEntry.getWords().size(); i++) {
            getWriter().openTag("option");
            // A word index outside the list selects no option.
            if (i == comboBoxEntry.getWordIndex()) {
                getWriter().attribute("selected", "selected");
            }
            getWriter().writeText((String) comboBoxEntry.getWords().get(i));
            getWriter().endTag();
        }

        getWriter().endTag();
    }

    /**
     * Renders the &lt;input&gt; element with type= "checkbox".
     *
     * @param checkBox The source checkbox field about to be rendered.
     */
    @Override
    final void writeTable(final AnimatedShape checkBox) {
        getWriter().openTag("input");

        ItemBase style = new ItemBase();
        style.put("position", "absolute");
        style.setPosition(checkBox.getTimestamp());
        writeStyle(style);
        getWriter().attribute("type", "checkbox");
        getWriter().attribute("name", checkBox.getName());

        // isVisible decides the checked state.
        if (checkBox.isVisible()) {
            getWriter().attribute("checked", "checked");
        }
        getWriter().endVoidTag();
    }

    /**
     * Renders the outline bookmark which represented by &lt;a&gt;.
     *
     * @param bookmark The outline bookmark to be rendered.
     */
    @Override
    final void writeRuleset(final FontNameKey bookmark) {
        // Pending shapes are flushed so the anchor follows them in the markup.
        flushPendingBox();

        getWriter().openTag("a");
        getWriter().attribute("name", bookmark.getSafeName());
        ItemBase style = new ItemBase();

        style.setPosition(bookmark.getPosition());
        writeStyle(style);
        getWriter().endTagNoNewline();
    }
}
