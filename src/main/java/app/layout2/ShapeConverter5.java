/*
 * Converts one legacy shape, a ChartPart read through numeric property keys, into a
 * DrawingML-style shape or picture, either through the static convert entry or through a ShapeView
 * from create that reports the conversion flags. convertShape picks the route: a few shape types
 * are rendered to image bytes by renderImage and wrapped by convertAsPicture, and every other
 * shape is rebuilt by convertAsShape. convertAsShape clones the property table and run properties,
 * then attaches a container, WordArt text or a line and 3D scene, a fill, a shadow and locks. The
 * instance state (the source shape, its WordArt flag, and the background and keep-visible flags)
 * is set by the constructor and only read afterwards. The two static tables are filled once in the
 * class initializer and only read after that.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class ShapeConverter5 implements ShapeView {
    /**
     * Holds one XML fragment keyed by its extension URI; convertAsShape copies it into the effect
     * list of shapes converted with hasBackground set.
     */
    private static app.core.ChildList<String> backgroundXml;
    /**
     * Maps a light-position key (0 to 8) to its entry; getLightDirectionKey matches the shape's
     * light position against the stored positions, and getLightDirection and the rig methods turn
     * the matched key into scene values.
     */
    private static HashMap<Integer, LightRigEntry> gradientTable;

    /**
     * Never reassigned after construction; every conversion step reads the source through
     * getPropertyValue and its accessors.
     */
    private ChartPart shape;
    /**
     * The source's isWordArt value, captured once in the constructor; it forces the ShadowEffect
     * branch and inverts that shadow's alpha.
     */
    private boolean legacyMode;
    /**
     * Set only by the constructor; decides whether convertAsShape attaches the background
     * extension.
     */
    private boolean hasBackground;
    /**
     * Only reported back through keepsVisible and needsUpdate; the conversion steps never read it.
     */
    private boolean keepVisible;
    /**
     * Passed unchanged to ShapeConverter4.serializeTree when the shape is rendered to an image.
     */
    private SheetCalcState context;

    static {
        // Each light entry divides its x and y by 65536 and shares one fixed z value, so only x
        // and y tell entries apart; for example key 0 sits at (-50000, -50000)/65536 with
        // direction 1, and key 4, the origin, also has direction 1.
        backgroundXml = new app.core.ChildList<String>();
        backgroundXml.put("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}", "<a:ext uri=\"{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}\" xmlns:a=\"http://purl.oclc.org/ooxml/drawingml/main\"> <a15:backgroundPr xmlns:a15=\"http://schemas.microsoft.com/office/drawing/2012/main\" bwMode=\"white\" bwPure=\"auto\" bwNormal=\"auto\" targetScreenSize=\"1024x768\" /> </a:ext>");
        gradientTable = new HashMap<Integer, LightRigEntry>();
        app.core.MapUtil.add(gradientTable, 4, makeGradientStop(1, 0, 0));
        app.core.MapUtil.add(gradientTable, 3, makeGradientStop(1, -50000, 0));
        app.core.MapUtil.add(gradientTable, 7, makeGradientStop(3, 0, 50000));
        app.core.MapUtil.add(gradientTable, 1, makeGradientStop(4, 0, -50000));
        app.core.MapUtil.add(gradientTable, 5, makeGradientStop(6, 50000, 0));
        app.core.MapUtil.add(gradientTable, 6, makeGradientStop(1, -50000, 50000));
        app.core.MapUtil.add(gradientTable, 0, makeGradientStop(1, -50000, -50000));
        app.core.MapUtil.add(gradientTable, 8, makeGradientStop(6, 50000, 50000));
        app.core.MapUtil.add(gradientTable, 2, makeGradientStop(6, 50000, -50000));
    }

    private ShapeConverter5(final ChartPart shape, final boolean hasBackground, final boolean keepVisible, final SheetCalcState context) {
        if (shape != null) {
            shape.invalidate();
        }
        this.shape = shape;
        // legacyMode is fixed here, so later changes to the shape's WordArt state do not reach
        // this converter.
        this.legacyMode = shape.isWordArt();
        this.hasBackground = hasBackground;
        this.keepVisible = keepVisible;
        this.context = context;
    }

    /**
     * Normalises the clone's four margins against the copied property table. Left (901) and bottom
     * (903) drop to 0 when their key is absent or the value is negative. Top (900) and right (902)
     * are replaced when their key is absent or the value is not positive: by 0 when hasNoColumns
     * holds and by 9 otherwise. For example a top margin of 0 with key 900 present becomes 9 on a
     * table with columns, whereas a left margin of 0 is kept.
     */
    private static void clampPadding(final FontFaceParser DefaultStyle, final ChartPart Shape) {
        if (!DefaultStyle.containsKey(901) || Shape.getMarginLeft() < 0.0) {
            Shape.setMarginLeft(0.0);
        }
        if (!DefaultStyle.containsKey(903) || Shape.getMarginBottom() < 0.0) {
            Shape.setMarginBottom(0.0);
        }
        if (!DefaultStyle.containsKey(900) || Shape.getMarginTop() <= 0.0) {
            double value;
            if (DefaultStyle.hasNoColumns()) {
                value = 0.0;
            }
            else {
                value = 9.0;
            }
            Shape.setMarginTop(value);
        }
        if (!DefaultStyle.containsKey(902) || Shape.getMarginRight() <= 0.0) {
            double value;
            if (DefaultStyle.hasNoColumns()) {
                value = 0.0;
            }
            else {
                value = 9.0;
            }
            Shape.setMarginRight(value);
        }
    }

    /**
     * Turns an encoded rotation into a camera angle multiplied by 60000; values outside the
     * encoded range of -90 to 90 degrees give 0. A flipped axis mirrors a positive rotation: if
     * the conversion gives 30 degrees with Flipped true, the result is (360 - 30) * 60000 =
     * 19,800,000, while -30 gives -1,800,000 either way.
     */
    private static double angleFromUnits(final int Units, final boolean Flipped) {
        if (Units <= app.core.CoordinateCodec.encodeAngle(90.0) && Units >= app.core.CoordinateCodec.encodeAngle(-90.0)) {
            final double rotation = app.core.MathUtil.toDegrees(Units / 65536.0);
            final double offset = Flipped && rotation > 0.0 ? (360.0 - rotation) : rotation;
            return offset * 60000.0;
        }
        return 0.0;
    }

    /**
     * Places the shape's offset ratios in the 3 by 3 grid and returns the cell number (0 to 8)
     * when isUseAngle holds, or the cell plus 9 otherwise; for example x -0.2 and y 0.4 fall in
     * cell 6 and give 6 or 15. buildScene stores the result as the camera flags.
     */
    private int getWrapType() {
        final double x = this.shape.getOffsetRatioX() / 65536.0;
        final double y = this.shape.getOffsetRatioY() / 65536.0;
        final int gridCell = gridCellIndex(x, y);
        final boolean flipped = this.shape.isUseAngle();
        switch (gridCell) {
            case 0: { return flipped ? 0 : 9;

            }
            case 1: { return flipped ? 1 : 10;

            }
            case 2: { return flipped ? 2 : 11;

            }
            case 3: { return flipped ? 3 : 12;

            }
            case 4: { return flipped ? 4 : 13;

            }
            case 5: { return flipped ? 5 : 14;

            }
            case 6: { return flipped ? 6 : 15;

            }
            case 7: { return flipped ? 7 : 16;

            }
            case 8: { return flipped ? 8 : 17;

            }
            default: { return flipped ? 2 : 11;

            }
        }
    }

    /**
     * ColorIndex becomes the entry's direction and both position coordinates are divided by 65536,
     * the same scaling getLightDirectionKey applies to the shape's light before comparing.
     */
    private static LightRigEntry makeGradientStop(final int ColorIndex, final int PositionX, final int PositionY) {
        return new LightRigEntry(ColorIndex, new app.core.Vector3(PositionX / 65536.0, PositionY / 65536.0, 0.152587890625));
    }

    /**
     * Fits the picture's manual-layout rectangle when the image is larger than the shape. The
     * surplus in pixels on each axis is split in half, with the odd pixel going to the far side,
     * and each part is stored as a fraction of the image size. For example an image 100 pixels
     * wide against a shape extent of 89 pixels leaves a surplus of 11, so x is 5/100 = 0.05 and
     * width 6/100 = 0.06. A container that is not a CachedSupportChecker leaves the shape
     * unchanged.
     */
    private static void applyTextInsets(final ChartPart Shape) {
        final CachedSupportChecker properties = app.core.Casts.castTo(Shape.getCanvasSnapshot(), CachedSupportChecker.class);
        if (properties == null) {
            return;
        }
        final Rectangle insets = properties.getAttributes().getManualLayout();
        final app.core.PageBox image_INFO = app.core.ImageFormats.readImageInfo(Shape.getImageData().getBytesData());
        final int aboveImage = image_INFO.getWidth() - app.core.CoordinateCodec.toPixels(Shape.getHeight());
        if (aboveImage > 0) {
            final int leftSurplus = aboveImage / 2;
            insets.setX(leftSurplus / ((double) image_INFO.getWidth()));
            insets.setWidth((aboveImage - leftSurplus) / ((double) image_INFO.getWidth()));
        }
        final int underImage = image_INFO.getHeight() - app.core.CoordinateCodec.toPixels(Shape.getWidth());
        if (underImage > 0) {
            final int topSurplus = underImage / 2;
            insets.setY(topSurplus / ((double) image_INFO.getHeight()));
            insets.setHeight((underImage - topSurplus) / ((double) image_INFO.getHeight()));
        }
    }

    /**
     * The cell of a 3 by 3 grid, in rows from the top (0 top left to 8 bottom right), that an
     * origin relative to the shape centre falls in: negative x is the left column, positive x the
     * right one, negative y the top row and positive y the bottom one.
     */
    private static int gridCellIndex(final double x, final double y) {
        // Zero counts as the middle, so an exactly centred coordinate lands in column or row 1;
        // for example (-0.5, 0.3) gives row 2, column 0, cell 6.
        final int column = x < 0.0 ? 0 : x > 0.0 ? 2 : 1;
        final int row = y < 0.0 ? 0 : y > 0.0 ? 2 : 1;
        return row * 3 + column;
    }

    /**
     * Builds the shape's shadow as either a full ShadowEffect or a PresetShadowEffect, and returns
     * null for placeholder shapes. The offsets in keys 517 and 518 give the direction through
     * atan2 and the distance as the absolute x offset over the cosine of that angle: offsets 3 and
     * 4 give about 0.927 radians and a distance of 5. Whichever kind is built, the raw values are
     * then handed to applyRotatedInset with the effect target.
     */
    private LayoutKey buildShadowEffect(final ChartPart effect) {
        final boolean topLeft = !this.shape.isPlaceholder();
        if (!topLeft) {
            return null;
        }
        final int propks = (Integer) this.shape.getPropertyValue(517);
        final double asDoubleXY = ((Integer) this.shape.getPropertyValue(518)).intValue();
        final double offsetX = propks;
        final double asDoubleX = Math.atan2(asDoubleXY, offsetX);
        final ClockTime angle = ClockTime.ofMinutes(app.core.MathUtil.toDegrees(app.core.MathUtil.normalizeAngle(asDoubleX)));
        final double asDoubleY = Math.abs(offsetX / Math.cos(asDoubleX));
        final app.core.Color2 border_WIDTH = app.core.Color2.fromArgb(this.shape.getFillColor());
        // Alpha as a fraction from key 516; the ShadowEffect path inverts it in legacy mode, while
        // the preset path never does.
        final double adjacentShadow_VISIBLE = ((Integer) this.shape.getPropertyValue(516)).intValue() / 65536.0;
        final double border_LINE_STYLE = ((Integer) this.shape.getPropertyValue(521)).intValue() / 65536.0;
        final double border_TOP_WIDTH = ((Integer) this.shape.getPropertyValue(524)).intValue() / 65536.0;
        final double border_RIGHT_WIDTH = ((Integer) this.shape.getPropertyValue(522)).intValue() / 65536.0;
        // The skew angles are the arctangents of the raw ratios in keys 522 and 523.
        final double border_RIGHT_LINE_STYLE = Math.atan(border_RIGHT_WIDTH);
        final double border_BOTTOM_WIDTH = ((Integer) this.shape.getPropertyValue(523)).intValue() / 65536.0;
        final double opaque = Math.atan(border_BOTTOM_WIDTH);
        final double spreadX = ((Integer) this.shape.getPropertyValue(528)).intValue() / 65536.0;
        final double spreadY = ((Integer) this.shape.getPropertyValue(529)).intValue() / 65536.0;
        final int vSpreadPos = (Integer) this.shape.getPropertyValue(525);
        final int hSpreadPos = (Integer) this.shape.getPropertyValue(526);
        // The alignment cell comes only from the signs of the values in keys 528 and 529.
        final int gridCellIndex = gridCellIndex(spreadX, spreadY);
        final int shapeType = (Integer) this.shape.getPropertyValue(512);
        final boolean vAndHSpreadPos = shapeType == 1;
        final boolean autoGrowTop = shapeType == 5 && this.shape.getPropertyTable().containsKey(268);
        // The preset route is open to type 1, to type 5 when key 268 is present, and to type 2
        // with spread positions 0 and -16 and an alignment in bottom-row corner cell 6 or 8.
        final boolean topLeftAndBR = shapeType == 2 && vSpreadPos == 0 && hSpreadPos == -16 && (gridCellIndex == 6 || gridCellIndex == 8);
        LayoutKey result;
        // Legacy mode always takes this ShadowEffect branch, even for shapes that match a preset.
        if (!vAndHSpreadPos && !autoGrowTop && !topLeftAndBR || this.legacyMode) {
            final ShadowEffect shadow = new ShadowEffect();
            shadow.setDirection(angle);
            shadow.setBlurRadius(app.core.DecimalMath.rint(asDoubleY));
            // shadowScaleXToX and shadowScaleYToY (521, 524) are the horizontal and vertical scale.
            shadow.setScaleX(border_LINE_STYLE);
            shadow.setScaleY(border_TOP_WIDTH);
            shadow.setSkewX(ClockTime.ofMinutes(app.core.MathUtil.normalizeAngle(border_RIGHT_LINE_STYLE)));
            shadow.setSkewY(ClockTime.ofMinutes(app.core.MathUtil.normalizeAngle(opaque)));
            shadow.setAlignment(gridCellIndex);
            shadow.setRotateWithShape(false);
            Color3 color = Color3.fromMatrix(this.legacyMode ? (1.0 - adjacentShadow_VISIBLE) : adjacentShadow_VISIBLE, border_WIDTH.getRed(), border_WIDTH.getGreen(), border_WIDTH.getBlue());
            shadow.setColor(color);
            result = shadow;
        } else {
            final PresetShadowEffect preset = new PresetShadowEffect();
            // Preset 4 stays for type 1. Type 5 picks 8 for a positive angle and 9 otherwise. Type
            // 2 picks between two presets per corner by the sign of the vertical scale, so cell 6
            // with a scale of 0.5 gives 2 and with -0.5 gives 6.
            int presetType = 4;
            if (shapeType == 5) {
                presetType = asDoubleX > 0.0 ? 8 : 9;
            } else if (shapeType == 2) {
                if (gridCellIndex == 6) {
                    presetType = border_TOP_WIDTH > 0.0 ? 2 : 6;
                } else if (gridCellIndex == 8) {
                    presetType = border_TOP_WIDTH > 0.0 ? 3 : 7;
                }
            }
            preset.setPreset(presetType);
            preset.setDirection(angle);
            preset.setDistance(app.core.DecimalMath.rint(asDoubleY));
            preset.setColor(Color3.fromMatrix(adjacentShadow_VISIBLE, border_WIDTH.getRed(), border_WIDTH.getGreen(), border_WIDTH.getBlue()));
            result = preset;
        }
        ShapeConverter.applyRotatedInset(effect, shapeType, spreadX, spreadY, border_LINE_STYLE, border_BOTTOM_WIDTH, border_RIGHT_WIDTH, border_TOP_WIDTH, asDoubleY, angle);
        return result;
    }

    /**
     * The paragraph alignment (0 left, 1 centre, 2 right, 3 justified, 4 distributed) of a WordArt
     * text alignment (gtextAlign: 0 stretch, 1 centre, 2 left, 3 right, 4 letter justify, 5 word
     * justify).
     */
    private static int alignmentOf(final int textAlign) {
        switch (textAlign) {
            case 0:
            case 4:
                return 4;
            case 2:
                return 0;
            case 3:
                return 2;
            case 5:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The DrawingML fill of the shape's VML fill, built from its fill type (property 384) the way
     * ShapePropertyFactory builds shape fills.
     */
    private LayoutBox3 convertFill() {
        return ShapePropertyFactory.createPropertyByType(this, (Integer) ShapePropertyFactory.fetchValue(this, false), false);
    }

    /**
     * Writes the WordArt text into the target as paragraphs, one per line of the text in key 192,
     * each holding a single run. The paragraph, end-of-paragraph run and run properties are built
     * once before the loop. Splitting with a limit of -1 keeps trailing empty lines, so "A\nB\n"
     * yields three paragraphs, the last with an empty run.
     */
    private void addWordArtText(final ChartPart target) {
        // Paragraph keys: 1160/1170 space before/after, 1165/1175 their auto flags, 1020 the
        // alignment.
        final DocumentProperties paragraphProperties = new DocumentProperties();
        int i = 0;
        paragraphProperties.setValue2(1170, 0);
        paragraphProperties.setValue2(1175, 0);
        paragraphProperties.setValue2(1160, 0);
        paragraphProperties.setValue2(1165, 0);
        paragraphProperties.setValue2(1020, alignmentOf((Integer) this.shape.getPropertyValue(194)));
        final RunSource endRunProperties = new RunSource();
        // The outline is built once and used for both the end-of-paragraph run and the text runs;
        // a shape with an outline gets no 825 value from ShapeBuilder7.
        final LineOutline line = this.buildLine();
        if (line != null) {
            endRunProperties.setValue2(840, line);
        }
        final RunSource runProperties = new RunSource();
        if (this.shape.getPropertyTable().containsKey(197)) {
            runProperties.setFontName((String) this.shape.getPropertyValue(197));
        }
        // The size from key 195 is divided by 65536 and rounded by roundSize; a watermark object,
        // matched by name regardless of case, whose size comes out at 2 or less is shown at 72
        // instead.
        int fontSize = app.core.CoordinateCodec.roundSize(((Integer) this.shape.getPropertyValue(195)).intValue() / 65536.0);
        if (fontSize <= 2 && app.core.StringUtils3.equalsIgnoreCase(this.shape.getName(), "PowerPlusWaterMarkObject")) {
            fontSize = 72;
        }
        // Keys 190 and 350 (w:sz, w:szCs) hold half-points.
        runProperties.setValue2(190, fontSize * 2);
        runProperties.setValue2(350, fontSize * 2);
        if ((Boolean) this.shape.getPropertyValue(574)) {
            runProperties.setValue2(815, this.buildShadowEffect(target));
        }
        if ((Boolean) this.shape.getPropertyValue(508) && line == null) {
            runProperties.setValue2(825, ShapeBuilder7.buildShape(this, target));
        }
        final LayoutBox3 fill = this.convertFill();
        // A fill of type 3 is left out of the run properties.
        if (fill != null && fill.getType() != 3) {
            runProperties.setValue2(830, fill);
        }
        if ((Boolean) this.shape.getPropertyValue(252)) {
            // A single underline (w:u, key 140).
            runProperties.setValue2(140, 1);
        }
        if ((Boolean) this.shape.getPropertyValue(255)) {
            runProperties.setValue2(80, BoolExpr.TRUE);
        }
        if ((Boolean) this.shape.getPropertyValue(250)) {
            runProperties.setValue2(60, BoolExpr.TRUE);
        }
        if ((Boolean) this.shape.getPropertyValue(251)) {
            runProperties.setValue2(70, BoolExpr.TRUE);
        }
        if (line != null) {
            runProperties.setValue2(840, line);
        }
        // One paragraph per text line
        final String[] lines = ((String) this.shape.getPropertyValue(192)).split("\n", -1);
        for (; i < lines.length; i++) {
            // Each paragraph and run gets its own copy of the shared properties.
            final StyledBox paragraph = new StyledBox(this.shape.getOwnerDocument(),
                    (DocumentProperties) paragraphProperties.deepClone(), (RunSource) endRunProperties.deepClone());
            final TextRun2 run = new TextRun2(this.shape.getOwnerDocument(), lines[i], (RunSource) runProperties.deepClone());
            paragraph.appendChild(run);
            target.appendChild(paragraph);
        }
    }

    /**
     * A dash style takes precedence over a compound style of 1, which in turn takes precedence
     * over a positive dash count. toLineFormat later turns 1 into dash value 6 and 2 into 1, and
     * gives style 3 no dash.
     */
    private int getLineStyle() {
        if (this.shape.hasDashStyle()) {
            return 2;
        }
        if (this.shape.getCompoundStyle() == 1) {
            return 3;
        }
        if (this.shape.getDashCount() > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Converts the stored line width by subtracting a fixed 27000. Widths above toEmu(9600) give
     * toEmu(36) minus 27000, widths above toEmu(288) are capped at toEmu(288) without the
     * subtraction, and widths under 27000 give 0. For example 40000, if under both caps, gives
     * 13000, while 20000 gives 0.
     */
    private double getLineWidth() {
        final int limit = app.core.CoordinateCodec.toEmu(9600);
        final int width = this.shape.getLineWidthUnits();
        if (width > limit) {
            return app.core.CoordinateCodec.toEmu(36) - 27000;
        }
        if (width > app.core.CoordinateCodec.toEmu(288)) {
            return app.core.CoordinateCodec.toEmu(288);
        }
        if (width < 27000) {
            return 0.0;
        }
        return width - 27000;
    }

    /**
     * Picks one of three rig tables by the exact harshness value and returns 0 for any other
     * harshness; buildScene passes the matched table key here, and only after isStandardLightRig
     * has accepted the harshness.
     */
    private int getLightRig(final int direction) {
        final int harshness = this.shape.getLightHarshness();
        if (harshness == 4000) {
            return harshRig(direction);
        }
        if (harshness == 10000) {
            return normalRig(direction);
        }
        if (harshness == 20000) {
            return softRig(direction);
        }
        return 0;
    }

    /**
     * Maps shape types to warp preset numbers for buildBodyProperties. Several types share a
     * result: 27, 30 and 175 all give 41, and 24 and 136 both give 2. Any unlisted type gives 0.
     */
    private static int getWarpPreset(final int shapeType) {
        switch (shapeType) {
            case 24:
                return 2;
            case 25:
                return 3;
            case 26:
                return 4;
            case 27:
            case 30:
                return 41;
            case 28:
                return 22;
            case 29:
                return 14;
            case 31:
                return 10;
            case 136:
                return 2;
            case 137:
                return 3;
            case 138:
                return 4;
            case 139:
                return 5;
            case 140:
                return 6;
            case 141:
                return 7;
            case 142:
                return 8;
            case 143:
                return 9;
            case 144:
                return 10;
            case 145:
                return 11;
            case 146:
                return 12;
            case 147:
                return 13;
            case 148:
                return 14;
            case 149:
                return 15;
            case 150:
                return 16;
            case 151:
                return 17;
            case 152:
                return 18;
            case 153:
                return 19;
            case 154:
                return 40;
            case 155:
                return 21;
            case 156:
                return 22;
            case 157:
                return 23;
            case 158:
                return 24;
            case 159:
                return 25;
            case 160:
                return 26;
            case 161:
                return 27;
            case 162:
                return 28;
            case 163:
                return 29;
            case 164:
                return 30;
            case 165:
                return 31;
            case 166:
                return 32;
            case 167:
                return 33;
            case 168:
                return 34;
            case 169:
                return 35;
            case 170:
                return 36;
            case 171:
                return 37;
            case 172:
                return 38;
            case 173:
                return 39;
            case 174:
                return 20;
            case 175:
                return 41;
            default:
                return 0;
        }
    }

    /**
     * Returns the direction stored for a table key, or 4 when the key is absent, the same fallback
     * buildScene uses when no light rig applies.
     */
    private static int getLightDirection(final int key) {
        if (!gradientTable.containsKey(key)) {
            return 4;
        }
        return gradientTable.get(key).getDirection();
    }

    /**
     * Keys 0 and 8, keys 1, 3, 5 and 7, and keys 2 and 6 each share a result; key 4 gives 8, and
     * anything outside 0 to 8 gives 0.
     */
    private static int harshRig(final int direction) {
        switch (direction) {
            case 0:
            case 8:
                return 9;
            case 1:
            case 3:
            case 5:
            case 7:
                return 10;
            case 2:
            case 6:
                return 11;
            case 4:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Unlike the other two rig tables this one has no case for key 4, so the centred light
     * position gives 0.
     */
    private static int softRig(final int direction) {
        switch (direction) {
            case 0:
            case 8:
                return 1;
            case 1:
            case 3:
            case 5:
            case 7:
                return 2;
            case 2:
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Uses the same key grouping as harshRig with results 5, 6 and 7, and gives 4 for key 4.
     */
    private static int normalRig(final int direction) {
        switch (direction) {
            case 0:
            case 8:
                return 5;
            case 1:
            case 3:
            case 5:
            case 7:
                return 6;
            case 2:
            case 6:
                return 7;
            case 4:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Kinds 18 and 17 are gathered together; an empty list, a single top-level shape or top-level
     * shapes that all keep their aspect ratio give true.
     */
    private static boolean usesImageSize(final DocumentNode2 sheet) {
        final ArrayList<Node2> list = sheet.getChildNodes(18, true).toList();
        list.addAll(sheet.getChildNodes(17, true).toList());
        int count = 0;
        boolean mixed = false;
        for (Node2 item : list) {
            final ShapeBase candidate = app.core.Casts.castTo(item, ShapeBase.class);
            if (candidate.isTopLevel()) {
                mixed = mixed || !candidate.isAspectRatioLocked();
                count++;
            }
        }
        // Nested shapes are not counted: two top-level shapes where one has an unlocked aspect
        // ratio give false, while a single unlocked one gives true.
        return count <= 1 || !mixed;
    }

    private void setPictureFlag(final boolean value) {
        // The owning document drops its layout after the flag changes.
        this.shape.setProperty(958, value);
        if (this.shape.getOwnerDocument() instanceof Document) {
            ((Document) this.shape.getOwnerDocument()).clearLayoutState();
        }
    }

    /**
     * Overrides the upright flag from an embedded zip package, held as bytes in key 781, when its
     * drs/e2oDoc.xml entry contains a shape element at the expected path; missing bytes, entry or
     * path leave the flag alone. Once the shape is found, upright becomes true only for "1",
     * "true" or "on". A missing bodyPr, or a missing attribute (for which DOM getAttribute gives
     * an empty string), therefore sets it to false.
     */
    private void applyEmbeddedUpright(final DocumentProperties2 body) throws java.io.IOException {
        final byte[] data = (byte[]) this.shape.getPropertyTable().get(781);
        if (data != null) {
            final byte[] entry = readPackageEntry(data, "drs/e2oDoc.xml");
            if (entry != null) {
                // The path must keep this order, each step descending one element deeper before
                // the shape is read.
                org.w3c.dom.Element element = parseXml(entry);
                for (final String name : new String[] {"e2oholder", "graphic", "graphicData", "wsp"}) {
                    element = element == null ? null : firstChild(element, name);
                }
                if (element != null) {
                    final org.w3c.dom.Element bodyPr = firstChild(element, "bodyPr");
                    final String upright = bodyPr != null ? bodyPr.getAttribute("upright") : "";
                    body.setUpright("1".equals(upright) || "true".equals(upright) || "on".equals(upright));
                }
            }
        }
    }

    /**
     * The bytes of one entry of a zip package (the name without a leading slash), or null when the
     * package has no such entry.
     */
    private static byte[] readPackageEntry(final byte[] data, final String name) throws java.io.IOException {
        // Entries are scanned in order and compared by name without regard to case, and the first
        // match wins; its bytes are read until the stream reports no more data for that entry. The
        // try-with-resources closes the stream on every exit, including the early return.
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(data))) {
            java.util.zip.ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (name.equalsIgnoreCase(entry.getName())) {
                    final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    final byte[] buffer = new byte[8192];
                    int count;
                    while ((count = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    return out.toByteArray();
                }
            }
        }
        return null;
    }

    /** The root element of a namespace-aware parse; an unreadable part throws an IOException. */
    private static org.w3c.dom.Element parseXml(final byte[] xml) throws java.io.IOException {
        try {
            final javax.xml.parsers.DocumentBuilderFactory factory = app.core.XmlUtil.newSecureParser();
            // Namespace awareness is needed because firstChild matches by local name, which a
            // parser without it leaves unset.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml)).getDocumentElement();
        } catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
            throw new java.io.IOException(e);
        }
    }

    /** The first child element with the local name, or null; the root itself counts as its own match. */
    private static org.w3c.dom.Element firstChild(final org.w3c.dom.Element parent, final String localName) {
        // This check lets the first step of a descent path name the document element itself, as
        // the e2oholder step does when that element is the root.
        if (parent.getParentNode() instanceof org.w3c.dom.Document && localName.equals(parent.getLocalName())) {
            return parent;
        }
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof org.w3c.dom.Element && localName.equals(node.getLocalName())) {
                return (org.w3c.dom.Element) node;
            }
        }
        return null;
    }

    /**
     * Builds a picture shape (type 75) from rendered image bytes. The picture properties are built
     * from the source before the new shape exists, and the property table and run properties are
     * deep-cloned. Negative margins are raised to 0 while zero and positive ones are kept, which
     * is looser than clampPadding. fitPictureSize must run after the bytes are set because it
     * reads the image size from them.
     */
    private ShapeBase convertAsPicture(final byte[] image) {
        this.shape.invalidate();
        final CachedSupportChecker properties = this.buildPictureProperties();
        final ChartPart result = new ChartPart(this.shape.getOwnerDocument(), (byte) 0);
        result.setPropertyTable((FontFaceParser) this.shape.getPropertyTable().deepClone());
        result.setRunProperties((RunSource) this.shape.getRunProperties().deepClone());
        result.setShapeType(75);
        if (result.getMarginLeft() < 0.0) {
            result.setMarginLeft(0.0);
        }
        if (result.getMarginBottom() < 0.0) {
            result.setMarginBottom(0.0);
        }
        if (result.getMarginTop() < 0.0) {
            result.setMarginTop(0.0);
        }
        if (result.getMarginRight() < 0.0) {
            result.setMarginRight(0.0);
        }
        result.setContainer(properties);
        result.getImageData().setPictureBytes(image);
        fitPictureSize(this.shape, result);
        return result;
    }

    /**
     * Only constructs the view with both background and keep-visible flags false; convertShape is
     * not called here.
     */
    static ShapeView create(final ChartPart shape, final SheetCalcState context) {
        return new ShapeConverter5(shape, false, false, context);
    }

    static ShapeView create(final ChartPart shape, final boolean hasBackground, final boolean keepVisible, final SheetCalcState context) {
        return new ShapeConverter5(shape, hasBackground, keepVisible, context);
    }

    /**
     * A missing flag counts as unset, and each change goes through setPictureFlag, so the owning
     * Document's layout is cleared both before and after rendering.
     */
    private byte[] renderImage() {
        final Object flag = this.shape.getPropertyObject(958);
        final boolean flagSet = flag != null && (Boolean) flag;
        // The flag is cleared while rendering and restored afterwards
        if (flagSet) {
            this.setPictureFlag(false);
        }
        final byte[] image = ShapeConverter4.serializeTree(this.shape.createWrapper(), this.context);
        if (flagSet) {
            this.setPictureFlag(true);
        }
        return image;
    }

    /**
     * The bodyPr anchor (0 top, 1 centre, 2 bottom) of a VML text anchor (anchorText: 0 top, 1
     * middle, 2 bottom, 3 to 5 the same centred, 6 to 9 the baseline variants of top and bottom).
     */
    private static int anchorOf(final int anchorText) {
        switch (anchorText) {
            case 1:
            case 4:
                return 1;
            case 2:
            case 5:
            case 7:
            case 9:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * The bodyPr vert (0 horz, 1 vert, 2 vert270, 4 eaVert) of a VML text flow (txflTextFlow: 0
     * horizontal, 1 top to bottom rotated, 2 bottom to top, 3 top to bottom upright, 4 horizontal
     * East Asian, 5 vertical).
     */
    private static int verticalTypeOf(final int textFlow) {
        switch (textFlow) {
            case 1:
            case 5:
                return 1;
            case 2:
                return 2;
            case 3:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Builds the text body properties from the shape's text keys: the anchor and text flow through
     * anchorOf and verticalTypeOf, and the wrap and four insets copied as stored. The upright
     * value is settled in three steps that must stay in this order. Key 189 comes first (true when
     * absent), then the embedded package, which a read failure skips, and finally WordArt, which
     * forces false whatever came before.
     */
    private TextBody buildBodyProperties() {
        final TextBody textBody = new TextBody();
        final DocumentProperties2 body = textBody.getContent().getBodyProperties();
        body.setRotation(new ClockTime(0.0));
        body.setAnchor(anchorOf((Integer) this.shape.getPropertyValue(136)));
        body.setWrap((Integer) this.shape.getPropertyValue(133));
        body.setLeftInset((Integer) this.shape.getPropertyValue(129));
        body.setTopInset((Integer) this.shape.getPropertyValue(130));
        body.setRightInset((Integer) this.shape.getPropertyValue(131));
        body.setBottomInset((Integer) this.shape.getPropertyValue(132));
        body.setVerticalType(verticalTypeOf((Integer) this.shape.getPropertyValue(135)));
        body.setRotateWithShape(false);
        final Object upright = this.shape.getPropertyObject(189);
        body.setUpright(upright == null || (Boolean) upright);
        try {
            this.applyEmbeddedUpright(body);
        } catch (java.io.IOException e) {
            // An unreadable embedded package keeps the upright value set above
        }
        body.setTabs(((Boolean) this.shape.getPropertyValue(190)).booleanValue() ? new Spacing2() : new DefaultContainer());
        if (this.shape.isWordArt()) {
            body.setUpright(false);
            body.setFromWordArt(true);
            body.setTabs(new Spacing2());
            body.setColumnCount(1);
            final int shapeType = this.shape.getShapeCode();
            // Types 31 and 144 to 147 also get height normalisation.
            if (shapeType == 31 || shapeType == 144 || shapeType == 145 || shapeType == 146 || shapeType == 147) {
                body.setNormalizeHeight(true);
            }
            final ModelCode warp = new ModelCode();
            warp.setPreset(getWarpPreset(this.shape.getShapeCode()));
            body.setBorders(warp);
            // Adjustments are copied into the warp's style only after its preset is set.
            ShapeConverter.copyAdjustments(this.shape, warp.getStyle());
            final StyleSnapshot scene = this.buildScene();
            if (scene != null) {
                body.setShading(scene);
            }
            final LineOutline line = this.buildLine();
            if (line != null) {
                body.setOutline(line);
            }
        }
        return textBody;
    }

    /**
     * Compares the shape's light position, scaled the same way as the table, with every table
     * position and keeps the key of the matching one; for example a light at (50000, 50000) gives
     * key 8. Key 9 is not in the table, so it signals that no standard position matched.
     */
    private int getLightDirectionKey() {
        final double x = this.shape.getLightX() / 65536.0;
        final double y = this.shape.getLightY() / 65536.0;
        final app.core.Vector3 light = new app.core.Vector3(x, y, 0.152587890625);
        int key = 9;
        for (Map.Entry<Integer, LightRigEntry> entry : gradientTable.entrySet()) {
            if (app.core.MathUtil.isZero(entry.getValue().getPosition().subtract(light).getLength())) {
                key = entry.getKey().intValue();
            }
        }
        return key;
    }

    /**
     * Accepts only a harshness of 4000, 10000 or 20000 together with one of three fill intensities
     * and one of three key intensities; any mix of those values passes, not just particular
     * triples.
     */
    private boolean isStandardLightRig() {
        final int harshness = this.shape.getLightHarshness();
        final int keyIntensity = this.shape.getKeyLightIntensity();
        final int fillIntensity = this.shape.getFillLightIntensity();
        if (harshness != 4000 && harshness != 10000 && harshness != 20000) {
            return false;
        }
        if (fillIntensity != 52000 && fillIntensity != 44000 && fillIntensity != 38000) {
            return false;
        }
        return keyIntensity == 14000 || keyIntensity == 24000 || keyIntensity == 38000;
    }

    /**
     * Builds a 3D scene only for a non-placeholder shape with 3D enabled, and returns null
     * otherwise. The camera rotation is added only when key 705 or 704 exists and at least one of
     * the two converted angles is non-zero. The light rig uses the table only when the rig is
     * standard and the light position matched; otherwise it gets rig 0 with direction 4.
     */
    private StyleSnapshot buildScene() {
        if (!this.shape.isPlaceholder() && this.shape.has3d()) {
            final StyleSnapshot scene = new StyleSnapshot(false);
            final GraphicsState2 camera = new GraphicsState2();
            scene.setBoxModel(camera);
            camera.setFlags(this.getWrapType());
            if (this.shape.getPropertyTable().containsKey(705) || this.shape.getPropertyTable().containsKey(704)) {
                // Only the x rotation is passed as flipped, so only latitude is mirrored when
                // positive.
                final double latitude = angleFromUnits(this.shape.getRotationX(), true);
                final double longitude = angleFromUnits(this.shape.getRotationY(), false);
                if (!app.core.MathUtil.isZero(latitude) || !app.core.MathUtil.isZero(longitude)) {
                    final CellBorders2 rotation = new CellBorders2();
                    rotation.setTop(new ClockTime(latitude));
                    rotation.setBottom(new ClockTime(longitude));
                    rotation.setInsideVertical(new ClockTime(0.0));
                    camera.setPaint(rotation);
                }
            }
            final int directionKey = this.getLightDirectionKey();
            final TextRange lightRig = new TextRange();
            int direction;
            if (this.isStandardLightRig() && directionKey != 9) {
                lightRig.setEndPos(this.getLightRig(directionKey));
                direction = getLightDirection(directionKey);
            } else {
                lightRig.setEndPos(0);
                direction = 4;
            }
            lightRig.setStartPos(direction);
            scene.setFontModel(lightRig);
            return scene;
        }
        return null;
    }

    /**
     * Returns null when key 700 is false. The colour comes from the packed line colour bits split
     * by android.graphics.Color, with alpha scaled to 0..1, so an alpha of 255 gives 1.0. The
     * foreground is the line's back colour unless that equals Color2.NONE; in that case both
     * foreground and background take the line colour.
     */
    private LineOutline buildLine() {
        if (!(Boolean) this.shape.getPropertyValue(700)) {
            return null;
        }
        final LineOutline line = new LineOutline(false);
        final int colorBits = this.shape.getLineColorBits();
        final Color3 color = Color3.fromMatrix((android.graphics.Color.alpha(colorBits) & 0xff) / 255.0, android.graphics.Color.red(colorBits) & 0xff, android.graphics.Color.green(colorBits) & 0xff,
                android.graphics.Color.blue(colorBits) & 0xff);
        if (app.core.Color2.equalsColor(this.shape.getLineBackColor(), app.core.Color2.NONE)) {
            line.setForeground(color);
        } else {
            line.setForeground(Color3.fromColor(this.shape.getLineBackColor()));
        }
        line.setBackground(color);
        line.setStyle(this.getLineStyle());
        line.setWidth(this.getLineWidth());
        return line;
    }

    /**
     * Assembles the container used both for type 75 shapes with a picture fill and for rendered
     * pictures. The geometry keeps the source's basic outline through presetOf, so a rendered type
     * 3 source becomes an ellipse picture.
     */
    private CachedSupportChecker buildPictureProperties() {
        final CachedSupportChecker properties = new CachedSupportChecker();
        properties.setFillFormat(GeometryParser.createPresetGeometry(presetOf(this.shape.getShapeCode())));
        // The non-visual properties (nvPicPr): cNvPr is the holder's owner, cNvPicPr with its locks
        // the holder's style.
        final ItemBase nonVisual = new FixedTagElement();
        final String name = getDisplayName(this.shape);
        final TextStyle3 drawingProps = new TextStyle3(this.shape.getShapeId(), name);
        drawingProps.setValue((String) this.shape.getPropertyValue(4103));
        nonVisual.setOwner(drawingProps);
        final StyledNode2 locks = new PictureProps();
        applyLocks(this.shape, locks.getProperties());
        nonVisual.setStyle(locks);
        properties.setShapeInfo(nonVisual);
        // The picture fill (blipFill) of fill type 3; a chart shape gets an empty one.
        final LayoutBox3 blipFill = ShapePropertyFactory.createPropertyByType(this, 3, true);
        // A fill of any other kind, null included, is replaced by an empty PictureChart, so
        // getAttributes below always has a picture fill to work on.
        properties.setAttributes(blipFill instanceof PictureChart ? (PictureChart) blipFill : new PictureChart());
        // Blips of uncompressed shapes get this extension (useLocalDpi), disabled, creating the
        // extension list first if needed.
        if (!this.shape.isCompressed()) {
            final Style blip = properties.getAttributes().getSeriesData();
            if (!blip.hasItems()) {
                blip.setItems(new app.core.ChildList<>());
            }
            final DocumentPart extension = new DocumentPart("{28A0092B-C50C-407E-A947-70E740481C1C}", null);
            extension.setVisible(false);
            blip.getItems().set(extension.getName(), extension);
        }
        return properties;
    }

    /**
     * Builds the word-processing shape container. Connectors other than types 120 and 177, and
     * every type 20 line, get the connector-style non-visual pair and an empty text body. All
     * other shapes get shape-style locks with the text-box flag and a body from
     * buildBodyProperties. A non-empty link target in key 898 adds a hyperlink whose caption and
     * action come from keys 909 and 4120.
     */
    private DmlShape buildShapeProperties() {
        // Object type 8: a word-processing shape (wps:wsp).
        final DmlShape properties = new DmlShape(8);
        final int shapeType = this.shape.getShapeCode();
        properties.setCustomGeometry(ShapeConverter.convert(this.shape));
        final boolean connector = this.shape.isConnectorShape();
        boolean withTextBody = false;
        ItemBase nonVisual;
        StyledNode2 locks;
        if (connector && shapeType != 120 && shapeType != 177 || shapeType == 20) {
            nonVisual = new RootLevelItem();
            locks = new DualRefNode();
        } else {
            nonVisual = new SolidFillProperty();
            final FlaggedElement shapeLocks = new FlaggedElement();
            locks = shapeLocks;
            // txBox
            shapeLocks.setFlag(this.shape.getShapeCode() == 202 || this.shape.isWordArt());
            withTextBody = true;
        }
        applyLocks(this.shape, locks.getProperties());
        nonVisual.setStyle(locks);
        nonVisual.setOwner(new TextStyle3(this.shape.getShapeId(), this.shape.getName()));
        final String linkTarget = (String) this.shape.getPropertyValue(898);
        if (app.core.StringUtils3.isNotEmpty(linkTarget)) {
            final StyleSettings hyperlink = new StyleSettings();
            hyperlink.setTitle(linkTarget);
            hyperlink.setCaption((String) this.shape.getPropertyValue(909));
            hyperlink.setAction((String) this.shape.getPropertyValue(4120));
            nonVisual.getOwner().setStartCap(hyperlink);
        }
        properties.setShapeInfo(nonVisual);
        // Property 772 is the black-and-white mode (bwMode), the same codes as DrawingML's.
        properties.setAlpha((Integer) this.shape.getPropertyValue(772));
        final GraphicsState4 text = new GraphicsState4();
        text.setTextState((withTextBody ? this.buildBodyProperties() : new TextBody()).getContent());
        properties.setOwner(text);
        return properties;
    }

    /**
     * Starts from the stored flip mode and, for a type 20 line with exactly two points, toggles
     * bit 2 when the first point lies right of the second and bit 1 when it lies below it; both
     * toggles test the original bits. For example flip mode 0 with points (10, 0) and (0, 5) gives
     * 2, and flip mode 3 with both coordinates reversed gives 0. Other shapes get the flip mode
     * unchanged.
     */
    private int resolveFlipFlags() {
        final Point2[] points = (Point2[]) this.shape.getPropertyValue(325);
        if (this.shape.getShapeCode() == 20 && points != null && points.length == 2) {
            final boolean flippedVertically = (this.shape.getFlipMode() & 2) > 0;
            final boolean flippedHorizontally = (this.shape.getFlipMode() & 1) > 0;
            int flags = this.shape.getFlipMode();
            // A line drawn backwards toggles the matching flip bit
            if (points[0].getX().getValue() > points[1].getX().getValue()) {
                flags = flippedVertically ? flags & ~2 : flags | 2;
            }
            if (points[0].getY().getValue() > points[1].getY().getValue()) {
                return flippedHorizontally ? flags & ~1 : flags | 1;
            }
            return flags;
        }
        return this.shape.getFlipMode();
    }

    /**
     * Rebuilds a shape that is not rendered as a picture, as a new ChartPart of the same type, in
     * steps that build on each other. The cloned table is clamped and given a default 772 value of
     * 1 before the container is built. Children are deep-copied, then WordArt gets text paragraphs
     * while other shapes get a line and scene. Geometry, fill and shadow follow only for
     * non-WordArt, and adjustInsets runs last on the finished shape.
     */
    private ChartPart convertAsShape() {
        final ChartPart result = new ChartPart(this.shape.getOwnerDocument(), (byte) 0);
        final int shapeType = this.shape.getShapeCode();
        result.setPropertyTable((FontFaceParser) this.shape.getPropertyTable().deepClone());
        result.setRunProperties((RunSource) this.shape.getRunProperties().deepClone());
        result.setShapeType(shapeType);
        final FontFaceParser defaults = result.getPropertyTable();
        // With alt text, the description and the key 120 lock move onto the result, and key 780 is
        // removed from the cloned table.
        if (this.shape.hasAltText()) {
            result.setAlternateText((String) this.shape.getPropertyValue(4103));
            result.setLocked((Boolean) this.shape.getPropertyValue(120));
            result.getPropertyTable().delete(780);
        }
        clampPadding(defaults, result);
        if (!defaults.containsKey(772)) {
            defaults.setValue(772, 1);
        }
        String name = getDisplayName(this.shape);
        // A type 75 shape with a picture fill gets picture properties and skips the children, text
        // and line handling below.
        if (shapeType == 75 && this.shape.hasPictureFill()) {
            result.setContainer(this.buildPictureProperties());
        } else {
            result.setContainer(this.buildShapeProperties());
            result.getCanvasSnapshot().getShapeInfo().getOwner().setTitle(result.getName());
            // Children are copied unless the shape is type 100 with a picture fill.
            if (this.shape.hasChildNodes() && (shapeType != 100 || !this.shape.hasPictureFill())) {
                final Iterator iterator = this.shape.getChildren().iterator();
                while (iterator.hasNext()) {
                    result.appendChild(((Node2) iterator.next()).copy(true));
                }
            }
            if (this.shape.isWordArt()) {
                this.addWordArtText(result);
            } else {
                this.applyLineAndScene(result);
            }
            if (shapeType == 75) {
                final String description = (String) this.shape.getPropertyObject(391);
                if (app.core.StringUtils3.isNotEmpty(description)) {
                    result.getCanvasSnapshot().getShapeInfo().getOwner().setValue(description);
                }
                // A type 75 shape without a picture fill is named from type 1, as "Rectangle 12"
                // for shape id 12, replacing the name from getDisplayName.
                name = shapeTypeName(1) + " " + this.shape.getShapeId();
            }
        }
        // Top-level shapes carry the name on the shape itself; nested ones carry it in the
        // non-visual title, overwriting the title set from the result's name above.
        if (this.shape.isTopLevel()) {
            result.setName(name);
        } else {
            result.getCanvasSnapshot().getShapeInfo().getOwner().setTitle(name);
        }
        result.setRotation(getRotationDegrees(this.shape));
        result.setFlipMode(this.resolveFlipFlags());
        result.setWidthRaw(this.shape.getHeight());
        result.setHeightRaw(this.shape.getWidth());
        if (!this.shape.isWordArt()) {
            ShapeBuilder7.finishShape(ShapeBuilder7.buildShape(this, result), result, this);
            final AbstractShapeProperties visual = (AbstractShapeProperties) result.getCanvasSnapshot();
            visual.setSettings(this.convertFill());
            // The shadow goes into the format collection, created on first use; a null effect from
            // a placeholder adds nothing.
            if ((Boolean) this.shape.getPropertyValue(574)) {
                final LayoutKey effect = this.buildShadowEffect(result);
                if (effect != null) {
                    if (visual.getFormat() == null) {
                        visual.setFormat(new StyleCollection2());
                    }
                    visual.getFormat().addStyle(effect);
                }
            }
        }
        // With hasBackground the effect list is replaced by a fresh list holding only the
        // background extension built from the stored XML.
        if (this.hasBackground) {
            final app.core.ChildList<DocumentPart> extensions = new app.core.ChildList<>();
            extensions.set("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}",
                    new DocumentPart("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}", backgroundXml.get("{A998136B-4AC2-44c3-8CCF-79AB77ABDD1D}")));
            ((AbstractShapeProperties) result.getCanvasSnapshot()).setEffectList(extensions);
        }
        if (this.shape.getAttributes().isHidden()) {
            result.getCanvasSnapshot().getShapeInfo().getOwner().setVisible(this.shape.getAttributes().isHidden());
        }
        ShapeConverter.adjustInsets(result);
        return result;
    }

    /**
     * Types -2 and 201, and type 1 with a picture fill, are rendered and returned as pictures;
     * every other shape is rebuilt by convertAsShape.
     */
    private ShapeBase convertShape() {
        final int shapeType = this.shape.getShapeCode();
        if (shapeType == -2 || shapeType == 201 || (shapeType == 1 && this.shape.hasPictureFill())) {
            return this.convertAsPicture(this.renderImage());
        }
        return this.convertAsShape();
    }

    /**
     * Uses the shape's own name when non-empty; otherwise it uses the type name plus the shape id,
     * as "Oval 7" for a type 3 shape with id 7, or "Group 4" for a group with id 4.
     */
    static String getDisplayName(final ShapeBase source) {
        final String name = source.getName();
        if (app.core.StringUtils3.isNotEmpty(name)) {
            return name;
        }
        // Type -1 is a group.
        if (source.getShapeCode() != -1) {
            return shapeTypeName(source.getShapeCode()) + " " + source.getShapeId();
        }
        return "Group " + source.getShapeId();
    }

    /**
     * Only a DmlShape container gets a line and scene, and type 75 never does; both values may be
     * null, as when key 700 is false or the shape has no 3D.
     */
    private void applyLineAndScene(final ShapeBase target) {
        if (app.core.Casts.castTo(target.getCanvasSnapshot(), DmlShape.class) != null && this.shape.getShapeCode() != 75) {
            ((DmlShape) target.getCanvasSnapshot()).setGeometryFormat(toLineFormat(this.buildLine()));
            ((DmlShape) target.getCanvasSnapshot()).setShadowFormat(this.buildScene());
        }
    }

    /**
     * Converts the stored rotation to degrees and mirrors a non-zero angle when exactly one of
     * flip bits 1 and 2 is set: 30 degrees with flags 1 or 2 gives 330, while flags 0 or 3 keep
     * 30. An angle close to zero is returned unchanged.
     */
    static double getRotationDegrees(final ShapeBase source) {
        double degrees = app.core.MathUtil.toDegrees(source.getRotation());
        final int flags = source.getFlipMode();
        if (!app.core.MathUtil.approxEquals(degrees, 0.0)) {
            final int flipBit = flags & 1;
            // A single flip reverses the rotation direction
            if (flipBit > 0 && (flags & 2) == 0 || (flags & 2) > 0 && flipBit == 0) {
                degrees = 360.0 - degrees;
            }
        }
        return degrees;
    }

    /**
     * Constructs a converter for one shape and runs convertShape straight away.
     */
    static ShapeBase convert(final ChartPart shape, final boolean hasBackground, final boolean keepVisible, final SheetCalcState context) {
        return new ShapeConverter5(shape, hasBackground, keepVisible, context).convertShape();
    }

    /**
     * Copies a lock only when its property is present, so absent keys leave whatever flag the
     * locks already hold.
     */
    private static void copyLockFlag(final ShapeBase source, final int key, final AttributeMap4 locks) {
        final Object value = source.getPropertyObject(key);
        if (value != null) {
            locks.setFlag(EnumMappings.brushName(key), (Boolean) value);
        }
    }

    /**
     * Sizes a rendered picture. A rotation of 90 or 270 degrees in key 4, rounded after dividing
     * by 65536, moves the box by half the extent difference and swaps the extents: extents 100 by
     * 60 shift left by 20 and top by -20. When usesImageSize holds, the image's scaled size
     * replaces the extents. A floating shape that is not a text box, with alignment 0 on an axis,
     * is then moved back by half the growth. Otherwise the manual layout is fitted by
     * applyTextInsets.
     */
    private static void fitPictureSize(final ShapeBase source, final ChartPart target) {
        double extentX = source.getHeight();
        double extentY = source.getWidth();
        final Object rotationValue = source.getPropertyTable().get(4);
        int rotation;
        if (rotationValue != null) {
            rotation = app.core.MathUtil.roundToInt(((Integer) rotationValue).intValue() / 65536.0);
        } else {
            rotation = 0;
        }
        if (rotation == 90 || rotation == 270) {
            final double left = target.getLeft();
            final double shift = (extentY - extentX) / 2.0;
            target.setLeft(left - shift);
            target.setTop(target.getTop() + shift);
            extentX = source.getWidth();
            extentY = source.getHeight();
        }
        final boolean imageSize = usesImageSize(source.getOwnerDocument());
        if (imageSize) {
            final app.core.PageBox info = app.core.ImageFormats.readImageInfo(target.getImageData().getBytesData());
            if (!source.isInline() && source.getShapeCode() != 202) {
                if (source.getHorizontalAlignment() == 0) {
                    target.setLeft(target.getLeft() - (info.getScaledWidth() - extentX) / 2.0);
                }
                if (source.getVerticalAlignment() == 0) {
                    target.setTop(target.getTop() - (info.getScaledHeight() - extentY) / 2.0);
                }
            }
            extentX = info.getScaledWidth();
            extentY = info.getScaledHeight();
        }
        target.setWidthRaw(extentX);
        target.setHeightRaw(extentY);
        if (!imageSize) {
            applyTextInsets(target);
        }
    }

    /**
     * Sets lock flags by shape kind. Type 75 pictures get flags 3 and 8 plus keys 123 and 125,
     * while connectors and lines get flag 9, or 8 for types 120 and 177. Other shapes outside
     * types 41 to 52, 85 to 88, 178 to 181 and groups (-1) get flag 8, plus 9 and 13 for WordArt
     * or key 125 otherwise. Every shape then copies the nine common keys when present.
     */
    static void applyLocks(final ShapeBase source, final AttributeMap4 locks) {
        final int shapeType = source.getShapeCode();
        if (shapeType == 75) {
            locks.setFlag(3, true);
            locks.setFlag(8, true);
            copyLockFlag(source, 123, locks);
            copyLockFlag(source, 125, locks);
        } else if (source.isConnectorShape() || shapeType == 20) {
            if (shapeType != 120 && shapeType != 177) {
                locks.setFlag(9, true);
            } else {
                locks.setFlag(8, true);
            }
        } else if (shapeType != 41 && shapeType != 42 && shapeType != 43 && shapeType != 44 && shapeType != 45 && shapeType != 46 && shapeType != 47 && shapeType != 48 && shapeType != 49
                && shapeType != 50 && shapeType != 51 && shapeType != 52 && shapeType != 178 && shapeType != 179 && shapeType != 180 && shapeType != 181 && shapeType != 85 && shapeType != 86
                && shapeType != 87 && shapeType != 88 && shapeType != -1) {
            locks.setFlag(8, true);
            if (source.isWordArt()) {
                locks.setFlag(9, true);
                locks.setFlag(13, true);
            } else {
                copyLockFlag(source, 125, locks);
            }
        }
        copyLockFlag(source, 126, locks);
        copyLockFlag(source, 828, locks);
        copyLockFlag(source, 124, locks);
        copyLockFlag(source, 119, locks);
        copyLockFlag(source, 120, locks);
        copyLockFlag(source, 127, locks);
        copyLockFlag(source, 118, locks);
        copyLockFlag(source, 121, locks);
        copyLockFlag(source, 122, locks);
    }

    /**
     * The English display name Word gives a shape of a VML shape type (spt), as in "Rectangle 3";
     * types without a name of their own are AutoShapes.
     */
    private static String shapeTypeName(final int shapeType) {
        // For example type 45 gives "Line Callout", type 150 "WordArt" and an unlisted type such
        // as 99 "AutoShape".
        if (shapeType >= 136 && shapeType <= 175) {
            return "WordArt";
        }
        if (shapeType >= 41 && shapeType <= 52) {
            return "Line Callout";
        }
        if (shapeType >= 109 && shapeType <= 128 || shapeType >= 176 && shapeType <= 182) {
            return "Flowchart";
        }
        switch (shapeType) {
            case 1:
                return "Rectangle";
            case 2:
                return "Rounded Rectangle";
            case 3:
                return "Oval";
            case 4:
                return "Diamond";
            case 5:
                return "Isosceles Triangle";
            case 6:
                return "Right Triangle";
            case 7:
                return "Parallelogram";
            case 8:
                return "Trapezoid";
            case 9:
                return "Hexagon";
            case 10:
                return "Octagon";
            case 11:
                return "Cross";
            case 12:
                return "5-Point Star";
            case 13:
                return "Right Arrow";
            case 16:
                return "Cube";
            case 19:
                return "Arc";
            case 20:
                return "Line";
            case 22:
                return "Can";
            case 23:
                return "Donut";
            case 32:
                return "Straight Arrow Connector";
            case 33:
            case 34:
            case 35:
            case 36:
                return "Elbow Connector";
            case 37:
            case 38:
            case 39:
            case 40:
                return "Curved Connector";
            case 74:
                return "Heart";
            case 75:
                return "Picture";
            case 96:
                return "Smiley Face";
            case 201:
                return "Control";
            case 202:
                return "Text Box";
            default:
                return "AutoShape";
        }
    }

    /**
     * The DrawingML preset geometry (prst) a picture of a VML shape type gets: the basic outlines
     * keep their form, anything else is a rectangle.
     */
    private static String presetOf(final int shapeType) {
        switch (shapeType) {
            case 2:
                return "roundRect";
            case 3:
                return "ellipse";
            case 4:
                return "diamond";
            case 5:
                return "triangle";
            case 6:
                return "rtTriangle";
            case 7:
                return "parallelogram";
            case 9:
                return "hexagon";
            case 10:
                return "octagon";
            default:
                return "rect";
        }
    }

    /**
     * The shape outline (a:ln) of a built line: its width in EMU, a solid fill of the line colour
     * and the dash (1 dashed, 2 a system dash); null stays null.
     */
    private static ChartProperties toLineFormat(final LineOutline outline) {
        if (outline == null) {
            return null;
        }
        final ChartProperties line = new ChartProperties();
        line.storeWidth(outline.getWidth());
        // A no-fill outline, or one without a foreground colour, gets an empty placeholder instead
        // of a fill.
        line.setGeometry(outline.isNoFill() || outline.getForeground() == null ? new NullPlaceholder() : new WrapperNode(outline.getForeground()));
        if (outline.getStyle() == 1 || outline.getStyle() == 2) {
            final ColorProperty dash = new ColorProperty();
            dash.setValue(outline.getStyle() == 1 ? 6 : 1);
            line.setFillStyle(dash);
        }
        return line;
    }

    public final boolean keepsVisible() {
        return this.keepVisible;
    }

    @Override
    public final ShapeBase getShape() {
        return this.shape;
    }

    /**
     * The WordArt flag captured at construction; isLegacy reports the same value.
     */
    public final boolean isLegacyMode() {
        return this.legacyMode;
    }

    public final boolean hasBackground() {
        return this.hasBackground;
    }

    @Override
    public final boolean isLegacy() {
        return this.isLegacyMode();
    }

    /**
     * A shape that keeps visible has its brush rewritten.
     */
    @Override
    public final boolean needsUpdate() {
        return this.keepsVisible();
    }

    /**
     * One entry of the light table: the light rig direction a VML light position maps to, and that
     * position (x and y scaled by 1/65536).
     */
    private static final class LightRigEntry {
        private final int direction;
        private final app.core.Vector3 position;

        LightRigEntry(final int direction, final app.core.Vector3 position) {
            this.direction = direction;
            this.position = position;
        }

        int getDirection() {
            return this.direction;
        }

        app.core.Vector3 getPosition() {
            return this.position;
        }
    }
}
