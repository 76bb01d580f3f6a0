/*
 * Converts sheet drawing contexts into ShapeLayout objects and passes them to a renderer.
 * layoutElement sets margins, crop bounds, position and size, dispatches on the context's type
 * code to the text, fill, border, list and control helpers, and recurses into group children in
 * z-order. buildImage, drawElement and measureBounds each create a fresh ShapeLayout and run
 * layoutElement on it, then render it to a DrawGroup, render it into a ByteStream, or measure it.
 * The map*Code methods translate one integer code set into another by table. The context flags
 * flagA and flagB move into the layout and are then reset on the context.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Stack;
import app.layout.ValueParser;
import app.layout.NumberingLevel;
import app.layout.RegexMatcher;
import app.font.cff.DrawGroup;

/**
 * Every member is static and the class keeps no fields, so all state lives in the SheetContext
 * passed in and the ShapeLayout being filled.
 */
class ScoreLayoutBuilder {
    /**
     * Copies the horizontal flip into the layout's reversed flag and the vertical flip into its
     * flipped flag. layoutElement calls this after the fill and line steps for every context that
     * passes its early checks.
     */
    private static void copyMargins(SheetContext sheetContext, ShapeLayout shapeLayout) {
        shapeLayout.setReversed(sheetContext.isFlipH());
        shapeLayout.setFlipped(sheetContext.isFlipV());
    }

    /**
     * Reports whether a run carries styling beyond font and color. That means bold or italic with
     * a nonzero alpha, any nonzero mode (upper or lower case in toStyle), or underline.
     * applyTextRuns uses a true result to stop treating a multi-run text as uniform.
     */
    private static boolean hasDecoration(TextRun textRun) {
        if ((textRun.isBold() || textRun.isItalic()) && textRun.getAlpha() != (double) 0) {
            return true;
        }
        if (textRun.getMode() != 0) {
            return true;
        }
        return textRun.isUnderlined() ? true : false;
    }

    // Sums the offsets of all enclosing containers up to the first chart node.
    private static float[] computeOffsets(SheetContext sheetContext) {
        // Walks upward from the given context, adding each level's relative offsets scaled by the
        // parent's size. The true offset is multiplied by the parent's height when the parent is
        // vertical, otherwise by its width, and the false offset by the other dimension. For
        // example, an offset pair of 0.5 and 0.25 under a non-vertical 200 by 80 parent adds 100
        // to x and 20 to y. The walk ends when a parent is a TextRunNode, or when a context has
        // neither a parent nor a chart.
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        SheetContext parent;
        for (SheetContext current = sheetContext; current.hasParent() || current.hasChart(); current = parent) {
            // A linked chart context whose parent is a Container steps to the chart model's shape
            // rather than to the container itself.
            if (current.hasChart() && current.isLinked() && current.getParent() instanceof Container) {
                parent = ((ChartModel) ((Container) current.getParent()).getContent()).getShape();
            } else {
                parent = (SheetContext) current.getParent();
            }
            float height;
            int extent;
            // For a vertical parent the two axes swap which parent dimension scales them.
            if (parent.isVertical()) {
                offsetX += (float) current.getOffset(true) * parent.getHeight();
                height = (float) current.getOffset(false);
                extent = parent.getWidth();
            } else {
                offsetX += (float) current.getOffset(true) * parent.getWidth();
                height = (float) current.getOffset(false);
                extent = parent.getHeight();
            }
            offsetY += height * extent;
            // The step into a TextRunNode parent is still added, but no context above it
            // contributes.
            if (parent instanceof TextRunNode) {
                break;
            }
        }
        // A negative y for a nested context of type 32 is moved by half the gap between its extent
        // within the parent and its own height. With an extent product of 100 and a height of 60,
        // y rises by 20.
        if (offsetY < 0.0f && sheetContext.hasParent() && sheetContext.getType() == 32) {
            SheetContext parentContext = (SheetContext) sheetContext.getParent();
            offsetY += ((float) (sheetContext.getExtent(false) * parentContext.getHeight()) - sheetContext.getHeight()) / 2.0f;
        }
        return new float[]{offsetX, offsetY};
    }

    /**
     * Maps a context type code to a layout shape code. Codes 0 to 3, 5 to 8, 11, 12, 14, 16 to 20,
     * 24, 25 and 29 map to themselves, and 36 maps to 26. Every other code, 4 included, falls to
     * 30.
     */
    static int mapShapeCode(int typeCode) {
        if (typeCode != 0) {
            if (typeCode != 1) {
                if (typeCode != 2) {
                    if (typeCode != 3) {
                        if (typeCode != 5) {
                            if (typeCode != 6) {
                                if (typeCode != 7) {
                                    if (typeCode != 8) {
                                        if (typeCode != 11) {
                                            if (typeCode != 12) {
                                                if (typeCode != 14) {
                                                    if (typeCode != 29) {
                                                        if (typeCode != 36) {
                                                            if (typeCode != 24) {
                                                                if (typeCode != 25) {
                                                                    switch (typeCode) {
                                                                        case 16:
                                                                            return 16;
                                                                        case 17:
                                                                            return 17;
                                                                        case 18:
                                                                            return 18;
                                                                        case 19:
                                                                            return 19;
                                                                        case 20:
                                                                            return 20;
                                                                        default:
                                                                            return 30;
                                                                    }
                                                                }
                                                                return 25;
                                                            }
                                                            return 24;
                                                        }
                                                        return 26;
                                                    }
                                                    return 29;
                                                }
                                                return 14;
                                            }
                                            return 12;
                                        }
                                        return 11;
                                    }
                                    return 8;
                                }
                                return 7;
                            }
                            return 6;
                        }
                        return 5;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Builds a SeriesGroup of TimeWindows from the context's StrokePaint data source and stores it
     * as the layout's overlays. Each active handle becomes one window spanning its start and end,
     * holding one ScoreEntry per handle entry; inactive handles are skipped. Nothing is set when
     * the context has no data or the handle list is empty.
     */
    private static void applyTimedGroups(SheetContext sheetContext, ShapeLayout shapeLayout) {
        if (!sheetContext.hasData()) {
            return;
        }
        PathList handles = ((StrokePaint) sheetContext.getDataSource()).getEntries();
        SeriesGroup seriesGroup = new SeriesGroup();
        ConditionList conditions = ((StrokePaint) sheetContext.getDataSource()).getConditions();
        ((StrokePaint) sheetContext.getDataSource()).update();
        ArrayList windows = new ArrayList<>();
        if (handles.getCount() == 0) {
            return;
        }
        for (Handle handle : (Iterable<Handle>) handles) {
            if (handle.active) {
                ArrayList scoreEntries = new ArrayList<>();
                if (scoreEntries.size() > 0) {
                    scoreEntries.clear();
                }
                TimeWindow timeWindow = new TimeWindow();
                for (Entry entry : (Iterable<Entry>) handle.getEntries()) {
                    ScoreEntry scoreEntry = new ScoreEntry();
                    // Points are converted with the fresh entry's own track value, which decides
                    // in buildPoints whether the third point is scaled.
                    scoreEntry.setKind(mapJustifyCode(entry.getType()));
                    scoreEntry.setPoints(buildPoints(sheetContext, entry.getValues(), conditions, scoreEntry.getTrack()));
                    ListUtil.add(scoreEntries, scoreEntry);
                }
                timeWindow.setItems(scoreEntries);
                timeWindow.setEnd(handle.end);
                timeWindow.setStart(handle.start);
                ListUtil.add(windows, timeWindow);
            }
        }
        seriesGroup.setList(windows);
        shapeLayout.setOverlays(seriesGroup);
    }

    /**
     * Codes 0 and 1 map to themselves, 2 to 4, 3 to 2, 4 to 3, 5 to 5 and 7 to 7. Any other value,
     * 6 included, maps to 6. applyTextFormat uses this for the border dash style.
     */
    static int mapAlignCode(int align) {
        if (align != 0) {
            if (align != 1) {
                if (align != 2) {
                    if (align != 3) {
                        if (align != 4) {
                            if (align != 5) {
                                return align != 7 ? 6 : 7;
                            }
                            return 5;
                        }
                        return 3;
                    }
                    return 2;
                }
                return 4;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Collects numeric 'val' adjust values into the layout's data source list as Doubles, creating
     * the EntryList6 only when the first number is found. The name is lowercased and read from
     * index 4 onward, so 'VAL 5000' yields 5000.0. Names whose remainder is not numeric are
     * ignored, and a null adjust list leaves the layout untouched.
     */
    private static void applyValueLabels(SheetContext ctx, ShapeLayout layout) {
        ConditionList component = ctx.getAdjustValues();
        if (component == null) {
            return;
        }
        Iterable items = component;
        if (items != null) {
            for (NamePair item : (Iterable<NamePair>) items) {
                String lowerCase = item.getSecond().toLowerCase();
                if (lowerCase.startsWith("val")) {
                    String value = lowerCase.substring(4).trim();
                    if (MathUtil2.isNumeric(value)) {
                        if (layout.getDataSource() == null) {
                            layout.setDataSource(new EntryList6());
                        }
                        ListUtil.add(layout.getDataSource().entries, Double.valueOf(value));
                    }
                }
            }
        }
    }

    /**
     * Translation table. Most codes from 2 to 44 shift upward (2 to 6, 5 to 10, 14 to 18), 13 maps
     * to 9, and 28 and 29 swap to 33 and 32. Codes 46 to 49 map to 49 to 52, and every unlisted
     * code, such as 0, 1 and 45, maps to 4. applyBorderStyle uses it for the two-color fill's
     * flags.
     */
    static int mapFontCode(int code) {
        switch (code) {
            case 2:
                return 6;
            case 3:
                return 7;
            case 4:
                return 8;
            case 5:
                return 10;
            case 6:
                return 11;
            case 7:
                return 12;
            case 8:
                return 13;
            case 9:
                return 14;
            case 10:
                return 15;
            case 11:
                return 16;
            case 12:
                return 17;
            case 13:
                return 9;
            case 14:
                return 18;
            case 15:
                return 19;
            case 16:
                return 20;
            case 17:
                return 21;
            case 18:
                return 22;
            case 19:
                return 23;
            case 20:
                return 24;
            case 21:
                return 25;
            case 22:
                return 26;
            case 23:
                return 27;
            case 24:
                return 28;
            case 25:
                return 29;
            case 26:
                return 30;
            case 27:
                return 31;
            case 28:
                return 33;
            case 29:
                return 32;
            case 30:
                return 34;
            case 31:
                return 35;
            case 32:
                return 36;
            case 33:
                return 37;
            case 34:
                return 38;
            case 35:
                return 39;
            case 36:
                return 40;
            case 37:
                return 41;
            case 38:
                return 42;
            case 39:
                return 43;
            case 40:
                return 44;
            case 41:
                return 45;
            case 42:
                return 46;
            case 43:
                return 47;
            case 44:
                return 48;
            case 46:
                return 49;
            case 47:
                return 50;
            case 48:
                return 51;
            case 49:
                return 52;
            default:
                return 4;
        }
    }

    /**
     * Copies the line's arrow settings only when the context's tool is an AnnotationTool; a null
     * tool or any other tool leaves the border unchanged.
     */
    private static void applyAnnotation(SheetContext ctx, ShapeLayout layout) {
        ActiveTool activeTool = ctx.tool;
        if (activeTool == null) {
            return;
        }
        if (activeTool instanceof AnnotationTool) {
            applyBorderFlags(ctx.getLine(), layout);
        }
    }

    /**
     * Maps the alignment codes used for text and runs: 257 to 7, 259 to 8, 512 to 9, 528 to 0, 807
     * to 3, 1284 to 4, 1286 to 2, 1792 to 5 and 1821 to 6. Anything else maps to 1.
     */
    static int mapLineCode(int style) {
        if (style != 257) {
            if (style != 259) {
                if (style != 512) {
                    if (style != 528) {
                        if (style != 807) {
                            if (style != 1284) {
                                if (style != 1286) {
                                    if (style != 1792) {
                                        if (style != 1821) {
                                            return 1;
                                        }
                                        return 6;
                                    }
                                    return 5;
                                }
                                return 2;
                            }
                            return 4;
                        }
                        return 3;
                    }
                    return 0;
                }
                return 9;
            }
            return 8;
        }
        return 7;
    }

    /**
     * Fills the layout's fill info according to the context's ShapeFill type. Only types 0 and 2
     * reach the end, where the layout info object is detached. Types 3, 4 and 5 return early and
     * keep it, because they store their gradient, picture or two-color settings in it.
     */
    private static void applyBorderStyle(SheetContext sheetContext, ShapeLayout shapeLayout) {
        // Visibility follows the workbook's enabled flag, whatever the fill type.
        shapeLayout.getFillInfo().visible = sheetContext.getSheet().getWorkbook().isEnabled();
        ShapeFill fill = sheetContext.getFill();
        BackgroundFill solidFill = shapeLayout.getFillInfo().getLayoutInfo();
        shapeLayout.getFillInfo().setLayoutInfo(solidFill);
        switch (fill.getType()) {
            // Type 0. A parent info with a nonzero fill type lends its resolved color. With no
            // parent info, the forced flag is set unless the context is hidden, and a hidden
            // context gets a transparent color.
            case 0:
                shapeLayout.getFillInfo().setForced(false);
                if (sheetContext.getParentInfo() != null) {
                    if (sheetContext.getParentInfo().fill != null && AngleMath.toInt(sheetContext.getParentInfo().fill.type) != 0) {
                        ChartModel drawable = sheetContext.hasChart() ? (ChartModel) sheetContext.getContainer().getContent() : null;
                        // withAlpha with 0.0 transparency gives alpha 255, so the parent color is
                        // used fully opaque.
                        shapeLayout.getFillInfo().setFormat(withAlpha(0.0d, sheetContext.getParentInfo().fill.color.resolve(sheetContext.getContext(), drawable)));
                    }
                } else {
                    shapeLayout.getFillInfo().setForced(!sheetContext.isHidden());
                    if (sheetContext.isHidden()) {
                        shapeLayout.getFillInfo().setFormat(Color2.TRANSPARENT);
                    }
                }
                break;
            // Type 2: a single color whose alpha comes from the fill transparency, so 0.5 gives
            // alpha 127.
            case 2:
                shapeLayout.getFillInfo().setForced(false);
                RenderOptions2 fillInfo = shapeLayout.getFillInfo();
                fillInfo.setFormat(withAlpha(fill.getTransparency(), fill.getColor()));
                break;
            // Type 3 uses mode 0, with angle, path type, tile flip and stops copied in by
            // applyGlyphPaints.
            case 3:
                shapeLayout.getFillInfo().setForced(false);
                solidFill.setMode(0);
                applyGlyphPaints(sheetContext, fill, solidFill.getSolidFill());
                return;
            // Type 4 uses mode 1, a picture fill built from the image's stretch or tile settings
            // plus its bytes. Missing bytes, or any exception while copying, fall through to
            // setting the forced flag.
            case 4:
                byte[] data = fill.getImage().getData();
                if (data != null) {
                    try {
                        shapeLayout.getFillInfo().setForced(false);
                        solidFill.setMode(1);
                        applyLineStyle(fill, solidFill.getPictureFill());
                        if (data == null) {
                            return;
                        }
                        solidFill.getPictureFill().setData(data);
                        return;
                    } catch (Exception unused) {
                    }
                }
                shapeLayout.getFillInfo().setForced(true);
                return;
            // Type 5 uses mode 2, a two-color fill. ensureColor makes either end opaque when its
            // alpha is 0, and the flags go through mapFontCode.
            case 5:
                shapeLayout.getFillInfo().setForced(false);
                solidFill.setMode(2);
                GradientPair gradient = fill.getFormatRef();
                solidFill.setGradient(ensureColor(gradient.getStart()), ensureColor(gradient.getEnd()), mapFontCode(fill.getFlags()));
                return;
            // Type 6 reuses the parent context's fill by running this method again on the parent
            // with the same layout. With no parent context nothing more is set.
            case 6:
                if (sheetContext.getParentContext() != null) {
                    applyBorderStyle(sheetContext.getParentContext(), shapeLayout);
                }
                return;
            // Any other type only sets the forced flag.
            default:
                shapeLayout.getFillInfo().setForced(true);
                return;
        }
        shapeLayout.getFillInfo().setLayoutInfo(null);
    }

    /**
     * Codes 0, 1 and 3 map to themselves; every other code, 2 included, maps to 2. Used for the
     * body's edge style.
     */
    static int mapTieCode(int code) {
        if (code != 0) {
            if (code != 1) {
                if (code != 3) {
                    return 2;
                }
                return 3;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Encodes the flips as an orientation: 1 for none, 2 for vertical only, 4 for horizontal only
     * and 3 for both.
     */
    private static void applyFillMode(SheetContext ctx, ShapeLayout layout) {
        ctx.getStyleType();
        layout.orientation = !ctx.isFlipV() && !ctx.isFlipH() ? 1
                : ctx.isFlipV() && ctx.isFlipH() ? 3
                : ctx.isFlipV() && !ctx.isFlipH() ? 2 : 4;
    }

    /**
     * Codes 1 and 2 pass through; everything else becomes 0. Used for the body opacity code.
     */
    static int mapRepeatCode(int code) {
        if (code != 1) {
            return code != 2 ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Sets the layout rotation to the context's rotation rounded half away from zero. So 12.5
     * becomes 13, -12.5 becomes -13 and -0.4 becomes 0.
     */
    private static void applyCenterOffset(SheetContext ctx, ShapeLayout layout) {
        double rotationAngle = ctx.getRotation();
        double rounded = ctx.getRotation();
        if (rotationAngle >= 0.0d) {
            rounded += 0.5d;
        } else {
            rounded -= 0.5d;
        }
        layout.setRotation((int) rounded);
    }

    /**
     * Codes 0 to 4 map to themselves and 6 maps to 5. All other values, 5 included, map to 6.
     * applyTimedGroups uses it for each score entry's kind.
     */
    private static int mapJustifyCode(int style) {
        if (style != 0) {
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        if (style != 4) {
                            if (style != 6) {
                                return 6;
                            }
                            return 5;
                        }
                        return 4;
                    }
                    return 3;
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Builds a new TableStyleInfo from the context's child-node style and adds it to the layout.
     * Spacing goes through mapBeamCode and padding through mapMiddleCode; all other fields are
     * copied as they are.
     */
    private static void applyTableStyle(SheetContext sheetContext, ShapeLayout shapeLayout) {
        TableStyleInfo source = sheetContext.getChildNodes();
        TableStyleInfo style = new TableStyleInfo();
        style.setLabel(source.getLabel());
        style.setTooltip(source.getTooltip());
        style.setLevel(source.getLevel());
        style.setHighlighted(source.getHighlighted());
        style.setVisible(source.getVisible());
        style.setEnabled(source.getEnabled());
        style.setSpacing(mapBeamCode(source.getSpacing()));
        style.setPadding(mapMiddleCode(source.getPadding()));
        shapeLayout.addStyle(style);
    }

    // Lettered list label: a..z, then aa..zz, aaa..zzz and so on.
    private static String toLetters(int indent) {
        // The letter is indent mod 26, with 0 standing for z, and the count is how many blocks of
        // 26 indent reaches. So 28 gives 'b' twice ('bb') and 26 gives 'z'. An indent of 0 also
        // gives a single 'z', because -1/26 truncates to 0.
        int letterCode = indent % 26;
        if (letterCode == 0) {
            letterCode = 26;
        }
        int repeatCount = (indent - 1) / 26 + 1;
        // Adding 96 turns 1..26 into the character codes of 'a'..'z'.
        letterCode += 96;
        char letter = (char) letterCode;
        String label = "";
        for (int i = 0; i < repeatCount; i++) {
            label = label + Character.toString(letter);
        }
        return label;
    }

    /**
     * Copies the context's list style into a fresh ListStyleInfo for the layout, passing only the
     * color through mapStemCode.
     */
    private static void applyListStyle(SheetContext sheetContext, ShapeLayout shapeLayout) {
        ListStyleInfo source = sheetContext.getListInfo();
        ListStyleInfo style = new ListStyleInfo();
        style.setColor(mapStemCode(source.getColor()));
        style.setHeight(source.getHeight());
        style.setWidth(source.getWidth());
        style.setX(source.getX());
        style.setY(source.getY());
        style.setBottom(source.getBottom());
        style.setLeft(source.getLeft());
        style.setRight(source.getRight());
        style.setTop(source.getTop());
        style.setBold(source.getBold());
        style.setItalic(source.getItalic());
        style.setUnderline(source.getUnderline());
        style.setStrike(source.getStrike());
        style.setDouble(source.getDouble());
        style.setSuper(source.getSuper());
        style.setSub(source.getSub());
        style.setHidden(source.getHidden());
        style.setCapital(source.getCapital());
        style.setSmall(source.getSmall());
        shapeLayout.setListStyle(style);
    }

    /**
     * Builds a lowercase Roman numeral for 1 to 49. The units part comes from the last digit, and
     * a positive multiple of ten uses 'x', so that 20 is built as 'x' + 'x'. For example 24 gives
     * 'xx' + 'iv' = 'xxiv', 40 gives 'xl' and 47 gives 'xl' + 'vii'. Both 0 and anything above 49
     * give an empty string.
     */
    private static String toRoman(int index) {
        String tensPrefix = "x";
        String units;
        // A positive multiple of ten selects case 10 rather than 0; 0 itself hits the default and
        // yields an empty units part.
        switch (index > 0 && index % 10 == 0 ? 10 : index % 10) {
            case 1:
                units = "i";
                break;
            case 2:
                units = "ii";
                break;
            case 3:
                units = "iii";
                break;
            case 4:
                units = "iv";
                break;
            case 5:
                units = "v";
                break;
            case 6:
                units = "vi";
                break;
            case 7:
                units = "vii";
                break;
            case 8:
                units = "viii";
                break;
            case 9:
                units = "ix";
                break;
            case 10:
                units = "x";
                break;
            default:
                units = "";
                break;
        }
        if (index <= 10) {
            return units;
        }
        StringBuilder stringBuilder;
        if (index <= 20) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(tensPrefix);
        } else if (index > 30) {
            if (index <= 40) {
                return index == 40 ? "xl" : "xxx" + units;
            }
            if (index > 49) {
                return "";
            }
            stringBuilder = new StringBuilder();
            stringBuilder.append("xl");
        } else {
            stringBuilder = new StringBuilder();
            tensPrefix = "xx";
            stringBuilder.append(tensPrefix);
        }
        return stringBuilder.append(units).toString();
    }

    /**
     * Codes 1 to 5 map to themselves and anything else to 0; used for start and end arrow types.
     */
    private static int mapBorderWidth(int width) {
        if (width != 1) {
            if (width != 2) {
                if (width != 3) {
                    if (width != 4) {
                        if (width != 5) {
                            return 0;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Codes 1 and 2 pass through and anything else becomes 0; used for arrow widths.
     */
    private static int mapDashCode(int style) {
        if (style != 1) {
            return style != 2 ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Codes 1 and 2 pass through and anything else becomes 0; used for arrow lengths.
     */
    private static int mapCapCode(int style) {
        if (style != 1) {
            return style != 2 ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Codes 1 and 2 pass through and anything else becomes 0; used for check states from checkbox
     * shapes and type 2 controls.
     */
    private static int mapArrowCode(int style) {
        if (style != 1) {
            return style != 2 ? 0 : 2;
        } else {
            return 1;
        }
    }

    /**
     * Codes 0, 1 and 2 collapse to 0 and 3 maps to 2. Codes 4, 5, 6 and 8 map to themselves, and
     * anything else, 7 included, maps to 7. Used for the stretch alignment of picture fills.
     */
    private static int mapSlurCode(int style) {
        switch (style) {
            case 0:
            case 1:
            case 2:
                return 0;
            case 3:
                return 2;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 8:
                return 8;
            default:
                return 7;
        }
    }

    /**
     * Codes 1, 2 and 3 pass through and all else becomes 0; used for the stretch scale mode of
     * picture fills.
     */
    private static int mapSpacingCode(int style) {
        if (style != 1) {
            if (style != 2) {
                if (style != 3) {
                    return 0;
                }
                return 3;
            }
            return 2;
        }
        return 1;
    }

    /**
     * Codes 0 and 3 map to themselves and 1 maps to 2. Every other value, 2 included, maps to 1.
     * Used for gradient path types.
     */
    static int mapPitchCode(int pitch) {
        if (pitch != 0) {
            if (pitch != 1) {
                if (pitch != 3) {
                    return 1;
                }
                return 3;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Codes 1 and 2 pass through and anything else becomes 0; used for the tile flip mode of
     * picture fills.
     */
    private static int mapGlueCode(int style) {
        if (style != 1) {
            return style != 2 ? 0 : 2;
        } else {
            return 1;
        }
    }

    // Converts a transparency in 0..1 into an alpha value in 0..255.
    static Color2 withAlpha(double transparency, Color2 color) {
        // The product is truncated, so transparency 0.25 gives 191, 0.0 gives 255 and 1.0 gives 0.
        return new Color2((int) ((1.0d - transparency) * 255.0d), color);
    }

    /**
     * Codes 0 and 2 to 6 map to themselves; any other value, 1 included, maps to 1. Used for
     * table-style spacing.
     */
    private static int mapBeamCode(int code) {
        if (code != 0) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return code != 6 ? 1 : 6;
                        } else {
                            return 5;
                        }
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 0;
    }

    static Color2 ensureColor(Color2 c) {
        // Returns an opaque copy of a fully transparent color, and the same instance otherwise, so
        // that two-color fill ends with alpha 0 still show.
        return c.getAlpha() == 0 ? new Color2(255, c) : c;
    }

    /**
     * Code 255 and the codes 136 to 144 and 146 to 175 map to themselves. Every other value, 145
     * included, maps to 145. Used for table-style padding.
     */
    private static int mapMiddleCode(int style) {
        if (style != 255) {
            switch (style) {
                case 136:
                    return 136;
                case 137:
                    return 137;
                case 138:
                    return 138;
                case 139:
                    return 139;
                case 140:
                    return 140;
                case 141:
                    return 141;
                case 142:
                    return 142;
                case 143:
                    return 143;
                case 144:
                    return 144;
                default:
                    switch (style) {
                        case 146:
                            return 146;
                        case 147:
                            return 147;
                        case 148:
                            return 148;
                        case 149:
                            return 149;
                        case 150:
                            return 150;
                        case 151:
                            return 151;
                        case 152:
                            return 152;
                        case 153:
                            return 153;
                        case 154:
                            return 154;
                        case 155:
                            return 155;
                        case 156:
                            return 156;
                        case 157:
                            return 157;
                        case 158:
                            return 158;
                        case 159:
                            return 159;
                        case 160:
                            return 160;
                        case 161:
                            return 161;
                        case 162:
                            return 162;
                        case 163:
                            return 163;
                        case 164:
                            return 164;
                        case 165:
                            return 165;
                        case 166:
                            return 166;
                        case 167:
                            return 167;
                        case 168:
                            return 168;
                        case 169:
                            return 169;
                        case 170:
                            return 170;
                        case 171:
                            return 171;
                        case 172:
                            return 172;
                        case 173:
                            return 173;
                        case 174:
                            return 174;
                        case 175:
                            return 175;
                        default:
                            return 145;
                    }
            }
        }
        return 255;
    }

    // Copies the run's formatting into a fresh run while keeping the fresh run's own text.
    private static TextRun cloneWithText(Workbook2 workbook, TextRun textRun) {
        // The name read from the fresh run before copyFrom is written back with setFontName. The
        // clone therefore carries the source's formatting under the fresh run's default name.
        // Callers then build a font from it or set an alternate name on it.
        TextRun fresh = new TextRun(workbook, null, false);
        String freshText = fresh.getName();
        fresh.copyFrom(textRun, null);
        fresh.setFontName(freshText);
        return fresh;
    }

    /**
     * Codes 0 and 2 to 5 map to themselves and all other values to 1; used for the list-style
     * color.
     */
    private static int mapStemCode(int code) {
        if (code != 0) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != 5) {
                            return 1;
                        }
                        return 5;
                    }
                    return 4;
                }
                return 3;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Renders one context to a DrawGroup. Type 5 contexts delegate to their chart shape. Otherwise
     * the context's target is laid out with default options and handed to the renderer at its
     * bounds rounded up, so a 10.2 by 4.0 layout gets an 11 by 4 surface.
     */
    static DrawGroup buildImage(SheetContext sheetContext, boolean printing, ErrorHandler errorHandler) {
        if (sheetContext.getType() == 5) {
            return ((TextRunNode) sheetContext).getShape().renderImage(printing, errorHandler);
        }
        SheetContext target = sheetContext.getTarget();
        ShapeLayout shapeLayout = new ShapeLayout(mapShapeCode(target.getType()));
        layoutElement(target, shapeLayout, null);
        // Layouts not marked vertical are moved to the origin so the image starts at its own
        // top-left corner; layoutElement marks only group children that way.
        if (!shapeLayout.vertical) {
            shapeLayout.setBoundsX(0.0f);
            shapeLayout.setBoundsY(0.0f);
        }
        // A layout without a chart produces an empty DrawGroup instead of being rendered.
        if (!shapeLayout.hasChart()) {
            return new DrawGroup();
        }
        Size size = shapeLayout.getBounds().getSize();
        return ((RenderTarget) RendererFactory.create(2, (int) Math.ceil((double) size.getWidth()), (int) Math.ceil((double) size.getHeight()), DefaultOptions.getDefault(), null, null, shapeLayout, new FontSubstitution())).toDrawGroup();
    }

    /**
     * Type 5 contexts report their chart shape's rectangle. Other contexts are laid out with
     * default options and measured by computeBounds. Unlike buildImage, this lays out the context
     * itself rather than its target.
     */
    static Rect3 measureBounds(SheetContext sheetContext) {
        if (sheetContext.getType() == 5) {
            ChartModel shape = ((TextRunNode) sheetContext).getShape();
            return new Rect3(shape.getShape().getLeft(), shape.getShape().getTop(), shape.getShape().getWidth(), shape.getShape().getHeight());
        }
        ShapeLayout shapeLayout = new ShapeLayout(mapShapeCode(sheetContext.getType()));
        layoutElement(sheetContext, shapeLayout, null);
        shapeLayout.computeBounds();
        return shapeLayout.getMeasuredBounds();
    }

    /**
     * Caps the render surface. If both sides exceed 20000, both become 20000; otherwise only a
     * width above 32000 is cut to 32000. So 25000 by 30000 renders at 20000 by 20000, 40000 by 100
     * at 32000 by 100, and 100 by 40000 is left as it is.
     */
    private static RenderJob buildPage(SheetContext sheetContext, ShapeLayout layout, ByteStream byteStream, int imageType, RenderSettings options) {
        float width = layout.getBounds().getSize().getWidth();
        float height = layout.getBounds().getSize().getHeight();
        if (width <= 20000.0f || height <= 20000.0f) {
            if (width > 32000.0f) {
                width = 32000.0f;
            }
        } else {
            height = 20000.0f;
            width = 20000.0f;
        }
        return new RenderJob(RendererFactory.create(2, (int) Math.ceil((double) width), (int) Math.ceil((double) height), imageType, options, byteStream, layout, new FontSubstitution()), layout, byteStream, imageType);
    }

    /**
     * Builds a new RunStyle with the same field mapping as applyTextStyle. Variant 1 sets the
     * variant flag, mode 1 sets upper case and mode 2 sets lower case.
     */
    private static RunStyle toStyle(TextRun textRun) {
        RunStyle runStyle = new RunStyle();
        runStyle.setStyleCode(textRun.getStyleCode());
        runStyle.setVariant(textRun.getVariant() == 1);
        runStyle.setItalic(textRun.isItalic());
        runStyle.setBold(textRun.isBold());
        runStyle.setAlpha(textRun.getAlpha());
        runStyle.setLowerCase(textRun.getMode() == 2);
        runStyle.setUpperCase(textRun.getMode() == 1);
        runStyle.setUnderlined(textRun.isUnderlined());
        return runStyle;
    }

    /**
     * Produces a list label. Type 1 items return their own text, and type 3 items format counter
     * plus the start value. All other types yield an empty string, which applyTextRuns treats as
     * no label. With start 1 and counter 2, style 1 gives '(c)', style 13 gives the number
     * followed by '.', and style 33 gives '(III)'.
     */
    private static String buildLabel(NumberingItem numberingItem, int counter) {
        int type = numberingItem.getType();
        if (type != 1) {
            if (type != 3) {
                return "";
            }
            IndexEntry indexEntry = (IndexEntry) numberingItem.getFormat();
            int number = counter + indexEntry.getStartAt();
            StringBuilder stringBuilder;
            // Styles 1 to 6 are letters, 11 to 14 are numbers via IntParser.format, and 30 to 35
            // are Roman numerals. The upper-case styles run toUpperCase on the lowercase form, and
            // any other style returns an empty label.
            switch (indexEntry.getStyle()) {
                case 1:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(toLetters(number));
                    stringBuilder.append(")");
                    break;
                case 2:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toLetters(number));
                    stringBuilder.append(")");
                    break;
                case 3:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toLetters(number));
                    stringBuilder.append(".");
                    break;
                case 4:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(toLetters(number).toUpperCase());
                    stringBuilder.append(")");
                    break;
                case 5:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toLetters(number).toUpperCase());
                    stringBuilder.append(")");
                    break;
                case 6:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toLetters(number).toUpperCase());
                    stringBuilder.append(".");
                    break;
                case 11:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(IntParser.format(number));
                    stringBuilder.append(")");
                    break;
                case 12:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(IntParser.format(number));
                    stringBuilder.append(")");
                    break;
                case 13:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(IntParser.format(number));
                    stringBuilder.append(".");
                    break;
                case 14:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(IntParser.format(number));
                    stringBuilder.append(",");
                    break;
                case 30:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(toRoman(number));
                    stringBuilder.append(")");
                    break;
                case 31:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toRoman(number));
                    stringBuilder.append(")");
                    break;
                case 32:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toRoman(number));
                    stringBuilder.append(".");
                    break;
                case 33:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    stringBuilder.append(toRoman(number).toUpperCase());
                    stringBuilder.append(")");
                    break;
                case 34:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toRoman(number).toUpperCase());
                    stringBuilder.append(")");
                    break;
                case 35:
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(toRoman(number).toUpperCase());
                    stringBuilder.append(".");
                    break;
                default:
                    return "";
            }
            return stringBuilder.toString();
        }
        return numberingItem.getText();
    }

    /**
     * Turns each pair into a Point. Integer members are used directly and others are resolved
     * through the condition list. Only when there are exactly three pairs and the track is 5 is
     * the third point divided by 60000 on both axes, so 5400000 becomes 90.
     */
    private static ArrayList buildPoints(SheetContext sheetContext, TimelineItemList timelineItemList, ConditionList conditionList, int track) {
        double firstInt;
        double secondInt;
        ArrayList points = new ArrayList<>();
        int count = timelineItemList.getCount();
        for (int i = 0; i < count; i++) {
            Pair pair = timelineItemList.get(i);
            Object first = pair.first;
            if (first instanceof Integer) {
                firstInt = (double) pair.getFirstInt();
            } else {
                firstInt = conditionList.resolveValue(first);
            }
            Object second = pair.second;
            if (second instanceof Integer) {
                secondInt = (double) pair.getSecondInt();
            } else {
                secondInt = conditionList.resolveValue(second);
            }
            if (count == 3 && i == 2 && track == 5) {
                firstInt /= 60000.0d;
                secondInt /= 60000.0d;
            }
            ListUtil.add(points, new Point((float) firstInt, (float) secondInt));
        }
        return points;
    }

    /**
     * Positions the layout at the label cell's anchor and copies its width and height overrides;
     * layoutElement calls it before the text runs for type 25.
     */
    private static void applyStaffOffsets(LabelCell labelCell, ShapeLayout shapeLayout) {
        shapeLayout.setX(labelCell.getAnchor().getX());
        shapeLayout.setY(labelCell.getAnchor().getY());
        shapeLayout.setWidthOverride(labelCell.getWidthOverride());
        shapeLayout.setHeightOverride(labelCell.getHeightOverride());
    }

    /**
     * Copies a picture fill's placement. A stretched image gives stretch offsets, alignment and
     * scale mode; otherwise the tile flip, offsets, scales and alignment are copied. A fill with
     * no image leaves the picture fill unchanged.
     */
    static void applyLineStyle(ShapeFill painter, PictureFill lineStyle) {
        LineFormat image = painter.getImage();
        if (image == null) {
            return;
        }
        lineStyle.setStretched(image.isStretched());
        if (image.isStretched()) {
            lineStyle.setLeftOffset(image.getStretch().getLeftOffset());
            lineStyle.setTopOffset(image.getStretch().getTopOffset());
            lineStyle.setRightOffset(image.getStretch().getRightOffset());
            lineStyle.setBottomOffset(image.getStretch().getBottomOffset());
            lineStyle.setAlignment(mapSlurCode(image.getStretch().getAlignment()));
            lineStyle.setScaleMode(mapSpacingCode(image.getStretch().getScaleMode()));
        } else {
            lineStyle.setFlipMode(mapGlueCode(image.getTile().getFlipMode()));
            lineStyle.setTileOffsetX(image.getTile().getOffsetX());
            lineStyle.setTileOffsetY(image.getTile().getOffsetY());
            lineStyle.setTileScaleX(image.getTile().getScaleX());
            lineStyle.setTileScaleY(image.getTile().getScaleY());
            lineStyle.setTileAlignment(image.getTile().getAlignment());
        }
    }

    /**
     * Writes the run's style into an existing RunStyle, field for field as toStyle does, so the
     * layout's view options match the run.
     */
    private static void applyTextStyle(TextRun run, RunStyle options) {
        options.setStyleCode(run.getStyleCode());
        options.setVariant(run.getVariant() == 1);
        options.setItalic(run.isItalic());
        options.setBold(run.isBold());
        options.setAlpha(run.getAlpha());
        options.setLowerCase(run.getMode() == 2);
        options.setUpperCase(run.getMode() == 1);
        options.setUnderlined(run.isUnderlined());
    }

    /**
     * Builds the layout's text and its RunLine list from a document; with empty or null text only
     * inline objects are added. Plain documents without fields get per-span word runs, followed by
     * runs split from the whole text. Rich or field documents get one RunLine group per span, with
     * numbering labels and inline objects placed in span order.
     */
    private static void applyTextRuns(Document5 document, SheetContext ctx, ShapeLayout shapeLayout, RenderSettings formatter) {
        if (document.getText() != null && !"".equals(document.getText())) {
            String text = document.getText();
            // A context linked to a cell, with the link intact, shows the found cell's text
            // instead of the document's. The span offsets below then index into this replaced
            // text.
            if (ctx.linkTarget != null && !ctx.isLinkBroken()) {
                Cell findCell = ctx.findCell(false);
                if (findCell != null) {
                    text = findCell.getText();
                }
            }
            shapeLayout.setText(text);
            TextBodyFormat bodyFormat = document.getBodyFormat();
            shapeLayout.indentLevel = bodyFormat.indentLevel;
            TextRun runFormat = document.getRunFormat();
            LinkRef link;
            // Links are built only for DrawingRunFont formats, and when there is no document link
            // the spans get no links either.
            if (runFormat != null && runFormat instanceof DrawingRunFont) {
                link = LinkRef.create(document.getLinkInfo(), ctx.getContext(), shapeLayout);
            } else {
                link = null;
            }
            shapeLayout.link = link;
            if (runFormat != null) {
                // Fields are resolved only for contexts with a plot area.
                if (ctx.getPlotArea() != null) {
                    MathUtil2.resolveFields(document);
                }
                shapeLayout.setFont(MathUtil2.createFont(shapeLayout.getText(), runFormat, formatter));
                shapeLayout.setBackgroundStyle(Color2.fromArgb(runFormat.getColor().getArgb()));
                applyTextStyle(runFormat, shapeLayout.getViewOptions());
            }
            TextRun baseRun = document.getBaseRun();
            shapeLayout.lineSpacing = bodyFormat.getLineSpacing();
            // Flag 8192 on the document keeps the layout's existing indent.
            if (!document.hasFlag(8192)) {
                shapeLayout.indent = document.getIndent();
            }
            // Corner radius and stroke width both go through mapLineCode, from the document
            // alignment and the body's vertical alignment.
            shapeLayout.setCornerRadius(mapLineCode(document.getAlignment()));
            shapeLayout.setStrokeWidth(mapLineCode(bodyFormat.getVerticalAlignment()));
            shapeLayout.setEdgeStyle(mapTieCode(bodyFormat.getEdgeStyle()));
            shapeLayout.setOpacity(mapRepeatCode(bodyFormat.getOpacity()));
            shapeLayout.setScale(bodyFormat.getScale());
            shapeLayout.setVisible(bodyFormat.getVisible());
            // Plain path: the document is neither rich nor has fields.
            if (!document.isRich() && !document.hasFields()) {
                String runText = shapeLayout.getText();
                // This case conversion applies to the whole shape text; the per-span slices below
                // are cut from the unconverted text.
                if (baseRun.getMode() == 1) {
                    runText = runText.toUpperCase();
                } else if (baseRun.getMode() == 2) {
                    runText = runText.toLowerCase();
                }
                shapeLayout.setText(runText);
                ArrayList runs = document.getRuns(false, true);
                for (int i = 0; i < runs.size(); i++) {
                    RunSpan span = (RunSpan) runs.get(i);
                    // A span reaching past the end of the text gets an empty slice rather than
                    // throwing.
                    if (span.getStart() + span.getLength() <= text.length()) {
                        runText = text.substring(span.getStart(), span.getStart() + span.getLength());
                    } else {
                        runText = "";
                    }
                    LinkRef spanLink = link != null ? LinkRef.create(span.getLinkInfo(), ctx.getContext(), shapeLayout) : null;
                    TextRun run;
                    if (span.getStyleRef() == null) {
                        run = baseRun;
                    } else {
                        run = span.getRun();
                    }
                    DrawingRunFont drawingRun;
                    if (run instanceof DrawingRunFont) {
                        drawingRun = (DrawingRunFont) run;
                    } else {
                        drawingRun = null;
                    }
                    // Words made only of characters in U+F020 to U+F0FF count as symbol text and
                    // get the run's symbol font name.
                    ArrayList words = WordSplitter.split(runText);
                    RegexMatcher symbolMatcher = new RegexMatcher("([\\uF020-\\uF0FF]+)");
                    DrawingFont font = MathUtil2.createFont(runText, run, formatter);
                    Color2 color = Color2.fromArgb(run.getColor().getArgb());
                    RunStyle runStyle = toStyle(run);
                    shapeLayout.setBackgroundStyle(color);
                    // A one-word span only changes the shape-wide font, color and style and adds
                    // no RunLine. The last such span wins, and its font is what the final split of
                    // the whole text uses.
                    if (words.size() == 1) {
                        boolean isSymbol = symbolMatcher.matches(runText);
                        if (isSymbol) {
                            DrawingFont group = new DrawingFont(MathUtil2.getSymbolFontName(run), font.getSize(), font.getStyle());
                            shapeLayout.setFont(group);
                        } else {
                            // A non-symbol span whose run is not a DrawingRunFont is skipped,
                            // leaving the shape font and style as they were apart from the color
                            // set above.
                            if (drawingRun == null || isSymbol) {
                                continue;
                            }
                            FontList fontList = drawingRun.getFontList();
                            // A single font slot with family class 3 is replaced by the theme font
                            // for this run, or, when there is none, by a font built from a clone
                            // of the run.
                            if (fontList.getCount() == 1 && fontList.slotAt(0).getFamilyClass() == 3) {
                                String themeFont = MathUtil2.findThemeFont(shapeLayout.getDocument().getTheme().fonts, run);
                                if (themeFont != null) {
                                    shapeLayout.setFont(new DrawingFont(themeFont, font.getSize(), font.getStyle()));
                                } else {
                                    DrawingFont group = MathUtil2.createFont(runText, cloneWithText(shapeLayout.getDocument().getWorkbook(), run), formatter);
                                    shapeLayout.setFont(group);
                                }
                            }
                        }
                        shapeLayout.setBackgroundStyle(color);
                        shapeLayout.setRunStyle(runStyle);
                    } else if (words.size() > 1) {
                        for (int i2 = 0; i2 < words.size(); i2++) {
                            String word = (String) words.get(i2);
                            boolean isSymbol = symbolMatcher.matches(word);
                            DrawingFont group;
                            if (isSymbol) {
                                group = new DrawingFont(MathUtil2.getSymbolFontName(run), font.getSize(), font.getStyle());
                            } else if (drawingRun != null && drawingRun.getFontList().getCount() > 0) {
                                String[] fontNames = MathUtil2.splitFontNames(drawingRun.getFontList());
                                String altName = fontNames[1];
                                String mainName = fontNames[0];
                                if (mainName != null) {
                                    TextRun clone;
                                    if (altName == null) {
                                        String themeFont = MathUtil2.findThemeFont(shapeLayout.getDocument().getTheme().fonts, run);
                                        if (themeFont != null) {
                                            group = new DrawingFont(themeFont, font.getSize(), font.getStyle());
                                        } else {
                                            clone = cloneWithText(shapeLayout.getDocument().getWorkbook(), run);
                                            group = MathUtil2.createFont(word, clone, formatter);
                                        }
                                    } else if (StringUtil.areEqual(altName, mainName)) {
                                        group = font;
                                    } else {
                                        clone = cloneWithText(shapeLayout.getDocument().getWorkbook(), run);
                                        clone.setFontName(altName);
                                        group = MathUtil2.createFont(word, clone, formatter);
                                    }
                                } else {
                                    group = font;
                                }
                            } else {
                                group = font;
                            }
                            RunLine runLine = new RunLine(word, group, color, runStyle, 2, mapLineCode(span.getAlignment()));
                            runLine.link = spanLink;
                            applyRunProperties(runLine, span);
                            if (drawingRun != null) {
                                runLine.setFontInfo(drawingRun.getFontInfo());
                            }
                            ListUtil.add(shapeLayout.getRuns(), runLine);
                        }
                    }
                }
                // After the spans, the whole shape text is split with the shape font and base run.
                // The pieces are appended as further RunLines with the document alignment and
                // link, after any per-word RunLines already added.
                ArrayList splitRuns = MathUtil2.splitText(shapeLayout.getText(), shapeLayout.getFont(), baseRun, false);
                RunBuffer runBuffer = new RunBuffer();
                MathUtil2.fillRuns(splitRuns, runBuffer, shapeLayout.getFont(), shapeLayout.getBackgroundStyle(), shapeLayout.getViewOptions());
                for (int i = 0; i < runBuffer.getCount(); i++) {
                    RunLine runLine = new RunLine(runBuffer.get(i).getText(), runBuffer.get(i).getFont(), runBuffer.get(i).getColor(), runBuffer.get(i).getStyle(), 2, mapLineCode(document.getAlignment()));
                    runLine.link = link;
                    ListUtil.add(shapeLayout.getRuns(), runLine);
                }
            } else {
                // Rich or field path.
                ArrayList runs = document.getAllRuns(false, true, true);
                RunSpan firstSpan = runs.size() > 0 ? (RunSpan) runs.get(0) : null;
                NumberingItem firstNumbering = firstSpan != null ? firstSpan.getNumbering() : null;
                // A single span without an enabled numbering sets the shape's text, font, color
                // and style from that span and adds no RunLines.
                if (runs.size() == 1 && (firstNumbering == null || !firstNumbering.isEnabled())) {
                    RunSpan span = (RunSpan) runs.get(0);
                    String runText;
                    if (span.getStart() + span.getLength() <= text.length()) {
                        runText = text.substring(span.getStart(), span.getStart() + span.getLength());
                    } else {
                        runText = "";
                    }
                    if (span.getStyleRef() != null) {
                        baseRun = span.getRun();
                    }
                    if (baseRun.getMode() == 1) {
                        runText = runText.toUpperCase();
                    } else if (baseRun.getMode() == 2) {
                        runText = runText.toLowerCase();
                    }
                    shapeLayout.setText(runText);
                    shapeLayout.setFont(MathUtil2.createFont("", baseRun, formatter));
                    shapeLayout.setBackgroundStyle(Color2.fromArgb(baseRun.getColor().getArgb()));
                    applyTextStyle(baseRun, shapeLayout.getViewOptions());
                } else {
                    // The uniform check starts from the shape's current font, color and style; the
                    // first span overwrites them.
                    Color2 firstColor = shapeLayout.getBackgroundStyle();
                    DrawingFont firstFont = shapeLayout.getFont();
                    RunStyle firstStyle = shapeLayout.getViewOptions();
                    // The stack holds outer NumberingLevels, each with the counter it had when a
                    // deeper level started.
                    Stack stack = new Stack<>();
                    NumberingLevel numberingLevel = new NumberingLevel();
                    // Stays true while every run shares the first run's font and color.
                    boolean uniform = true;
                    int counter = 0;
                    int numberingStyle = 0;
                    for (int i4 = 0; i4 < runs.size(); i4++) {
                        RunSpan span = (RunSpan) runs.get(i4);
                        int kind = span.getKind();
                        // Kind 2 spans are inline objects; a span that fails the cast is dropped.
                        if (kind == 2) {
                            TypeRecord2 inlineObject = ObjectLookup.castOrNull(span, TypeRecord2.class);
                            if (inlineObject != null) {
                                addTextItem(inlineObject, shapeLayout);
                            }
                        } else {
                            String runText;
                            if (span.getStart() + span.getLength() <= text.length()) {
                                runText = text.substring(span.getStart(), span.getStart() + span.getLength());
                            } else {
                                runText = "";
                            }
                            LinkRef spanLink;
                            if (link != null) {
                                spanLink = LinkRef.create(span.getLinkInfo(), ctx.getContext(), shapeLayout);
                            } else {
                                spanLink = null;
                            }
                            TextRun run;
                            if (span.getStyleRef() == null) {
                                run = baseRun;
                            } else {
                                run = span.getRun();
                            }
                            DrawingRunFont drawingRun;
                            if (run instanceof DrawingRunFont) {
                                drawingRun = (DrawingRunFont) run;
                            } else {
                                drawingRun = null;
                            }
                            if (run.getMode() == 1) {
                                runText = runText.toUpperCase();
                            } else if (run.getMode() == 2) {
                                runText = runText.toLowerCase();
                            }
                            DrawingFont font = MathUtil2.createFont(runText, run, formatter);
                            // The shape color follows each span in turn, so after the loop it
                            // holds the last span's color unless the uniform reset below replaces
                            // it.
                            shapeLayout.setBackgroundStyle(Color2.fromArgb(run.getColor().getArgb()));
                            RunStyle runStyle = toStyle(run);
                            if (drawingRun != null) {
                                ArrayList words = WordSplitter.split(runText);
                                RegexMatcher symbolMatcher = new RegexMatcher("([\\uF020-\\uF0FF]+)");
                                // Only DrawingRunFont spans are split into words; other spans keep
                                // one font for the whole span.
                                if (words.size() == 1) {
                                    boolean isSymbol = symbolMatcher.matches(runText);
                                    if (isSymbol) {
                                        font = new DrawingFont(MathUtil2.getSymbolFontName(run), font.getSize(), font.getStyle());
                                    } else if (drawingRun != null && !isSymbol) {
                                        FontList fontList = drawingRun.getFontList();
                                        if (fontList.getCount() == 1 && fontList.slotAt(0).getFamilyClass() == 3) {
                                            String themeFont = MathUtil2.findThemeFont(shapeLayout.getDocument().getTheme().fonts, run);
                                            if (themeFont == null) {
                                                font = MathUtil2.createFont(runText, cloneWithText(shapeLayout.getDocument().getWorkbook(), run), formatter);
                                            } else {
                                                font = new DrawingFont(themeFont, font.getSize(), font.getStyle());
                                            }
                                        }
                                    }
                                } else if (words.size() > 1) {
                                    // Multi-word spans emit one RunLine per word and then
                                    // continue, so they skip the uniform check and numbering
                                    // below.
                                    for (int i5 = 0; i5 < words.size(); i5++) {
                                        String word = (String) words.get(i5);
                                        DrawingFont group;
                                        if (symbolMatcher.matches(word)) {
                                            group = new DrawingFont(MathUtil2.getSymbolFontName(run), font.getSize(), font.getStyle());
                                        } else if (drawingRun != null && drawingRun.getFontList().getCount() > 0) {
                                            String[] fontNames = MathUtil2.splitFontNames(drawingRun.getFontList());
                                            String altName = fontNames[1];
                                            String mainName = fontNames[0];
                                            if (mainName != null) {
                                                TextRun clone;
                                                if (altName == null) {
                                                    String themeFont = MathUtil2.findThemeFont(shapeLayout.getDocument().getTheme().fonts, run);
                                                    if (themeFont != null) {
                                                        group = new DrawingFont(themeFont, font.getSize(), font.getStyle());
                                                    } else {
                                                        clone = cloneWithText(shapeLayout.getDocument().getWorkbook(), run);
                                                        group = MathUtil2.createFont(word, clone, formatter);
                                                    }
                                                } else if (StringUtil.areEqual(altName, mainName)) {
                                                    group = font;
                                                } else {
                                                    clone = cloneWithText(shapeLayout.getDocument().getWorkbook(), run);
                                                    clone.setFontName(altName);
                                                    group = MathUtil2.createFont(word, clone, formatter);
                                                }
                                            } else {
                                                group = font;
                                            }
                                        } else {
                                            group = font;
                                        }
                                        RunLine runLine = new RunLine(word, group, new Color2(255, run.getColor()), runStyle, 2, mapLineCode(span.getAlignment()));
                                        runLine.link = spanLink;
                                        applyRunProperties(runLine, span);
                                        if (drawingRun != null) {
                                            runLine.setFontInfo(drawingRun.getFontInfo());
                                        }
                                        ListUtil.add(shapeLayout.getRuns(), runLine);
                                    }
                                    continue;
                                }
                            }
                            // The first span sets the reference values. Any later span clears
                            // uniform when its font or RGB color differs, and any later span with
                            // decoration clears it as well.
                            if (i4 == 0) {
                                firstColor = new Color2(255, run.getColor());
                                firstFont = font;
                                firstStyle = runStyle;
                            } else if (uniform && (!sameStyle(firstFont, font) || firstColor.getRed() != span.getRun().getColor().getRed() || firstColor.getGreen() != span.getRun().getColor().getGreen()
                                    || firstColor.getBlue() != span.getRun().getColor().getBlue()) || hasDecoration(span.getRun())) {
                                uniform = false;
                            }
                            NumberingItem numberingItem = span.getNumbering();
                            if (numberingItem != null) {
                                // Track the item counter per nesting level of the list.
                                if (numberingLevel.getLevel() == span.getParagraph().getLevel()) {
                                    numberingLevel.setCount(counter);
                                } else {
                                    // Example: two items at one level leave counter 2. A deeper
                                    // item pushes that level holding 2 and starts again at 0.
                                    // Returning pops it and resumes at 2, so with start 1 the next
                                    // letter label is 'c'. Any return to a shallower level pops
                                    // exactly one entry.
                                    if (numberingLevel.getLevel() < span.getParagraph().getLevel()) {
                                        numberingLevel.setCount(counter);
                                        stack.push(numberingLevel);
                                        numberingLevel = new NumberingLevel(span.getParagraph().getLevel(), 0);
                                    } else {
                                        numberingLevel = (NumberingLevel) stack.pop();
                                    }
                                    counter = numberingLevel.getCount();
                                }
                                // For formatted items, the style is recorded whenever the counter
                                // is 0, and the counter restarts at 0 when the style changes
                                // between items.
                                if (numberingItem.getType() == 3) {
                                    IndexEntry indexEntry = (IndexEntry) numberingItem.getFormat();
                                    if (counter == 0) {
                                        numberingStyle = indexEntry.getStyle();
                                    }
                                    if (indexEntry.getStyle() != numberingStyle) {
                                        numberingStyle = indexEntry.getStyle();
                                        counter = 0;
                                    }
                                }
                            }
                            // Labels are made only for enabled numbering on spans with text other
                            // than an empty string or a lone newline. The counter advances even
                            // when the label comes out empty. A non-empty label adds a leading
                            // space to the run text.
                            if (numberingItem != null && numberingItem.isEnabled() && !"\n".equals(runText) && !"".equals(runText)) {
                                numberingItem.getText();
                                String label = buildLabel(numberingItem, counter);
                                counter++;
                                if (!StringUtil.isEmpty(label)) {
                                    DrawingFont labelFont;
                                    if (numberingItem.getFontRef() != null) {
                                        // A numbering font reference swaps in the theme-resolved
                                        // font name at the run font's size.
                                        labelFont = new DrawingFont(MathUtil2.resolveFontName(numberingItem.getFontRef(), ctx.getContext().getTheme().fonts), font.getSize());
                                    } else {
                                        labelFont = font;
                                    }
                                    Color2 labelColor = new Color2(255, run.getColor());
                                    // The label color is the run color unless the numbering has
                                    // its own non-auto color; both are made opaque.
                                    if (!numberingItem.getColor().isAuto()) {
                                        labelColor = new Color2(255, numberingItem.getColor().resolve(shapeLayout.getDocument()));
                                    }
                                    RunLine runLine = new RunLine(label, labelFont, labelColor, runStyle, 2, mapLineCode(span.getAlignment()));
                                    runLine.link = null;
                                    if (span.getNumbering() != null) {
                                        runLine.setNumbered(true);
                                        runLine.getNumbering().set(span.getNumbering(), null);
                                    }
                                    applyRunProperties(runLine, span);
                                    if (drawingRun != null) {
                                        runLine.setFontInfo(drawingRun.getFontInfo());
                                    }
                                    ListUtil.add(shapeLayout.getRuns(), runLine);
                                    if (!StringUtil.isEmpty(runText)) {
                                        runText = " " + runText;
                                    }
                                }
                            }
                            // The span text, including any label space, is split into pieces. Each
                            // piece becomes a RunLine with the span's alignment, link and
                            // properties. An empty split yields a single RunLine with the whole
                            // text.
                            ArrayList splitRuns = MathUtil2.splitText(runText, font, span.getRun(), false);
                            RunBuffer runBuffer = new RunBuffer();
                            MathUtil2.fillRuns(splitRuns, runBuffer, font, new Color2(255, run.getColor()), runStyle);
                            if (splitRuns.size() > 0) {
                                for (int i5 = 0; i5 < splitRuns.size(); i5++) {
                                    RunLine runLine = new RunLine(runBuffer.get(i5).getText(), runBuffer.get(i5).getFont(), runBuffer.get(i5).getColor(), runBuffer.get(i5).getStyle(), 2,
                                            mapLineCode(span.getAlignment()));
                                    runLine.link = spanLink;
                                    applyRunProperties(runLine, span);
                                    if (drawingRun != null) {
                                        runLine.setFontInfo(drawingRun.getFontInfo());
                                    }
                                    ListUtil.add(shapeLayout.getRuns(), runLine);
                                }
                            } else {
                                RunLine runLine = new RunLine(runText, font, new Color2(255, run.getColor()), runStyle, 2, mapLineCode(span.getAlignment()));
                                runLine.link = spanLink;
                                applyRunProperties(runLine, span);
                                if (drawingRun != null) {
                                    runLine.setFontInfo(drawingRun.getFontInfo());
                                }
                                ListUtil.add(shapeLayout.getRuns(), runLine);
                            }
                        }
                    }
                    // Only when every span matched is the shape font, color and style reset to the
                    // first span's; a single span never triggers this.
                    if (uniform && runs.size() > 1) {
                        shapeLayout.setFont(firstFont);
                        shapeLayout.setBackgroundStyle(firstColor);
                        shapeLayout.setRunStyle(firstStyle);
                    }
                }
            }
            return;
        }
        // For empty or null text, only the document's inline objects are added.
        addTextItems(document.getInlineObjects(), shapeLayout);
    }

    /**
     * Applies the line format to the layout's border, setting the forced flag when there is no
     * line. A present line gets its dash through mapAlignCode and its width converted from points
     * by dpi/72. For example, 1.5 at a dpi of 96 gives 2.0.
     */
    private static void applyTextFormat(CellFormat6 line, ShapeLayout shapeLayout) {
        boolean noLine = !line.hasLine();
        shapeLayout.getBorderInfo().setForced(noLine);
        shapeLayout.getBorderInfo().visible = shapeLayout.getContext().getWorkbook().isEnabled();
        if (!noLine) {
            shapeLayout.getBorderInfo().setLineStyle(mapAlignCode(line.getDashStyle()));
            shapeLayout.getBorderInfo().setCapStyle(line.getCapStyle());
            shapeLayout.getBorderInfo().setJoinStyle(line.getJoinStyle());
            shapeLayout.getBorderInfo().setCompoundStyle(line.getCompoundStyle());
            shapeLayout.getBorderInfo().setWidth((float) (line.getWidth() * UnitConverter2.getDpi() / 72.0d));
            shapeLayout.getBorderInfo().setFormat(withAlpha(line.getTransparency(), line.getColor()));
        }
    }

    /**
     * Copies gradient settings and stops into the fill, and does nothing when there is no
     * gradient. Stop alpha is a percentage scaled with integer math, so 50 gives 127.
     */
    private static void applyGlyphPaints(SheetContext sheetContext, ShapeFill painter, SolidFill gradientFill) {
        if (painter.getGradient() == null) {
            return;
        }
        Context2 renderContext = sheetContext.getContext();
        ShapeGradient gradient = painter.getGradient();
        gradientFill.setScaled(gradient.scaled);
        gradientFill.setAngle(gradient.getAngle());
        gradientFill.setPathType(mapPitchCode(gradient.getPathType()));
        gradientFill.setTileFlip(mapSlantCode(gradient.getTileFlip()));
        for (int i = 0; i < gradient.getStops().getCount(); i++) {
            ShapeGradient.Stop stop = gradient.getStops().get(i);
            ChartModel chart = null;
            // The chart used to resolve colors is looked up again for every stop.
            if (sheetContext.hasChart()) {
                chart = (ChartModel) sheetContext.getContainer().getContent();
            }
            Color2 color = stop.color.resolve(renderContext, chart);
            Color2 stopColor = new Color2(stop.getAlpha() * 255 / 100, color);
            gradientFill.getStopList().addStop(stopColor, (float) stop.getPosition());
        }
    }

    /**
     * For top-level vertical contexts, swaps the bounding box about its center. It runs for the
     * listed types, and also for type 1 when the context has a chart. Nested contexts are never
     * changed.
     */
    private static void applyVerticalOffset(SheetContext ctx, ShapeLayout layout) {
        boolean nested = ctx.hasParent();
        boolean flag = true;
        boolean typeMatches = false;
        if (!nested) {
            if (ctx.getType() == 20 || ctx.getType() == 32 || ctx.getType() == 2061 || ctx.getType() == 2 || ctx.getType() == 87
                    || ctx.getType() == 13 || ctx.getType() == 67 || ctx.getType() == 66 || ctx.getType() == 68) {
                typeMatches = true;
            }
            if (!ctx.hasChart() || ctx.getType() != 1) {
                flag = typeMatches;
            }
        } else {
            flag = false;
        }
        if (flag) {
            int width = ctx.getWidth();
            int height = ctx.getHeight();
            // Half the difference uses integer division. Width 100 and height 40 move x by +30 and
            // y by -30; a taller box moves the other way, and an odd difference such as 61 gives
            // 30.
            int difference = Math.abs(width - height);
            boolean isVertical = ctx.isVertical();
            float y;
            if (width > height) {
                if (!isVertical) {
                    return;
                }
                float x = layout.getBoundsX();
                float half = difference / 2;
                layout.setBoundsX(x + half);
                y = layout.getBoundsY() - half;
            } else {
                if (!isVertical) {
                    return;
                }
                float x = layout.getBoundsX();
                float half = difference / 2;
                layout.setBoundsX(x - half);
                y = layout.getBoundsY() + half;
            }
            layout.setBoundsY(y);
        }
    }

    /**
     * Fills one layout from one context, recursing for groups. Margins and crop bounds come first,
     * so a layout in mode -1, a skipped context, or one failing needsRender ends with only those.
     * Otherwise position, size, type-specific content, fill, line, flips, flags and control data
     * follow, in that order.
     */
    static void layoutElement(SheetContext ctx, ShapeLayout layout, RenderSettings options) {
        RenderSettings effectiveOptions;
        if (options == null) {
            // A null options argument gets a default RenderSettings, which also decides whether
            // the control block at the end runs.
            effectiveOptions = new RenderSettings();
        } else {
            effectiveOptions = options;
        }
        TextBodyFormat bodyFormat = ctx.getData().getBodyFormat();
        TextInsets margins = new TextInsets(0, 0, 0, 0);
        layout.context = ctx;
        layout.shapeProvider = ctx.tool;
        computeMargins: {
            // Auto margins use the anchor cell's indent. Alignments 257 and 512 set left and
            // right, 512 with vertical alignment 3 sets left, right and top, and 259 sets right
            // only. Any other alignment falls through to the explicit margins.
            if (bodyFormat.isAutoMargin() && ctx.isAutoSized()) {
                float indent = ShapeTransformer.indentToPoints(ctx.getAnchorCell().getStyle().getIndent());
                double c;
                if ((ctx.getData().getAlignment() == 257 || ctx.getData().getAlignment() == 512) && ctx.getVerticalAlignment() != 3) {
                    c = indent;
                    margins.setLeft(c);
                    margins.setRight(c);
                    break computeMargins;
                }
                if (ctx.getData().getAlignment() == 512) {
                    double c2 = indent;
                    margins.setLeft(c2);
                    margins.setRight(c2);
                    margins.setTop(c2);
                    break computeMargins;
                }
                if (ctx.getData().getAlignment() == 259) {
                    c = indent;
                    margins.setRight(c);
                    break computeMargins;
                }
            }
            // Explicit margins are in points, converted to device units by dpi/72 and truncated.
            margins.setLeft((int) (bodyFormat.getLeftMargin() * UnitConverter2.getDpi() / 72.0d));
            margins.setTop((int) (bodyFormat.getTopMargin() * UnitConverter2.getDpi() / 72.0d));
            margins.setRight((int) (bodyFormat.getRightMargin() * UnitConverter2.getDpi() / 72.0d));
            margins.setBottom((int) (bodyFormat.getBottomMargin() * UnitConverter2.getDpi() / 72.0d));
        }
        layout.setMargin(margins);
        double[] crop = ctx.getData().crop;
        // A crop rectangle in points becomes the original bounds, shifted by the parent's
        // accumulated offsets when the context is nested.
        if (crop != null) {
            float[] offsets = {0.0f, 0.0f};
            if (ctx.hasParent()) {
                offsets = computeOffsets((SheetContext) ctx.getParent());
            }
            layout.setOriginalBounds(new Rect3((float) UnitConverter2.pointsToPixels(crop[0]) + offsets[0], (float) UnitConverter2.pointsToPixels(crop[1]) + offsets[1],
                    (float) UnitConverter2.pointsToPixels(crop[2]), (float) UnitConverter2.pointsToPixels(crop[3])));
        }
        // A layout in mode -1 and a skipped context stop here, after margins and crop.
        if (layout.getLayoutMode() == -1) {
            return;
        }
        if (ctx.isSkipped()) {
            return;
        }
        // Entries 4 and 5 of the transformed bounds decide visibility through needsRender; entries
        // 2 and 3 supply the size of top-level contexts.
        float[] bounds = ctx.getTransformedBounds(ctx.getRotation());
        if (!needsRender(ctx, bounds[4], bounds[5])) {
            return;
        }
        float top;
        // Top-level contexts use their own left and top; nested ones use offsets summed through
        // their ancestors.
        if (!ctx.hasParent()) {
            layout.setBoundsX(ctx.getLeft());
            top = ctx.getTop();
        } else {
            float[] offsets = computeOffsets(ctx);
            layout.setBoundsX(offsets[0]);
            top = offsets[1];
        }
        layout.setBoundsY(top);
        applyVerticalOffset(ctx, layout);
        float height;
        if (!ctx.hasParent()) {
            layout.setContentWidth(bounds[2]);
            height = bounds[3];
        } else {
            layout.setContentWidth(ctx.getWidth());
            height = ctx.getHeight();
        }
        layout.setContentHeight(height);
        layout.chartBacked = ctx.hasChart();
        layout.setSubType(ctx.getStyleType());
        layout.setParentContext(ctx.getContext());
        layout.setClipContext(ctx.getSheet());
        layout.notifyChange(ctx.getState());
        CellFormat6 cellFormat = ctx.getLine();
        switch (ctx.getType()) {
            case 0: {
                SheetContext group = ctx;
                ArrayList sortedChildren = new ArrayList<>();
                // Children are kept sorted by z-order.
                for (SheetContext child : (Iterable<SheetContext>) group.getChildren()) {
                    SheetContext target = child.getTarget();
                    if (sortedChildren.size() != 0) {
                        int i2 = 0;
                        boolean inserted;
                        while (true) {
                            if (i2 >= sortedChildren.size()) {
                                inserted = false;
                                break;
                            }
                            // A child goes before the first entry with a larger z-order, so
                            // children with equal z-order keep their original order. The list
                            // holds each child's target, while the comparison reads the child's
                            // own z-order.
                            if (((SheetContext) sortedChildren.get(i2)).getZOrder() > child.getZOrder()) {
                                sortedChildren.add(i2, target);
                                inserted = true;
                                break;
                            }
                            i2++;
                        }
                        if (inserted) {
                            continue;
                        }
                    }
                    ListUtil.add(sortedChildren, target);
                }
                applyCenterOffset(ctx, layout);
                // Children get a copy of the options with controls switched off, so no control
                // block runs for them.
                RenderSettings childOptions = new RenderSettings();
                childOptions.copyFrom(effectiveOptions);
                childOptions.renderControls = false;
                for (int i2 = 0; i2 < sortedChildren.size(); i2++) {
                    SheetContext child = (SheetContext) sortedChildren.get(i2);
                    // The child inherits flagB before this context's flagB is cleared further
                    // down.
                    child.flagB = ctx.flagB;
                    ShapeLayout childLayout = new ShapeLayout(mapShapeCode(child.getType()));
                    // vertical marks a group child; buildImage and drawElement move only unmarked
                    // layouts to the origin.
                    childLayout.vertical = true;
                    if (child.getType() == 5) {
                        childLayout.chartChild = true;
                        childLayout.chart = ((TextRunNode) sortedChildren.get(i2)).getShape();
                    }
                    layoutElement(child, childLayout, childOptions);
                    ListUtil.add(layout.children, childLayout);
                }
                break;
            }
            case 1: {
                LineShape lineShape = (LineShape) ctx;
                applyBorderFlags(cellFormat, layout);
                applyFillMode(ctx, layout);
                applyCenterOffset(ctx, layout);
                break;
            }
            case 2: {
                SheetContext rectangle = (RectangleShape) ctx;
                applyTextRuns(rectangle.getData(), rectangle, layout, effectiveOptions);
                applyCenterOffset(ctx, layout);
                break;
            }
            case 3: {
                SheetContext oval = (OvalShape) ctx;
                applyTextRuns(oval.getData(), oval, layout, effectiveOptions);
                applyCenterOffset(ctx, layout);
                break;
            }
            case 4:
                applyFillMode(ctx, layout);
                applyBorderFlags(cellFormat, layout);
                applyTextRuns(ctx.getData(), ctx, layout, effectiveOptions);
                applyValueLabels(ctx, layout);
                applyCenterOffset(ctx, layout);
                break;
            case 6: {
                SheetContext textBox = (TextBoxShape) ctx;
                applyTextRuns(textBox.getData(), textBox, layout, effectiveOptions);
                applyCenterOffset(ctx, layout);
                if (ctx.hasData()) {
                    applyValueLabels(ctx, layout);
                    applyTimedGroups(ctx, layout);
                }
                break;
            }
            case 7: {
                SheetContext button = (ButtonShape) ctx;
                Document5 document = button.getData();
                applyTextRuns(document, button, layout, effectiveOptions);
                break;
            }
            case 8:
            case 24:
                applyCenterOffset(ctx, layout);
                break;
            case 11: {
                CheckBoxShape checkBox = (CheckBoxShape) ctx;
                applyTextRuns(checkBox.getData(), checkBox, layout, effectiveOptions);
                // The check state goes through mapArrowCode, so 1 and 2 are kept and anything else
                // becomes 0.
                layout.setCheckState(mapArrowCode(checkBox.getCheckState()));
                break;
            }
            case 12: {
                BooleanCell booleanCell = (BooleanCell) ctx;
                applyTextRuns(booleanCell.getData(), booleanCell, layout, effectiveOptions);
                if (booleanCell.isChecked()) {
                    layout.setCheckState(1);
                    break;
                }
                layout.setCheckState(0);
                break;
            }
            case 14: {
                SheetContext labelShape = (LabelShape) ctx;
                Document5 document = labelShape.getData();
                applyTextRuns(document, labelShape, layout, effectiveOptions);
                break;
            }
            case 16: {
                ScrollBarModel scrollBar = (ScrollBarModel) ctx;
                layout.setMinimum(scrollBar.getMinimum());
                layout.setMaximum(scrollBar.getMaximum());
                int value = scrollBar.getValue();
                layout.setCurrentValue(value);
                break;
            }
            case 17: {
                ShapeCell shapeCell = (ShapeCell) ctx;
                layout.setMinimum(shapeCell.getMinimum());
                layout.setMaximum(shapeCell.getMaximum());
                int value = shapeCell.getCurrentValue();
                layout.setCurrentValue(value);
                break;
            }
            case 18: {
                ListComponent listComponent = (ListComponent) ctx;
                // With labels, the items come from the first column of the source range, one per
                // row, with an empty string for a missing cell. Otherwise they come from a
                // ListData tool, which also supplies the selected indices.
                if (listComponent.labels != null) {
                    ObjectData range = listComponent.getSourceRange();
                    if (range != null) {
                        for (int i2 = range.getFirstRow(); i2 <= range.getLastRow(); i2++) {
                            Cell cell = range.cells.getCell(i2, range.getFirstColumn());
                            if (cell == null) {
                                layout.getItems().add("");
                            } else {
                                layout.getItems().add(cell.getText());
                            }
                        }
                    }
                    if (listComponent.getSelection() != null) {
                        layout.setSelection(listComponent.getSelection());
                    }
                    break;
                }
                ListData listData = ObjectLookup.castOrNull(ctx.tool, ListData.class);
                if (listData != null) {
                    for (int i2 = 0; i2 < listData.entries.size(); i2++) {
                        ListData.Item item = (ListData.Item) listData.entries.get(i2);
                        layout.getItems().add(item.text);
                        if (item.selected) {
                            layout.getSelectedIndices().add(Integer.valueOf(i2));
                        }
                    }
                }
                break;
            }
            case 19: {
                SheetContext groupShape = (GroupShape) ctx;
                Document5 document = groupShape.getData();
                applyTextRuns(document, groupShape, layout, effectiveOptions);
                break;
            }
            case 20: {
                DropDownShape dropDown = (DropDownShape) ctx;
                String value;
                // With labels, the items come from the source range and the value from the
                // selected text. Without labels, the value comes from an ObjectDict tool. A
                // missing selected text or tool leaves the value unset.
                if (dropDown.labels != null) {
                    ObjectData range = dropDown.getSourceRange();
                    if (range != null) {
                        for (int i2 = range.getFirstRow(); i2 <= range.getLastRow(); i2++) {
                            Cell cell = range.cells.getCell(i2, range.getFirstColumn());
                            if (cell == null) {
                                layout.getItems().add("");
                            } else {
                                layout.getItems().add(cell.getText());
                            }
                        }
                    }
                    if (dropDown.getSelectedText() == null) {
                        break;
                    }
                    value = dropDown.getSelectedText();
                } else {
                    ObjectDict valueObject = ObjectLookup.castOrNull(ctx.tool, ObjectDict.class);
                    if (valueObject == null) {
                        break;
                    }
                    value = valueObject.value;
                }
                layout.setValue(value);
                break;
            }
            case 25: {
                LabelCell labelCell = (LabelCell) ctx;
                SheetContext target = labelCell;
                applyStaffOffsets(labelCell, layout);
                Document5 document = labelCell.getData();
                applyTextRuns(document, target, layout, effectiveOptions);
                break;
            }
            case 29:
                applyFillMode(ctx, layout);
                applyTextRuns(ctx.getData(), ctx, layout, effectiveOptions);
                applyValueLabels(ctx, layout);
                applyAnnotation(ctx, layout);
                applyCenterOffset(ctx, layout);
                break;
            case 30:
                applyFillMode(ctx, layout);
                applyBorderFlags(cellFormat, layout);
                applyValueLabels(ctx, layout);
                applyAnnotation(ctx, layout);
                applyTextRuns(ctx.getData(), ctx, layout, effectiveOptions);
                applyCenterOffset(ctx, layout);
                applyTimedGroups(ctx, layout);
                applyTableStyle(ctx, layout);
                applyListStyle(ctx, layout);
                break;
            case 31: {
                SheetContext textDecoder = ctx;
                applyTextRuns(textDecoder.getData(), textDecoder, layout, effectiveOptions);
                applyCenterOffset(ctx, layout);
                break;
            }
            default:
                break;
        }
        // Fill, line and flips are applied for every type after the type-specific steps, and for
        // groups only after all children are laid out.
        applyBorderStyle(ctx, layout);
        applyTextFormat(cellFormat, layout);
        copyMargins(ctx, layout);
        // flagA and flagB are handed to the layout and reset on the context, so a second layout of
        // the same context sees them as false.
        layout.setFlagA(ctx.flagA);
        ctx.flagA = false;
        layout.setFlagB(ctx.flagB);
        ctx.flagB = false;
        // The control block runs only when the options allow it. DrawingFont children always have it
        // switched off.
        if (ctx.getControl() != null && effectiveOptions.renderControls) {
            layout.hasControl = true;
            // Type 1 gives items from the source range and a value. Types 2 and 6 set text, a
            // non-transparent fill, font and check state. Type 3 selects the items whose text
            // equals the control value. Type 4 sets text and turns a forced fill and a dirty
            // border into transparent and a grey 1-unit border. Type 10 copies the range values.
            switch (ctx.getControl().getType()) {
                case 1: {
                    if (ctx.labels != null) {
                        ObjectData range = ctx.getSourceRange();
                        if (range != null) {
                            for (int i3 = range.getFirstRow(); i3 <= range.getLastRow(); i3++) {
                                Cell cell = range.cells.getCell(i3, range.getFirstColumn());
                                if (cell == null) {
                                    layout.getItems().add("");
                                } else {
                                    layout.getItems().add(cell.getText());
                                }
                            }
                        }
                    }
                    ActiveXControl control = ctx.getControl();
                    if (control.getValue() != null) {
                        layout.setValue(control.getValue());
                    }
                    break;
                }
                case 2: {
                    ActiveXControl control = ctx.getControl();
                    layout.setText(control.getText());
                    Color2 fillColor = OleColor.toColor(control.getFillColor());
                    // Only a non-transparent control fill replaces the fill and detaches the
                    // layout info object.
                    if (!fillColor.isTransparent()) {
                        layout.getFillInfo().setForced(false);
                        layout.getFillInfo().setFormat(fillColor);
                        layout.getFillInfo().setLayoutInfo(null);
                    }
                    if (control.getRun() != null) {
                        layout.setFont(MathUtil2.createFont("", control.getRun(), effectiveOptions));
                        layout.setBackgroundStyle(new Color2(255, control.getRun().getColor()));
                        applyTextStyle(control.getRun(), layout.getViewOptions());
                    }
                    layout.setCheckState(mapArrowCode(control.getState()));
                    break;
                }
                case 3: {
                    ActiveXControl control = ctx.getControl();
                    ArrayList list = new ArrayList<>();
                    if (ctx.labels != null) {
                        ObjectData range = ctx.getSourceRange();
                        if (range != null) {
                            for (int i2 = range.getFirstRow(); i2 <= range.getLastRow(); i2++) {
                                Cell cell = range.cells.getCell(i2, range.getFirstColumn());
                                if (cell == null) {
                                    layout.getItems().add("");
                                } else {
                                    layout.getItems().add(cell.getText());
                                    // Example: rows 'a', 'b', 'a' with value 'a' select indices 0
                                    // and 2. An empty cell adds an item but never matches, and the
                                    // selection is set only when labels exist.
                                    if (control.getValue() != null && StringUtil.areEqual(cell.getText(), control.getValue())) {
                                        ListUtil.add(list, layout.getItems().size() - 1);
                                    }
                                }
                            }
                        }
                        layout.setSelection(list);
                    }
                    break;
                }
                case 4:
                    layout.setText(ctx.getControl().getText());
                    if (true == layout.getFillInfo().isForced()) {
                        layout.getFillInfo().setForced(false);
                        layout.getFillInfo().setFormat(Color2.TRANSPARENT);
                    }
                    if (true == layout.getBorderInfo().isDirty()) {
                        layout.getBorderInfo().setForced(false);
                        layout.getBorderInfo().setFormat(Color2.argb(255, 188, 188, 188));
                        layout.getBorderInfo().setWidth(1.0f);
                    }
                    break;
                case 6: {
                    ActiveXControl control = ctx.getControl();
                    layout.setText(control.getText());
                    Color2 fillColor = OleColor.toColor(control.getFillColor());
                    if (!fillColor.isTransparent()) {
                        layout.getFillInfo().setForced(false);
                        layout.getFillInfo().setFormat(fillColor);
                        layout.getFillInfo().setLayoutInfo(null);
                    }
                    if (control.getRun() != null) {
                        layout.setFont(MathUtil2.createFont("", control.getRun(), effectiveOptions));
                        layout.setBackgroundStyle(new Color2(255, control.getRun().getColor()));
                        applyTextStyle(control.getRun(), layout.getViewOptions());
                    }
                    // Type 6 treats only state 1 as checked, while type 2 maps its state through
                    // mapArrowCode.
                    if (control.getState() == 1) {
                        layout.setCheckState(1);
                    } else {
                        layout.setCheckState(0);
                    }
                    break;
                }
                case 10: {
                    ActiveXControl control = ctx.getControl();
                    layout.setCurrentValue(control.getCurrentValue());
                    layout.setMaximum(control.getMaximum());
                    layout.setMinimum(control.getMinimum());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Renders one context into the byte stream. Type 5 delegates to its chart shape. Otherwise the
     * target, if any, is laid out with the given options and rendered through buildPage; a layout
     * without a chart is not rendered.
     */
    static void drawElement(ByteStream byteStream, RenderSettings options, SheetContext sheetContext) {
        if (sheetContext.getType() == 5) {
            ((TextRunNode) sheetContext).getShape().render(byteStream, options);
            return;
        }
        SheetContext target = sheetContext.getTarget();
        if (target == null) {
            return;
        }
        ShapeLayout shapeLayout = new ShapeLayout(mapShapeCode(target.getType()));
        layoutElement(target, shapeLayout, options);
        if (!shapeLayout.vertical) {
            shapeLayout.setBoundsX(0.0f);
            shapeLayout.setBoundsY(0.0f);
        }
        if (!shapeLayout.hasChart()) {
            return;
        }
        RenderJob renderJob = buildPage(target, shapeLayout, byteStream, options.getImageType(), options);
        if (renderJob != null) {
            renderJob.run();
        }
    }

    /**
     * Adds an empty-text RunLine carrying an inline object, styled from its run, and sets the
     * shape-wide color to that run's color. Variant 2 gives alignment 7, variant 3 gives 8, and
     * anything else gives 1.
     */
    private static void addTextItem(TypeRecord2 inlineObject, ShapeLayout shapeLayout) {
        DrawingFont font = MathUtil2.createFont("", inlineObject.getRun(), null);
        shapeLayout.setBackgroundStyle(new Color2(255, inlineObject.getRun().getColor()));
        RunStyle style = toStyle(inlineObject.getRun());
        int anchorType = inlineObject.variant;
        int alignment = anchorType == 2 ? 7 : anchorType == 3 ? 8 : 1;
        RunLine runLine = new RunLine("", font, new Color2(255, inlineObject.getRun().getColor()), style, 2, alignment);
        runLine.setInlineObject(inlineObject);
        ListUtil.add(shapeLayout.getRuns(), runLine);
    }

    /**
     * Copies the span's baseline, spacing, numbering id and field status onto the run line.
     * Underline, strike and highlight are copied only when the span has them; otherwise the line
     * keeps its own values.
     */
    private static void applyRunProperties(RunLine runLine, RunSpan span) {
        runLine.setBaseline(span.getBaseline(false));
        Decoration decoration = span.getUnderline();
        if (decoration != null) {
            runLine.getUnderline().set(decoration);
        }
        decoration = span.getStrike();
        if (decoration != null) {
            runLine.getStrike().set(decoration);
        }
        decoration = span.getHighlight();
        if (decoration != null) {
            runLine.getHighlight().set(decoration);
        }
        runLine.setSpacingBefore(span.getSpacingBefore());
        runLine.setSpacingAfter(span.getSpacingAfter());
        if (span.getParagraph() != null) {
            runLine.numberingId = span.getParagraph().numberingId;
        }
        if (span instanceof FieldSpan) {
            runLine.isField = true;
        }
    }

    private static void addTextItems(ArrayList items, ShapeLayout shapeLayout) {
        for (int i = 0; i < items.size(); i++) {
            addTextItem((TypeRecord2) items.get(i), shapeLayout);
        }
    }

    /**
     * Decides from the transformed offsets whether a context is laid out past the crop step. Types
     * 11 and 12, and style types 12 and 36, always pass. Style types 0, 20, 32 and 34 accept zero
     * on one axis but not on both: (0, 5) passes, while (0, 0) and (-1, 5) fail. Every other style
     * needs both offsets positive.
     */
    private static boolean needsRender(SheetContext ctx, float offsetX, float offsetY) {
        if (ctx.getType() == 12 || ctx.getType() == 11) {
            return true;
        }
        switch (ctx.getStyleType()) {
            case 12:
            case 36:
                return true;
            case 0:
            case 20:
            case 32:
            case 34:
                if (offsetX == 0.0f && offsetY == 0.0f) {
                    return false;
                }
                return !(offsetX < 0.0f) && !(offsetY < 0.0f);
            default:
                return !(offsetX <= 0.0f) && !(offsetY <= 0.0f);
        }
    }

    /**
     * Compares name, size, bold, italic, underline and strikeout; a null on exactly one side
     * counts as different.
     */
    private static boolean sameStyle(DrawingFont first, DrawingFont second) {
        if (first != null || second == null) {
            if (second != null || first == null) {
                if (!StringUtil.areEqual(first.getName(), second.getName())) {
                    return false;
                }
                if (first.getSize() != second.getSize()) {
                    return false;
                }
                if (first.isBold() != second.isBold()) {
                    return false;
                }
                if (first.isItalic() != second.isItalic()) {
                    return false;
                }
                if (first.isUnderline() != second.isUnderline()) {
                    return false;
                }
                if (first.isStrikeout() != second.isStrikeout()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Codes 0 to 4 map to themselves and everything else maps to 5; used for the gradient tile
     * flip.
     */
    static int mapSlantCode(int style) {
        if (style != 0) {
            if (style != 1) {
                if (style != 2) {
                    if (style != 3) {
                        return style != 4 ? 5 : 4;
                    } else {
                        return 3;
                    }
                }
                return 2;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Copies the start and end arrow settings into the border: types through mapBorderWidth,
     * widths through mapDashCode and lengths through mapCapCode.
     */
    private static void applyBorderFlags(CellFormat6 style, ShapeLayout shapeLayout) {
        shapeLayout.getBorderInfo().setStartArrowType(mapBorderWidth(style.getStartArrowType()));
        shapeLayout.getBorderInfo().setStartArrowWidth(mapDashCode(style.getStartArrowWidth()));
        shapeLayout.getBorderInfo().setStartArrowLength(mapCapCode(style.getStartArrowLength()));
        shapeLayout.getBorderInfo().setEndArrowType(mapBorderWidth(style.getEndArrowType()));
        shapeLayout.getBorderInfo().setEndArrowWidth(mapDashCode(style.getEndArrowWidth()));
        shapeLayout.getBorderInfo().setEndArrowLength(mapCapCode(style.getEndArrowLength()));
    }
}
