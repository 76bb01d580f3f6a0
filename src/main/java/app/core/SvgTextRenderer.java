/*
 * Writes page content as SVG through the inherited writer. Paths get fill and stroke attributes,
 * images become use elements, groups get g elements with transform and clip-path, and text is
 * written either as tspan runs inside a shared text element or, in text mode 2, as groups of use
 * references to per-character glyph definitions. The inText flag tracks whether a text element is
 * open. openText starts one only when none is open, and closeText ends it, outside mode 2, before
 * non-text output, around shaped, transformed or clipped runs, and in writeStart. Font, clip,
 * paint and image ids come from the NameGenerator context.
 */
package app.core;

final class SvgTextRenderer extends LinkWriter {

    private NameGenerator svgContext;
    private PathSerializer pathEncoder;
    private long lastTime;
    private boolean inText;

    SvgTextRenderer(NameGenerator context) {
        super(context);
        this.inText = false;
        this.lastTime = 0L;
        this.pathEncoder = new PathSerializer((byte) 0);
        this.svgContext = context;
    }

    /**
     * Consecutive plain runs share one open text element, each adding one tspan. A run that is
     * shaped, carries a matrix or has a clip closes any open text both before and after itself, so
     * its transform or clip-path sits on a text element of its own.
     */
    private void writeTextRun(TextShape text, String clipLinkageId) {
        this.svgContext.registerText(
            text.getText(), text.getFont().getFace(), text.isShaped()
        );

        // A non-null matrix counts as transformed even if it is the identity. It still isolates
        // the run, although no transform attribute is written.
        boolean transformed = text.getCurrent() != null;
        boolean clipped = StringUtils3.isNotEmpty(clipLinkageId);

        if (text.isShaped() || transformed || clipped) {
            this.closeText();
        }

        this.openText();
        if (transformed && !text.getCurrent().isIdentity()) {
            this.getWriter().writeAttribute(
                "transform",
                NumberFormats2.formatBoxClamped(text.getCurrent())
            );
        }

        if (clipped) {
            this.getWriter().setAttribute(
                "clip-path",
                StringUtils2.format("url(#{0})", clipLinkageId)
            );
        }

        // The packed position keeps x as float bits in its low 32 bits, which the int cast
        // extracts. y is read through PackedPoint.
        this.getWriter().setStyle("tspan");
        this.getWriter().setAttribute(
            "x",
            NumberFormats2.formatFloat(
                Float.intBitsToFloat(
                    (int) text.getPosition()
                ),
                true
            )
        );

        this.getWriter().writeAttribute(
            "y",
            NumberFormats2.formatFloat(
                PackedPoint.getY(text.getPosition()), true
            )
        );

        this.getWriter().writeAttribute("font-family", text.getFont().getFont().getFamily());
        this.getWriter().writeAttribute(
            "font-weight",
            SvgStyles.fontWeightName(text.getFont().getFlags())
        );

        this.getWriter().writeAttribute(
            "font-style",
            SvgStyles.fontStyleName(text.getFont().getFlags())
        );

        this.getWriter().writeAttribute(
            "font-size",
            NumberFormats2.formatFloat(text.getFont().getSize(), true)
        );

        if (!MathUtil.isZero(text.getOutlineWidth())) {
            this.getWriter().writeAttribute(
                "letter-spacing",
                NumberFormats2.formatFloat(text.getOutlineWidth(), true)
            );
        }

        this.getWriter().writeAttribute(
            "fill",
            SvgStyles.hexColorText(text.getColor())
        );

        // Alpha 255 gives 1 and no attribute is written. Alpha 128 gives about 0.502.
        float fillOpacity = (float) text.getColor().getAlpha() / 255f;
        if (fillOpacity < 1f) {
            this.getWriter().writeAttributeIfChanged(
                "fill-opacity",
                NumberFormats2.formatFloat(fillOpacity, false),
                "1"
            );
        }

        if (!Color2.areEqual(text.getOutlineColor(), Color2.TRANSPARENT)) {
            this.getWriter().writeAttribute(
                "stroke",
                SvgStyles.hexColorText(text.getOutlineColor())
            );
        }

        // Text longer than one character that contains a space gets white-space pre, so the spaces
        // are kept as written.
        if (
            text.getText().length() > 1
            && StringUtils2.contains(
                text.getText(), " ",
                SequenceConstants.FIVE
            )
        ) {
            this.getWriter().setAttribute("style", "white-space: pre");
        }

        this.getWriter().writeText(text.getText());
        this.getWriter().endElement();
        if (text.isShaped() || transformed || clipped) {
            this.closeText();
        }
    }

    private boolean isNotSvg2() {
        return this.svgContext.getDocument().getTextMode() != 2;
    }

    /**
     * In text mode 2 this closes nothing. That mode writes text through writeGroupedText, which
     * never opens a text element.
     */
    private void closeText() {
        if (this.inText && isNotSvg2()) {
            this.getWriter().endElement();
            this.inText = false;
        }
    }

    private void openText() {
        if (!this.inText) {
            this.getWriter().setStyle("text");
            this.inText = true;
        }
    }

    // Lengthens gaps and shortens dashes to make up for the line caps.
    private static StrokeStyle transformStroke(StrokeStyle second) {
        StrokeStyle stroke = second.copyWithBrush();
        float[] dashArray = second.getActiveDashes();
        // Only these two hint and join combinations are adjusted. Even-index entries lose 1 and
        // odd-index entries gain 1, working on a clone so the source stroke's array stays as it
        // was. For example, [3, 2] becomes [2, 3].
        if (
            stroke.getHints() == 2 && stroke.getJoin() == 2
            || stroke.getJoin() == 0 && stroke.getHints() == 1
        ) {
            dashArray = (float[]) dashArray.clone();

            for (int i = 0; i < dashArray.length; ++i) {
                if (MathUtil.isOdd(i)) {
                    ++dashArray[i];
                } else {
                    --dashArray[i];
                }
            }
        }

        stroke.setActiveDashes(dedupeDashes(dashArray));
        return stroke;
    }

    /**
     * Halves an even-length array whose second half repeats its first: [4, 2, 4, 2] becomes [4,
     * 2]. [4, 2, 4, 3] is returned unchanged, as are null, single-entry and odd-length arrays.
     */
    private static float[] dedupeDashes(float[] dashArray) {
        if (dashArray != null
            && dashArray.length > 1
            && !MathUtil.isOdd(dashArray.length)
        ) {
            int l = dashArray.length / 2;
            float[] res = new float[l];

            for (int i = 0; i < l; ++i) {
                if (dashArray[i] != dashArray[i + l]) return dashArray;
                res[i] = dashArray[i];
            }

            dashArray = res;
        }

        return dashArray;
    }

    /**
     * Emits one g element that carries the fill, clip, transform and synthetic-bold stroke. Inside
     * it comes one use element per code point, placed at a running x offset in glyph units.
     */
    private void writeGroupedText(TextShape text, String clipLinkageId) {
        // Glyph definitions are in 1024 units per em (SvgFontWriter), so they are scaled by the
        // font size over 1024.
        float fontSize = text.getFont().getSize() / 1024.0F;
        this.svgContext.registerText(
            text.getText(),
            text.getFont().getFace(),
            text.isShaped()
        );

        this.getWriter().setStyle("g");
        this.getWriter().writeAttribute(
            "fill",
            SvgStyles.hexColorText(text.getColor())
        );

        if (StringUtils3.isNotEmpty(clipLinkageId)) {
            this.getWriter().setAttribute(
                "clip-path",
                StringUtils2.format("url(#{0})", clipLinkageId)
            );
        }

        FloatMatrix transform = (
            text.getCurrent() != null
                ? text.getCurrent().copy()
                : new FloatMatrix()
        );

        transform.scale(fontSize, fontSize, 1);
        transform.translate(
            Float.intBitsToFloat(
                (int) text.getPosition()
            ),
            PackedPoint.getY(text.getPosition()),
            1
        );

        if (text.getFont().isSyntheticItalic()) {
            transform.concat(text.getRotatedTransform(), 0);
        }

        if (!transform.isIdentity()) {
            this.getWriter().setAttribute(
                "transform",
                NumberFormats2.formatBoxClamped(transform)
            );
        }

        // The stroke width is in the group's glyph space, which the transform scales by font size
        // over 1024. At font size 12 it therefore renders at about 0.48.
        if (text.getFont().isSyntheticBold()) {
            this.getWriter().writeAttribute(
                "stroke",
                SvgStyles.hexColorText(text.getColor())
            );

            this.getWriter().setAttribute(
                "stroke-width",
                NumberFormats2.formatFloat(40.96F, true)
            );
        }

        // Each use points at the font id, the letter c and the code point; for example, prefix f1
        // and code 65 give #f1c65.
        String namePrefix = this.svgContext.getFontId(text.getFont().getFace());
        float curX = 0.0F;
        CodePointIterator cpIter = new CodePointIterator(text.getText());

        cpIter.iterator();
        while (cpIter.hasNext()) {
            int code = cpIter.next();
            this.getWriter().setStyle("use");
            this.getWriter().setAttribute(
                "x",
                NumberFormats2.formatFloat(curX, true)
            );

            this.getWriter().setAttribute(
                "xlink:href",
                StringUtils2.format("#{0}c{1}", namePrefix, code)
            );

            this.getWriter().endElement();
            // Each next glyph starts where the previous glyph's converted limit ends, beginning at
            // 0.
            curX += (float) SvgFontWriter.toSvgUnits(
                text.getFont().getFace().getGlyphs().getGlyphOrNull(code).getLimit(),
                text.getFont().getFace()
            );
        }

        this.getWriter().endElement();
    }

    /**
     * finishCurrent in the segment renderer calls this, so any open text is closed and the writer
     * flushed before the segment is stored.
     */
    @Override
    final void writeStart() {
        this.closeText();
        this.getWriter().flush();
    }

    /**
     * Closes the g element and the link that writeBlock opened for the same group, so every
     * writeBlock needs a matching call here.
     */
    @Override
    final void writeText(Options group) {
        this.closeText();
        this.getWriter().endElement();
        this.endLink(group.getClip());
    }

    @Override
    final void writeBlock(Options group) {
        this.closeText();
        this.startLink(group.getClip(), true);
        this.getWriter().setStyle("g");
        if (group.getCurrent() != null && !group.getCurrent().isIdentity()) {
            this.getWriter().setAttribute(
                "transform",
                NumberFormats2.formatBoxClamped(group.getCurrent())
            );
        }

        // The clip is looked up by the group's public key, and clip-path is written only when the
        // lookup yields an id.
        String clipLinkageId = this.svgContext.getClipId(group.getPublicKey());
        if (StringUtils3.isNotEmpty(clipLinkageId)) {
            this.getWriter().setAttribute(
                "clip-path",
                StringUtils2.format("url(#{0})", clipLinkageId)
            );
        }
    }

    @Override
    final void writeShape(StyledTextRun shape) {

    }

    @Override
    final void writeImage(PathElement element) {
        this.closeText();
        String brushId = this.svgContext.getPaintId(element.getClip());
        // penId falls back to none without a stroke. It is computed from the original stroke's
        // brush but written only when the adjusted copy has a brush.
        String penId = element.getStroke() != null
            ? this.svgContext.getPaintId(element.getStroke().getBrush())
            : "none";

        this.getWriter().setStyle("path");
        this.getWriter().writeAttribute(
            "d",
            this.pathEncoder.serialize(element.getPath())
        );

        if (element.getCurrent() != null && !element.getCurrent().isIdentity()) {
            this.getWriter().writeAttribute(
                "transform",
                NumberFormats2.formatBoxClamped(element.getCurrent())
            );
        }

        String clipLinkageId = this.svgContext.getClipId(element.getPublicKey());
        if (StringUtils3.isNotEmpty(clipLinkageId)) {
            this.getWriter().setAttribute(
                "clip-path",
                StringUtils2.format("url(#{0})", clipLinkageId)
            );
        }

        if (element.getStroke() != null) {
            StrokeStyle stroke = transformStroke(element.getStroke());
            if (!MathUtil.isZero(element.getStroke().getWidth())) {
                this.getWriter().setAttribute(
                    "stroke-width",
                    NumberFormats2.formatFloat(stroke.getWidth(), true)
                );
            }

            this.getWriter().writeAttributeIfChanged(
                "stroke-linecap",
                SvgStyles.capStyleName(stroke.getHints()),
                "butt"
            );

            this.getWriter().writeAttributeIfChanged(
                "stroke-linejoin",
                SvgStyles.joinStyleName(stroke.getCompositeMode()),
                "miter"
            );

            this.getWriter().writeAttributeIfChanged(
                "stroke-miterlimit",
                NumberFormats2.formatFloat(stroke.getMiterLimit(), true),
                "4"
            );

            if (stroke.getBrush() != null) {
                this.getWriter().setAttribute("stroke", penId);
                float opacity = SvgPaintWriter.opacityOf(
                    stroke.getBrush()
                );

                this.getWriter().writeAttributeIfChanged(
                    "stroke-opacity",
                    NumberFormats2.formatFloat(opacity, false),
                    "1"
                );
            }

            if (stroke.getDashStyle() != 0
                && stroke.getActiveDashes() != null
                && stroke.getActiveDashes().length > 0
            ) {
                this.getWriter().writeAttribute(
                    "stroke-dashoffset",
                    NumberFormats2.formatFloat(
                        stroke.getMiterOffset() * stroke.getWidth(),
                        true
                    )
                );

                this.getWriter().setAttribute(
                    "stroke-dasharray",
                    NumberFormats2.formatArray(
                        stroke.getActiveDashes(),
                        stroke.getWidth()
                    )
                );
            }
        }

        this.getWriter().setAttribute("fill", brushId);
        // Fill opacity is taken from the same element.getClip() object that supplied the fill id.
        float fillOpacity = SvgPaintWriter.opacityOf(element.getClip());
        this.getWriter().writeAttributeIfChanged(
            "fill-opacity",
            NumberFormats2.formatFloat(fillOpacity, false), "1"
        );

        // Fill rule 0 maps to evenodd and any other value to nonzero.
        String fillRule = element.getPath().getFillRule() == 0 ? "evenodd" : "nonzero";
        this.getWriter().setAttribute("fill-rule", fillRule);
        this.getWriter().endElement();
    }

    /**
     * Text is wrapped in a link from its layout. Text mode 2 selects glyph groups, and any other
     * mode selects tspan runs.
     */
    @Override
    final void writeContainer(TextShape text) {
        this.startLink(text.getLayout(), true);
        String clipLinkageId = this.svgContext.getClipId(text.getPublicKey());

        if (this.svgContext.getDocument().getTextMode() != 2) {
            this.writeTextRun(text, clipLinkageId);
        } else {
            this.writeGroupedText(text, clipLinkageId);
        }

        this.endLink(text.getLayout());
    }

    /**
     * startSegment in the segment renderer calls this for each new page. It stores the page size
     * for getLastTime and, when page borders are enabled, draws a white rectangle with a black
     * outline covering the page at the origin.
     */
    @Override
    final void writeForm(PageInfo2 page) {
        this.lastTime = page.getSize();
        if (this.svgContext.getSettings().isPageBorderVisible()) {
            this.getWriter().setStyle("rect");
            this.getWriter().setAttribute("x", "0");
            this.getWriter().setAttribute("y", "0");
            this.getWriter().writeAttribute(
                "width",
                NumberFormats2.formatFloat(page.getWidth(), true)
            );

            this.getWriter().writeAttribute(
                "height",
                NumberFormats2.formatFloat(page.getHeight(), true)
            );

            this.getWriter().setAttribute(
                "style",
                "fill: #ffffff; stroke: #000000; stroke-width: "
                    + NumberFormats2.formatFloat(1.0F, true)
            );

            this.getWriter().endElement();
        }
    }

    @Override
    final void writeTable(AnimatedShape table) {

    }

    /**
     * Draws an image as a use element of its registered id. The box is the image's pixel size,
     * inset by the owner when there is one. The scale maps that box to the target size before
     * normalizing: a 200 by 100 box drawn at 100 by 50 gives factors of 0.5 each. The translate
     * then moves it to the packed position.
     */
    @Override
    final void writeField(PdfStreamObject imageShape) {
        this.closeText();
        FloatMatrix transform = new FloatMatrix();
        PageBox imageInfo = ImageFormats.readImageInfo(imageShape.getData());
        IntRect bbox = new IntRect(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
        if (imageShape.getOwner() != null) {
            bbox = imageShape.getOwner().insetRect(bbox);
        }

        transform.scale(
            (float) CoordinateCodec.normalize(
                Float.intBitsToFloat(
                    (int) imageShape.getSize()
                ) / bbox.getWidth()
            ),
            (float) CoordinateCodec.normalize(
                FloatPacker.unpackHigh(imageShape.getSize())
                    / bbox.getHeight()
            ),
            1
        );

        transform.translate(
            Float.intBitsToFloat(
                (int) imageShape.getPosition()
            ),
            PackedPoint.getY(imageShape.getPosition()),
            1
        );

        this.getWriter().setStyle("use");
        this.getWriter().writeAttribute(
            "xlink:href",
            StringUtils2.format("#{0}",
                this.svgContext.getImageId(imageShape.getData(), imageShape.getOwner())
            )
        );

        this.getWriter().setAttribute(
            "width",
            NumberFormats2.formatFloat(
                Float.intBitsToFloat(
                    (int) imageShape.getSize()
                ),
                true
            )
        );

        this.getWriter().writeAttribute(
            "height",
            NumberFormats2.formatFloat(
                FloatPacker.unpackHigh(imageShape.getSize()),
                true
            )
        );

        if (!transform.isIdentity()) {
            this.getWriter().setAttribute(
                "transform",
                NumberFormats2.formatBoxClamped(transform)
            );
        }

        this.getWriter().endElement();
    }

    /**
     * Only records a warning with code 0; no SVG is written for this call.
     */
    @Override
    final void writeRuleset(FontNameKey gfx) {
        this.svgContext.addWarning(
            0,
            "Bookmarks are not supported by SVG renderer yet."
        );
    }

    /**
     * Returns the size of the page from the last writeForm, or 0 before any page.
     */
    final long getLastTime() {
        return this.lastTime;
    }

}
