/*
 * Converts an ODF frame element into a ChartPart. parseFrame seeds the part's property table,
 * reads the frame's attributes into a separate table and looks up the frame's "graphic" style. It
 * then reads the child elements that supply the content (text box, image or object) and merges the
 * two tables. The style's border line, finishPlacement's border and margin adjustments and the
 * auto-size codes come last, so they see the final property table.
 */
package app.layout2;

import app.core.CoordinateCodec;
import app.core.MathUtil;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import app.core.TokenReader;

final class FrameParser {
    /**
     * Indexes 0 to 5 are frame attributes that are reported as unsupported. From 6 on they are
     * child elements: 6 is the text box, 7 the image, 8 and 9 objects, and 10 to 18 are reported
     * as unsupported.
     */
    private static final StringIndexMap2 FRAME_KEYS = new StringIndexMap2("copy-of", "class", "placeholder", "user-transformed", "rel-height", "rel-width", "text-box", "image", "object-ole", "object", "applet", "contour-path", "contour-polygon", "floating-frame", "glue-point", "image-map", "plugin", "event-listeners", "table");

    /**
     * True when either the width or the height is zero.
     */
    private static boolean hasEmptyExtent(ChartPart part) {
        return MathUtil.isZero(part.getWidth()) || MathUtil.isZero(part.getHeight());
    }

    /**
     * True when at least one of the width and height is non-zero.
     */
    private static boolean hasAnyExtent(ChartPart part) {
        return !MathUtil.isZero(part.getWidth()) || !MathUtil.isZero(part.getHeight());
    }

    /**
     * Asks for property 190 on a part with a zero width or height, but only while 190 holds no
     * value, so an explicit value is never overwritten.
     */
    private static boolean needsClipReset(ChartPart part) {
        return (MathUtil.isZero(part.getWidth()) || MathUtil.isZero(part.getHeight())) && part.getPropertyTable().get(190) == null;
    }

    /**
     * Looks up the current style as a "graphic" style scoped by the first-page flag. When it
     * exists and has a section, mergeFrom is called on that section with the given table.
     */
    static void applyGraphicData(OdtImportContext context, FontFaceParser properties) {
        PageMargins margins = (PageMargins) context.getStyleContainer().lookupScoped(context.getStyleName(), "graphic", context.isFirstPageFlag(), true);
        if (margins != null && margins.getSection() != null) {
            margins.getSection().mergeFrom(properties);
        }
    }

    private static boolean skipPositioning(ChartPart part, PageMargins margins) {
        // Positioning is skipped when the style has no margins or all four are zero, when either
        // extent is zero, or when the part is not top-level.
        return isEmptyFrame(margins) || hasEmptyExtent(part) || !part.isTopLevel() || !hasAnyExtent(part);
    }

    private static boolean isEmptyFrame(PageMargins margins) {
        return margins == null || MathUtil.isZero(margins.getRightMargin()) && MathUtil.isZero(margins.getTopMargin()) && MathUtil.isZero(margins.getBottomMargin()) && MathUtil.isZero(margins.getLeftMargin());
    }

    private static void applyGraphicSize(ChartPart part, PageMargins margins) {
        // getImageData is read before the skip check, so the part needs image data even when
        // nothing is written.
        PageMetrics metrics = part.getImageData().getLineStyle();
        if (!skipPositioning(part, margins)) {
            // Each margin becomes a fraction of the image: horizontal margins are divided by the
            // width in dots and vertical ones by the height. For a right margin of 10 and 200
            // width dots, key 259 gets 0.05 encoded.
            part.getPropertyTable().setValue(259, CoordinateCodec.encodeValue(margins.getRightMargin() / metrics.getWidthDots()));
            part.getPropertyTable().setValue(256, CoordinateCodec.encodeValue(margins.getTopMargin() / metrics.getHeightDots()));
            part.getPropertyTable().setValue(258, CoordinateCodec.encodeValue(margins.getLeftMargin() / metrics.getWidthDots()));
            part.getPropertyTable().setValue(257, CoordinateCodec.encodeValue(margins.getBottomMargin() / metrics.getHeightDots()));
        }
    }

    private static void processNested(OdtImportContext context, ContentNode4 container, ChartPart part) {
        TokenReader reader = context.getCurrentElement();
        // The inside-drawing flag keeps text boxes from nesting. A text box met while the flag is
        // set is skipped unread, and the flag is cleared again after writing.
        if (context.isInsideDrawing()) {
            reader.skip();
        } else {
            context.setInsideDrawing(true);
            part.setFlag4155(202);
            TextBoxWriter.writeTextBox(context, container, part);
            context.setInsideDrawing(false);
        }
    }

    static void finishPlacement(ChartPart part, PageMargins margins) {
        // Placement runs only while property 4 holds no value.
        if (part.getPropertyTable().get(4) == null) {
            if (part.getShapeType() == 3) {
                part.setSizeDouble4130(-part.getTop());
            }

            if (part.hasBorder()) {
                double border;
                double height;
                border = part.getBorderWidth();
                // Left and top move in by the border width while the size shrinks by twice that
                // width, and newWidth goes to setHeightNoScale. With border 2, width 10 and height
                // 3, the width becomes 6 and the height 0.
                part.setSizeDouble4129(part.getLeft() + border);
                part.setSizeDouble4130(part.getTop() + border);
                height = part.getHeight();
                double doubled = border * 2.0;
                // Shrinks the size by the border on both sides, never below zero.
                double newHeight = height < doubled ? 0.0 : part.getHeight() - doubled;
                double newWidth = !(part.getWidth() < doubled) ? part.getWidth() - doubled : 0.0;
                part.setHeightRaw(newHeight);
                part.setHeightNoScale(newWidth);
            }

            // This runs after the border shrink, so a border that uses up the whole height or
            // width turns on property 190.
            if (needsClipReset(part)) {
                part.getPropertyTable().setValue(190, Boolean.TRUE);
            }

            // The margins are applied last, against the border-adjusted size.
            applyGraphicSize(part, margins);
        }
    }

    private static void parseFrameChildren(OdtImportContext context, ContentNode4 container, ChartPart part, FontFaceParser properties) {
        // Children are read only when the container is neither a ChartPart nor a GroupShape;
        // otherwise the frame's children are not read here.
        if (!(container instanceof ChartPart) && !(container instanceof GroupShape)) {
            TokenReader reader = context.getCurrentElement();

            while (reader.readChildOf("frame")) {
                // title and desc are consumed by the context into the frame's own attribute table
                // and never reach the switch.
                if (!context.processTitleOrDesc(properties)) {
                    switch (FRAME_KEYS.indexOf(reader.getName())) {
                        case 6:
                            processNested(context, container, part);
                            break;
                        case 7:
                            // An image sets flag 75 only while the shape code is not -2.
                            if (part.getShapeCode() != -2) {
                                part.setFlag4155(75);
                            }
                            ObjectConverter.convertDrawingElement(context, container, part);
                            break;
                        case 8:
                            // Both object kinds set flag -2 before conversion.
                            part.setFlag4155(-2);
                            ObjectConverter.convertDrawingElement(context, container, part);
                            break;
                        case 9:
                            part.setFlag4155(-2);
                            ObjectConverter.convertDrawingElement(context, container, part);
                            break;
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                            context.reportUnsupportedNode(1, true, "frame");
                            break;
                        default:
                            // Other names are skipped, including the attribute names at indexes 0
                            // to 5.
                            reader.skip();
                    }
                }
            }

        }
    }

    static void parseFrame(OdtImportContext context, ContentNode4 container, RunSource runSource) {
        ChartPart part = new ChartPart(context.getDocument());
        FontFaceParser properties = part.getPropertyTable();
        // 508 false and 459 at its default are the baseline that applyFrameStyle overrides when
        // the style's border line is used.
        properties.setValue(508, Boolean.FALSE);
        properties.setValue(459, properties.getDefault(459));
        if (StringUtils3.isNotEmpty(context.getElementName())) {
            part.setAlternateText(context.getElementName());
        }

        if (StringUtils3.isNotEmpty(context.getDisplayName())) {
            part.setTagName(context.getDisplayName());
        }

        // The name is cleared after it is copied to the alternate text, so a later element does
        // not pick it up.
        context.setElementName(null);
        // Attributes are read before the children, while the reader is still on the frame element.
        FontFaceParser frameProperties = readFrameOptions(context);
        RuleIndex styles = context.getStyleContainer();
        String styleName = context.getStyleName();
        boolean firstPage = context.isFirstPageFlag();
        // This is the same scoped lookup that applyGraphicData makes; the result feeds the border
        // check and finishPlacement below.
        PageMargins margins = (PageMargins) styles.lookupScoped(styleName, "graphic", firstPage, true);
        applyGraphicData(context, properties);
        if (runSource != null) {
            runSource.copyTo(part.getRunSource(), null);
        }

        parseFrameChildren(context, container, part, frameProperties);
        // After the children are read, the frame's attribute table calls mergeFrom with the part's
        // table.
        frameProperties.mergeFrom(properties);
        // The style's right border becomes the frame line only under these conditions: the part
        // has no border of its own, it is of type 202, and its table has no value for 462.
        if (margins != null && !part.hasBorder() && part.isType202() && margins.getBorders().getRight() != null && !properties.containsKey(462)) {
            applyFrameStyle(margins.getBorders(), properties);
        }

        finishPlacement(part, margins);
        // Property 4131 must hold a Double here. A null would throw on unboxing.
        // A frame without a width grows with its text: the text is not wrapped (wrap text 2).
        if (((Double) properties.get(4131)).doubleValue() == 0.0) {
            part.getPropertyTable().setValue(133, 2);
        }

        // An ODF frame never holds a diagram drawing (DOCX SmartArt), so only the size checks remain.
        if (part.isInline() && !part.isAutoSized() && part.getPropertyTable().get(4097) == null) {
            // An inline part that is not auto-sized and has no 4097 value gets size code 2.
            part.setSizeCode4097(2);
        }

    }

    private static void applyFrameStyle(SpacingValues borders, FontFaceParser properties) {
        BorderStyle line = borders.getRight();
        // Setting 508 to true replaces the false baseline set in parseFrame.
        properties.setValue(508, Boolean.TRUE);
        properties.setValue(448, line.getFill());
        // The line's color code goes through mapWrap to fill key 461.
        properties.setValue(461, mapWrap(line.getColor()));
        // The factor equals 72 / 2.54, so a width of 1.0 becomes about 28.35 before encodeFixed.
        properties.setValue(459, CoordinateCodec.encodeFixed(line.getWidth() * 28.34645669291339));
    }

    private static FontFaceParser readFrameOptions(OdtImportContext context) {
        ValueReader reader = context.getCurrentElement();
        FontFaceParser properties = new FontFaceParser();
        // processAllChildren runs first with the fresh table. Each attribute the loop then visits
        // is offered to processCommonElement, and only the ones it declines reach the switch.
        context.processAllChildren(reader, properties, "frame");

        while (reader.moveToNextAttribute()) {
            if (!context.processCommonElement(context, properties, "frame")) {
                switch (FRAME_KEYS.indexOf(reader.getName())) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        context.reportUnsupportedNode(256, false, "frame");
                        break;
                    default:
                        // Child-element names from FRAME_KEYS are treated as unexpected when they
                        // appear as attributes.
                        context.reportUnexpectedAttribute("frame", reader.getName());
                }
            }
        }

        return properties;
    }

    /**
     * Maps codes into 0 to 4: 3 and 21 give 1, 10 and 16 give 4, 14 gives 3, 15 gives 2, and any
     * other code gives 0.
     */
    private static int mapWrap(int wrapName) {
        switch (wrapName) {
            case 3:
            case 21:
                return 1;
            case 10:
            case 16:
                return 4;
            case 14:
                return 3;
            case 15:
                return 2;
            default:
                return 0;
        }
    }
}
