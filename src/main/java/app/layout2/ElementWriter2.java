/*
 * write is the entry point: it builds a writer for the element and fills the element's property
 * table with numeric property codes. The constructor captures the shape element, an optional body
 * from a RenderState2, and a ListContext built from them. Fill and line resolution later read
 * these. writeElement first handles type-specific text-body or attribute data, then alpha, paint,
 * rotation and flip, and finally the fill node.
 */
package app.layout2;

import app.core.Casts;
import app.core.Color2;
import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.PackedPoint;
import app.core.StringUtils3;
import java.util.Iterator;

/**
 * Writes a shape element's style into its FontFaceParser buffer as numbered properties. Only
 * object types 0, 2 and 8 reach this class.
 */
final class ElementWriter2 {
    /**
     * The element being written; its document supplies the layout engine for every color lookup.
     */
    private ShapeBase root;
    /**
     * Shape element of root, cast to AbstractShapeProperties or CachedSupportChecker depending on
     * the object type.
     */
    private ShapeElement styleSet;
    /**
     * Null unless the shape element is a RenderState2; writePaint and writeNode skip provider
     * lookups when it is null.
     */
    private StyleSet provider;
    /**
     * Built once in the constructor and passed to fill, line and gradient color resolution.
     */
    private ListContext context;

    private ElementWriter2(ShapeBase element) {
        root = element;
        styleSet = element.getShapeElement();
        // Only a shape element that keeps a render state has a body to write from.
        provider = element.getShapeElement() instanceof RenderState2 ? ((RenderState2) element.getShapeElement()).getBody() : null;
        // createContext reads root and provider, so it must run after both are assigned.
        context = createContext();
    }

    // Levels for which the head and tail line ends are written in swapped order.
    private static boolean isSupportedOp(int op) {
        // Example: level 61 swaps the ends and level 60 does not; any level not listed keeps the
        // default order.
        switch (op) {
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 61:
            case 62:
            case 63:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 0x6A:
                return true;
            default:
                return false;
        }
    }

    /**
     * For any other object type it returns without touching the property table.
     */
    static void write(ShapeBase element) {
        int type = element.getShapeElement().getObjectType();
        if (type == 0 || type == 2 || type == 8) {
            ElementWriter2 writer = new ElementWriter2(element);
            writer.writeElement(element.getPropertyTable());
        }
    }

    /**
     * Writes the body's resolved fill first and then the shape's own text style, so when both
     * exist the shape's style is written last. An empty resolved fill stores false under code 508
     * instead.
     */
    private void writePaint(FontFaceParser buffer, AbstractShapeProperties props) {
        ChartProperties style;
        if (this.provider != null) {
            style = provider.resolveFill(context);
            if (style.getEntryCount() > 0) {
                writeTextStyle(buffer, style);
            } else {
                buffer.store(508, Boolean.FALSE);
            }
        }

        style = props.getTextStyle();
        if (style.getEntryCount() > 0) {
            writeTextStyle(buffer, style);
        }
    }

    /**
     * Fully opaque (255) writes nothing; otherwise the alpha is scaled to 0..1 before encoding,
     * for example 128 becomes about 0.502.
     */
    private static void writeOpacity(int propCode, int alpha, FontFaceParser buffer) {
        if (alpha < 255) {
            buffer.set(propCode, CoordinateCodec.encode(alpha / 255.0));
        }
    }

    private void writeElement(FontFaceParser buffer) {
        // An empty table gets code 4099 set to true before anything else is written.
        if (buffer.getCount() == 0) {
            buffer.put(4099, Boolean.TRUE);
        }

        // styleSet is treated as AbstractShapeProperties for all three admitted types; the alpha,
        // paint and fill steps below rely on that.
        AbstractShapeProperties props = (AbstractShapeProperties) styleSet;
        switch (root.getShapeElement().getObjectType()) {
            case 0:
            case 8:
                DmlShape shape = (DmlShape) props;
                GraphicsState4 owner = shape.getOwner();
                // Without an owner the text body codes are skipped, but effects are still written.
                if (owner != null) {
                    DocumentProperties2 documentProperties = owner.getTextState().getBodyProperties();
                    // Whether code 138 already holds a value decides between set and put for the
                    // wrap mode.
                    if (buffer.get(138) == null) {
                        buffer.set(133, documentProperties.getWrapMode());
                    } else {
                        buffer.put(133, documentProperties.getWrapMode());
                    }
                    buffer.put(135, ShapeAnchors.convertAnchor(documentProperties.getAnchor()));
                    buffer.set(136, ShapeAnchors.convertTextDirection(documentProperties.getTextDirection(), shape.isVertical()));
                    buffer.put(189, documentProperties.getTextFlags());
                    // A vertical shape then writes 4 under 136 through put, after the converted
                    // direction was set.
                    if (props.isVertical()) {
                        buffer.put(136, 4);
                    }

                    // Insets go to 129 through 132 in left, top, right, bottom order.
                    buffer.set(129, documentProperties.getLeftInset());
                    buffer.set(130, documentProperties.getTopInset());
                    buffer.set(131, documentProperties.getRightInset());
                    buffer.set(132, documentProperties.getBottomInset());
                    // Only the presence of a Spacing2 is recorded, as 190 = true; its values are
                    // not written.
                    Spacing2 spacing = (Spacing2) Casts.tryCast(documentProperties.getSpacing(), Spacing2.class);
                    if (spacing != null) {
                        buffer.put(190, Boolean.TRUE);
                    }
                }

                // Only object types 0 and 8 reach writeGradients.
                this.writeGradients(buffer, props);
                break;
            case 2:
                // Type 2 marks 4155 with 75 and writes its attributes through writeNode in stroke
                // mode.
                buffer.put(4155, 75);
                CachedSupportChecker cached = (CachedSupportChecker) styleSet;
                if (cached.getAttributes() != null) {
                    writeNode(buffer, cached.getAttributes(), true);
                }
                break;
            default:
        }

        // Alpha is stored raw under 772, unlike the scaled encoding in writeOpacity, and only when
        // it differs from 255.
        if (props.getAlpha() != 255) {
            buffer.set(772, props.getAlpha());
        }

        // writeNode runs last, after the type-2 attribute pass, which may already have used the
        // same codes such as 384 and 385.
        writePaint(buffer, props);
        writeStroke(buffer, root.getShapeElement().getBounds());
        writeNode(buffer, props.getFill(), false);
    }

    /**
     * Writes rotation mode, rotation and flips from the geometry. Mode 1 stores the mirrored angle
     * instead of angleToFixed: with getMinutes 90 it stores round(360 - 90) * 0x10000 = 270 *
     * 65536 = 17694720.
     */
    private static void writeStroke(FontFaceParser buffer, ShapeGeometry2 stroke) {
        buffer.set(4096, stroke.getRotationMode());
        int angle = ShapeConverter4.angleToFixed(stroke.getRotation());
        buffer.set(4, stroke.getRotationMode() == 1 ? MathUtil.toInt((int) MathUtil.round(360.0 - stroke.getRotation().getMinutes()) * 0x10000) : angle);
        buffer.set(260, stroke.getFlipX());
        buffer.set(261, stroke.getFlipY());
    }

    /**
     * Fill colors go to 452/448 with opacity under 449, and line colors go to 384/385 with opacity
     * under 386. The color is resolved against the document's layout engine with a null second
     * argument.
     */
    private void writeColor(FontFaceParser buffer, WrapperNode node, boolean fill) {
        Color2 color = node.getBase().getColor(root.getDocument().getLayoutEngine(), null);
        int transparencyId = 386;
        if (fill) {
            transparencyId = 449;
            buffer.set(452, 0);
            buffer.set(448, color);
        } else {
            buffer.set(384, 0);
            buffer.set(385, color);

        }
        writeOpacity(transparencyId, color.getAlpha(), buffer);
    }

    /**
     * Writes a rank-6 entry as a ShadowEffect. The offset is distance times the cos and sin of the
     * direction, scales are encoded directly, and skews are encoded as the tangent of their
     * angles. Example: distance 10 at 0 radians gives 517 = 10 and 518 = 0.
     */
    private void writeGradient(FontFaceParser buffer, LayoutKey entry) {
        ShadowEffect gradient = (ShadowEffect) entry;
        buffer.set(574, Boolean.TRUE);
        buffer.set(512, 2);
        Color2 color = gradient.getColor().getColor(root.getDocument().getLayoutEngine(), null);
        buffer.set(516, CoordinateCodec.encode(color.getAlpha() / 255.0));
        // The color is written fully opaque, because its original alpha already went to 516 above.
        buffer.set(513, new Color2(255, color));
        buffer.set(517, (int) (gradient.getDistance() * Math.cos(gradient.getDirection().getRadians())));
        buffer.set(518, (int) (gradient.getDistance() * Math.sin(gradient.getDirection().getRadians())));
        buffer.set(521, CoordinateCodec.encode(gradient.getHorizontalScale()));
        buffer.set(524, CoordinateCodec.encode(gradient.getVerticalScale()));
        buffer.set(523, CoordinateCodec.encode(Math.tan(gradient.getHorizontalSkew().getRadians())));
        buffer.set(522, CoordinateCodec.encode(Math.tan(gradient.getVerticalSkew().getRadians())));
        // The low 32 bits of the packed value are read as float bits for 528, and getY supplies
        // 529.
        long shaped = ShapeAnchors.convertAlignment(gradient.getAlignment());
        buffer.set(528, CoordinateCodec.encode(Float.intBitsToFloat((int) shaped)));
        buffer.set(529, CoordinateCodec.encode(PackedPoint.getY(shaped)));
        buffer.set(525, 0);
        buffer.set(526, 0);
    }

    /**
     * Only entries of rank 6 are written; when there are several, later ones write the same codes
     * again.
     */
    private void writeGradients(FontFaceParser buffer, AbstractShapeProperties style) {
        if (style.hasEffects()) {
            for (LayoutKey gradient : style.getFormat()) {
                if (gradient.getRank() == 6) {
                    writeGradient(buffer, gradient);
                }
            }
        }
    }

    /**
     * Sets 384 to 1, takes the line color from endSide and the second color under 387 from
     * startSide.
     */
    private void writePattern(FontFaceParser buffer, BorderSpec5 pattern) {
        buffer.set(384, 1);
        buffer.set(385, pattern.endSide().getColor(root.getDocument().getLayoutEngine(), null));
        buffer.set(387, pattern.startSide().getColor(root.getDocument().getLayoutEngine(), null));
    }

    /**
     * Marks 508 true, then writes width, fill color, alignment, flip, style and the optional type.
     * After that come the two line ends, the thickness and finally the geometry through
     * writeFilter.
     */
    private void writeTextStyle(FontFaceParser buffer, ChartProperties textStyle) {
        buffer.put(508, Boolean.TRUE);
        if (textStyle.hasWidth()) {
            buffer.put(459, MathUtil.toInt(textStyle.getWidthValue()));
        }

        if (textStyle.getFillSpec() instanceof ColorProperty) {
            buffer.set(462, ((ColorProperty) textStyle.getFillSpec()).getValue());
        }

        buffer.set(461, textStyle.getAlignRaw());
        buffer.set(505, textStyle.isFlipped());
        buffer.set(471, textStyle.getStyle());
        // Type is written only when entry 3 is present and the style is not the pairing of type 1
        // with width 8.0.
        if (textStyle.hasEntry(3) && (textStyle.getType() != 1 || !MathUtil.areEqual(textStyle.getWidth(), 8.0))) {
            buffer.put(470, textStyle.getType());
        }

        int color;
        TableCellSpec outline;
        TableCellSpec border = textStyle.getGlow();
        outline = textStyle.getEffect();
        // For listed levels the effect supplies 464/467/466 and the glow supplies 465/469/468;
        // otherwise the roles are swapped.
        if (isSupportedOp(this.styleSet.getLevel())) {
            buffer.set(464, outline.getValueType());
            buffer.set(467, outline.getWidthType());
            buffer.set(466, outline.getUnitType());
            buffer.set(465, border.getValueType());
            buffer.set(469, border.getWidthType());
            color = border.getUnitType();
        } else {
            buffer.set(464, border.getValueType());
            buffer.set(467, border.getWidthType());
            buffer.set(466, border.getUnitType());
            buffer.set(465, outline.getValueType());
            buffer.set(469, outline.getWidthType());
            color = outline.getUnitType();
        }
        buffer.set(468, color);
        // A zero or negative encoded width leaves 460 unset.
        int thickness = CoordinateCodec.encode(textStyle.getWidth());
        if (thickness > 0) {
            buffer.put(460, thickness);
        }
        writeFilter(buffer, textStyle.getGeometry());
    }

    /**
     * Writes a gradient fill: the stops, the reversed flag and a resolved color. It then writes
     * path bounds when the fill is a PathGeometry and an angle when the fill is a LineStyle.
     */
    private void writeImage(FontFaceParser buffer, GradientPaint textEffect) {
        buffer.set(396, 100);
        buffer.set(407, ShapeAnchors.buildGradientStops(textEffect.getStops(), root.getDocument().getLayoutEngine()));
        buffer.set(442, textEffect.getReversed());
        Color2 color = textEffect.buildShape(this.context);
        buffer.set(385, color);
        writeOpacity(386, color.getAlpha(), buffer);

        PathGeometry path = Casts.tryCast(textEffect.getFill(), PathGeometry.class);
        if (path != null) {
            buffer.set(384, path.getMode());
            Rectangle box = path.getPath();
            buffer.set(397, MathUtil.toInt(box.getLeft()));
            buffer.set(398, MathUtil.toInt(box.getTop()));
            // Bottom goes to 400 and right to 399, so the codes are not in box order.
            buffer.set(400, MathUtil.toInt(box.getBottom()));
            buffer.set(399, MathUtil.toInt(box.getRight()));
        }

        LineStyle line = Casts.tryCast(textEffect.getFill(), LineStyle.class);
        if (line != null) {
            // The angle is 450 minus getMinutes, rounded. For example, getMinutes 90 gives 360,
            // which is skipped.
            int angle = (int) MathUtil.round(360.0 - line.getAngle().getMinutes() + 90.0);
            if (angle != 360) {
                buffer.set(395, CoordinateCodec.encode(angle));
            }
            // A LineStyle sets 384 to 7 when scaled and to 10 otherwise.
            buffer.set(384, line.isScaled() ? 7 : 10);
        }
    }

    /**
     * A WrapperNode geometry writes its color as a fill. For type 2 shapes whose color is not
     * opaque white, it also writes one LineFormat to four codes and removes 508. A NullPlaceholder
     * stores 508 as false.
     */
    private void writeFilter(FontFaceParser buffer, LayoutBox3 root) {
        WrapperNode primitive = Casts.tryCast(root, WrapperNode.class);
        if (primitive != null) {
            this.writeColor(buffer, primitive, true);
            // this.root is needed because the parameter named root hides the field.
            Color2 color = primitive.getBase().getColor(this.root.getDocument().getLayoutEngine(), null);
            // Returns early for shapes that are not type 2 and for opaque white.
            if (this.styleSet.getObjectType() != 2 || Color2.areEqual(color, Color2.argb(255, 255, 255, 255))) {
                return;
            }
            LineFormat format = new LineFormat(1, 6, color);
            buffer.put(4107, format);
            buffer.put(4109, format);
            buffer.put(4106, format);
            buffer.put(4108, format);
            buffer.remove(508);
        }

        NullPlaceholder pattern = Casts.tryCast(root, NullPlaceholder.class);
        if (pattern != null) {
            buffer.store(508, Boolean.FALSE);
        }
    }

    /**
     * Fill types 1 to 5 each write and return, and type 0 leaves the loop to write picture data;
     * stroke mode decides which codes picture data uses.
     */
    private void writeNode(FontFaceParser buffer, LayoutBox3 root, boolean strokeMode) {
        int type;
        boolean stroke = strokeMode;
        LayoutBox3 node = root;
        // A type 6 node is resolved through the style set and examined again.
        while ((type = node.getFillType()) != 0) {
            switch (type) {
                case 1:
                    this.writeImage(buffer, (GradientPaint) node);
                    return;
                case 3:
                    buffer.set(443, Boolean.FALSE);
                    return;
                case 4:
                    this.writePattern(buffer, (BorderSpec5) node);
                    return;
                case 5:
                    this.writeColor(buffer, (WrapperNode) node, false);
                    return;
                case 6:
                    if (this.provider != null) {
                        node = this.provider.resolveLine(this.context);
                        // A resolved line of type 3 ends without writing; anything else is
                        // examined again with stroke mode turned off.
                        if (node.getFillType() != 3) {
                            stroke = false;
                            continue;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
        // Reaching here means fill type 0, so the node is handled as a PictureChart.
        writeCommon(buffer, (PictureChart) node, stroke);
    }

    /**
     * Writes picture data: bytes under 4102 in stroke mode or 4110 otherwise, and fill flags only
     * outside stroke mode. It then writes the name, the layout box, codes derived from children
     * and the stretch rectangle.
     */
    private static void writeCommon(FontFaceParser buffer, PictureChart picture, boolean strokeMode) {
        Style style = picture.getSeriesData();
        if (style.getBytes() != null) {
            buffer.set(strokeMode ? 4102 : 4110, style.getBytes());
        }

        if (!strokeMode) {
            buffer.put(441, Boolean.TRUE);
            buffer.put(384, picture.getFillSpec().getKind());
        }

        if (StringUtils3.isNotEmpty(style.getName())) {
            buffer.set(4104, style.getName());
        }

        buffer.set(442, !strokeMode && picture.hasBorder());
        Rectangle box = picture.getManualLayout();
        // Box x, y, width and height go to 258, 256, 259 and 257.
        buffer.set(258, CoordinateCodec.encode(box.getX()));
        buffer.set(256, CoordinateCodec.encode(box.getY()));
        buffer.set(259, CoordinateCodec.encode(box.getWidth()));
        buffer.set(257, CoordinateCodec.encode(box.getHeight()));
        if (style.getChildren().size() > 0) {
            Iterator entries = style.getChildren().iterator();

            while (entries.hasNext()) {
                CloneableValue entry = (CloneableValue) entries.next();
                Object value;
                int propertyId;
                // Types 7 and 13 set 318 and 317 to true, type 15 writes a scale pair to 265 and
                // 264, and every other type is skipped.
                switch (entry.typeId()) {
                    case 7:
                        value = true;
                        propertyId = 318;
                        break;
                    case 13:
                        value = true;
                        propertyId = 317;
                        break;
                    case 14:
                    case 16:
                    default:
                        continue;
                    case 15:
                        ScalePair pt = (ScalePair) entry;
                        double dpiWidth = pt.getFirstValue();
                        double dpiHeight = pt.getSecondValue();
                        // The first value becomes a signed offset and the second a factor from a
                        // percent, both before fixed-point encoding.
                        double logicalWidth = MathUtil2.toSignedOffset(dpiWidth);
                        double logicalHeight = MathUtil2.percentToFactor(dpiHeight);
                        buffer.set(265, CoordinateCodec.toFixed(logicalWidth));
                        propertyId = 264;
                        value = CoordinateCodec.toFixed(logicalHeight);
                }
                buffer.set(propertyId, value);
            }
        }

        StretchFillPainter origin = Casts.tryCast(picture.getFillSpec(), StretchFillPainter.class);
        if (origin != null) {
            // 446 marks a stretch fill and is followed by its rectangle in left, top, right,
            // bottom order.
            buffer.set(446, true);
            Rectangle imageBox = origin.ensureState();
            buffer.set(401, MathUtil.toInt(imageBox.getLeft()));
            buffer.set(402, MathUtil.toInt(imageBox.getTop()));
            buffer.set(403, MathUtil.toInt(imageBox.getRight()));
            buffer.set(404, MathUtil.toInt(imageBox.getBottom()));
        }
    }

    /**
     * Combines a formatter provider that returns null, a document context with a null second
     * argument, and the provider, which may itself be null.
     */
    private ListContext createContext() {
        FormatterProvider formatter = new NullFormatterProvider();
        DocumentContext4 index = new DocumentContext4(root.getDocument(), null);
        return new ListContext(formatter, index, provider);
    }

    /**
     * Used by createContext as the formatter provider, and it always returns null.
     */
    private static final class NullFormatterProvider implements FormatterProvider {
        private NullFormatterProvider() {
        }

        @Override
        public final LayoutBox3 getFormatter() {
            return null;
        }
    }
}
