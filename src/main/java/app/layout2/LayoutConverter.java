package app.layout2;

import app.core.Casts;
import app.core.CoordinateCodec;
import app.core.Color2;
import app.core.MapUtils;
import app.core.StringIndexMap2;
import app.core.StringUtils3;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class LayoutConverter {
    private static final StringIndexMap2 gb2312Codec = new StringIndexMap2("gb2312");
    private HashMap<String, String> fontNameMap;
    private boolean inheritStyle;
    private PropertyApplier2 styleResolver;
    private Document rootNode;
    private SourceData options;
    private DocumentContext document;

    LayoutConverter(Document rootNode, DocumentContext document, SourceData options) {
        this.rootNode = rootNode;
        this.options = options;
        this.document = document;
    }

    static RunSource styleFor(TextRunBase2 node, SourceData options) {
        return buildStyle(node, false, options);
    }

    private static RunSource buildStyle(Node2 node, boolean inherit, SourceData options) {
        int flags;
        if (inherit) {
            flags = 5;
        } else {
            flags = 1;
        }

        if (!options.getRevisionOptions().isLocked()) {
            flags |= 8;
        }

        RunSource run = null;

        int nodeType = node.getNodeType();
        StyledBox box;
        if (nodeType != 6) {
            if (nodeType != 8) {
                if (nodeType != 28) {
                    if (nodeType != 35) {
                        TableNode table;
                        if (nodeType != 17 && nodeType != 18) {
                            if (node instanceof Footnote) {
                                // A footnote reference has no run node: its mark keeps the run properties.
                                run = (RunSource) ((Footnote) node).getProperties().copyResolved();
                            } else if (node instanceof TextRunBase2) {
                                table = (TextRunBase2) node;
                                run = MergeUtil.createProperties(table, flags);
                            }
                        } else {
                            table = (ShapeBase) node;
                            run = MergeUtil.createProperties(table, flags);
                        }
                    } else {
                        // mathElement
                        run = new RunSource();
                        run.setFlagsAt130(MergeUtil.createProperties((MathElement) node, flags).getFlagsAt130());
                    }
                } else {
                    // section
                    run = MergeUtil.createProperties(new NodeDelegate((Section2) node), flags);
                }
            } else {
                box = (StyledBox) node;
                run = box.createStyleFor(flags);
            }
        } else {
            box = ((LayoutNode) node).getLastCell().getLastStyledBox();
            run = box.createStyleFor(flags);
        }

        if (run == null) {
            run = new RunSource();
        }

        return options.getRevisionOptions().shouldApply() ? options.getRevisionOptions().applyStyles(run) : run;
    }

    static RunSource computeStyle(StyledBox box, boolean skipNumberStyle, boolean numbered) {
        int fieldFlags = numbered ? 9 : 1;
        return box.getListLabel().buildProperties(skipNumberStyle, fieldFlags);
    }

    static DocumentProperties buildCellStyle(Node2 node, SourceData options) {
        int flags;
        if (node.getNodeType() == 8) {
            flags = 265;
        } else {
            flags = 1;
        }
        if (!options.getRevisionOptions().isLocked()) {
            flags |= 0x10;
        }

        DocumentProperties props;
        if (node.getNodeType() == 8) {
            props = ((StyledBox) node).createStyleWithFlags(flags);
        } else {
            props = buildRowStyle((LayoutNode) node, flags);
        }

        if (node.getNodeType() == 8 && node.getAncestorOfType(19) != null) {
            DocumentProperties copy = new DocumentProperties();
            copy.setHidden(props.isHidden());
            copy.setFontTable(props.getFontTable());
            copy.setPaddingData(props.getPaddingData());
            copy.setSpacingMap(props.getSpacingMap());
            copy.setFontEntry(props.getFontEntry());
            copy.setFontData(props.getFontData());
            copy.setShadingInfo(props.getShadingInfo());
            return copy;
        } else {
            return props;
        }
    }

    static DocumentProperties buildRowStyle(LayoutNode row, int flags) {
        return row.getLastCell().getLastStyledBox().createStyleWithFlags(flags);
    }

    private static PlayerSettings buildSection(DocumentContext3 table, DocumentContext context, SourceData options) {
        ParseContext parse = table.getFirstRow().getData();
        PlayerSettings settings = new PlayerSettings(context);
        ParagraphFormat3 format = settings.copySettings();

        settings.setLeftMargin(CoordinateCodec.unitsToPoints(TableLayout2.containerHeight(table.getParentNode())));
        settings.setOrder(RangeCounter.getNestingDepth(table));

        settings.setLocked(LineBuilder.isIgnorable(table));
        DeltaList deltaList = (DeltaList) table.getProperties().getValue(5107);
        if (deltaList != null) {
            settings.setIntList(deltaList.deltas);
        }

        settings.setVisible(LineBuilder.hasNonZeroSpacing(table));

        if (table.getFirstRow().hasActiveFlags()) {
            settings.setIndex(table.getFirstRow().getFlagValue() * 50);
        }

        for (int i = 0; i < parse.getCount(); i++) {
            int key = parse.keyAt(i);
            Object value = parse.valueAt(i);
            if (value == null) {
                continue;
            }

            switch (key) {
                case 4150:
                    format.setWidowControl((Integer) value);
                    break;
                case 4160:
                    format.setAlignment((Integer) value);
                    break;
                case 4170:
                    format.setLeftIndent(toScaledInt(value));
                    break;
                case 4180:
                    format.setLineRule((Integer) value);
                    break;
                case 4190:
                    format.setRightIndent(toScaledInt(value));
                    break;
                case 4200:
                    format.setOutline((Integer) value);
                    break;
                case 4210:
                    format.setSpaceAfter(((Integer) value).intValue() * 50);
                    break;
                case 4220:
                    format.setLineSpacing(((Integer) value).intValue() * 50);
                    break;
                case 4230:
                    settings.setPlacement(((PreferredWidth) value).normalize());
                    break;
                case 4240:
                    settings.setCompact((Boolean) value);
                    break;
                case 4270:
                    format.setTabStop(((Integer) value).intValue() * 50);
                    break;
                case 4280:
                    format.setKeepNext(((Integer) value).intValue() * 50);
                    break;
                case 4340:
                    settings.setWeight(((Integer) value).intValue() * 50);
                    break;
                case 4350:
                    format.setPageBreak((Boolean) value);
                    break;
                case 4380:
                    settings.setWrapped((Boolean) value);
                    break;
                case 5010:
                    settings.setTitle((String) value);
                    break;
            }
        }

        if (!options.isPaginated()) {
            format.setDropCap(3);
        }

        if (parse.isFloating() && !hasAttr(table, 18)) {
            adjustWrap(format, 5);
            if (format.hasDropCap()) {
                fixVerticalAlign(table, parse, format);
                clampMinimums(format);
                if (!parse.hasProperty(4170) && format.getLineRule() == 0) {
                    format.setLineRule(1);
                }

                if (hasAttr(table, 7)) {
                    format.setPageBreak(false);
                }

                settings.setStyles(ParagraphFormat3.resolveFormat(format));
            }
        }

        if (settings.isCompact() && table.getProperties().getValueState() == null) {
            ValueState valueState = new ValueState();
            table.getProperties().setValueState(valueState);
        }

        return PlayerSettings.resolve(settings);
    }

    private RunStyle buildInline(Node2 node, boolean inherit, DocumentContext context) {
        if (node.getNodeType() == 21 || node.getNodeType() == 26) {
            node.getText();
        }

        RunSource run = buildStyle(node, inherit, options);
        int i1;
        boolean lowerOrSpace = false;
        boolean micro;
        if (node.getNodeType() != 21 && node.getNodeType() != 26 && (node.getNodeType() != 20 || ((Footnote) node).isNumbered())) {
            if (node.getNodeType() == 8
                    || (node.getNodeType() == 20 && ((Footnote) node).isNumbered())
                    || node.getNodeType() == 25) {
                if (run.getBidiFlags().toBoolean() || run.getHyphenFlags().toBoolean()) {
                    i1 = 2;
                } else {
                    i1 = 3;
                }
                if (node.getNodeType() == 20) {
                    i1 = lookupAlign(node);
                }
            } else {
                i1 = 3;
            }
            micro = false;
        } else {
            char text;
            String nodeText;
            if (node.getNodeType() != 20) {
                nodeText = node.getText();
                text = nodeText.charAt(0);
            } else {
                Footnote footnote = (Footnote) node;
                if (!StringUtils3.isNotEmpty(footnote.getText())) {
                    text = '\u0000';
                } else {
                    nodeText = footnote.getText();
                    text = nodeText.charAt(0);
                }
            }
            i1 = Writer2.scriptOf(text);
            lowerOrSpace = text == ' ' || Character.isLowerCase(text);
            micro = !MicroSignCheck.isNotMicro(text);
        }

        RunStyle style = buildBox(run, i1, lowerOrSpace, micro, context, node, options);
        if (node.getNodeType() == 20 && style.isFlag64Set()) {
            style.setResourceName(FontRef.resolveFont(run.getCsFont(), node.getDocument().getLayoutEngine()));
        }

        return style;
    }

    static RunStyle buildTextRun(StyledBox box, DocumentContext context, boolean skipNumberStyle, boolean numbered, SourceData options, int revisionType, int i1, boolean z3, boolean useCsFont, String altFamily, String s1) {
        StyleContext styleContext = options.getRevisionOptions();
        RunSource run = computeStyle(box, skipNumberStyle, numbered);
        run.removeValue(12);
        run.removeValue(14);
        run.removeValue(10010);

        if (revisionType == 2) {
            NamedValueRef revision = box.getStyleProps().getInsertion();
            run.setProperty(12, revision != null ? new CloneableNode(1, revision.getName(), revision.getValue()) : new CloneableNode(1));
        } else if (revisionType == 3) {
            NamedValueRef revision = box.getStyleProps().getDeletion();
            run.setProperty(14, revision != null ? new CloneableNode(0, revision.getName(), revision.getValue()) : new CloneableNode(0));
        }

        RunSource resolved = styleContext.applyStyles(run);
        boolean bidi = (Boolean) box.getPropertyOrDefault(1560, numbered ? 1 : 0);
        i1 = resolveAlign(i1, bidi, resolved);
        RunStyle style = buildBlock(resolved, i1, context, box, options);
        applyVisibility(style, bidi, i1, z3);

        if (useCsFont) {
            Theme theme = box.getDocument().getLayoutEngine();
            style.setResourceName(FontRef.resolveFont(resolved.getCsFont(), theme));
        }

        if (altFamily != null) {
            if (style.getResourceName() == null) {
                style.setResourceName(style.getTextValue());
            }
            style.setText(altFamily);
        }

        style.setFlag4(false);
        style.setFlag8(false);
        style.setFlag16(false);
        style.setFlag32(false);
        style.setFlag128(s1 != null && needsBorderLine(box, context, options) && PageRef.matchesAt(style.getTextValue(), s1.charAt(0)));
        style.setPrimary(isSimpleRun(box, numbered));
        return RunStyle.resolveOwner(style);
    }

    private static RunStyle buildBlock(RunSource run, int i, DocumentContext context, Node2 node, SourceData options) {
        return buildBox(run, i, false, false, context, node, options);
    }

    private static RunStyle buildBox(RunSource run, int i, boolean z, boolean z2, DocumentContext context, Node2 node, SourceData options) {
        DocumentNode2 ownerDocument = node.getDocument();
        RunStyle style = new RunStyle(context, ownerDocument.getSettings());
        Spacing spacing = Spacing.DEFAULT;
        DimensionHelper dimension = DimensionHelper.DEFAULT;
        Theme theme = ownerDocument.getLayoutEngine();
        ChartProperties chartProps = null;
        LayoutBox3 effectProps = null;
        int activeFlags = 0;
        ShadowEffect shadow = null;
        BorderSpec border = null;
        PageLayoutSettings pageLayout = null;
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        int i5 = 0;
        int i6 = 0;
        int i7 = 0;
        int i8 = 0;
        int i9 = 0;
        int i10 = 0;

        String s = null;
        String s1 = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        for (int index = 0; index < run.getCount(); index++) {
            int key = run.keyAt(index);
            Object value = run.valueAt(index);
            if (value == null) {
                continue;
            }

            switch (key) {
                case 10:
                    style.setFlag2(value == BoolExpr.TRUE);
                    break;
                case 12:
                    style.setFlag4(value != null);
                    break;
                case 13:
                    style.setFlag16(value != null);
                    break;
                case 14:
                    style.setFlag8(value != null);
                    break;
                case 15:
                    style.setFlag32(value != null);
                    break;
                case 20:
                    style.setShadingColor(normalizeColor((Color2) value));
                    break;
                case 45:
                    style.setYOffset((Integer) value);
                    break;
                case 60:
                    if (value == BoolExpr.TRUE) {
                        i2 |= 1;
                    }
                    break;
                case 70:
                    if (value == BoolExpr.TRUE) {
                        i2 |= 2;
                    }
                    break;
                case 80:
                    i9 = value == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 90:
                    if (value == BoolExpr.TRUE) {
                        i4 = 1;
                    } else {
                        i4 = 0;
                    }
                    break;
                case 100:
                    if (value == BoolExpr.TRUE) {
                        i5 = 1;
                    } else {
                        i5 = 0;
                    }
                    break;
                case 110:
                    if (value == BoolExpr.TRUE) {
                        i7 = 1;
                    } else {
                        i7 = 0;
                    }
                    break;
                case 120:
                    i6 = value == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 130:
                    style.setPrimary(value == BoolExpr.TRUE);
                    break;
                case 140:
                    style.setSpacingBefore((Integer) value);
                    break;
                case 150:
                    style.setWidthLimit(((Integer) value).intValue() * 50);
                    break;
                case 160:
                    style.setFillColor(normalizeColor((Color2) value));
                    break;
                case 170:
                    i8 = value == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 180:
                    i3 = value == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 190:
                    style.setAddToHash(CoordinateCodec.toLayoutUnits(clampSize(((Integer) value).intValue() / 2.0)));
                    break;
                case 200:
                    style.setIndent(-CoordinateCodec.halfPointsToUnits(((Integer) value).intValue()));
                    break;
                case 210:
                    style.setMode((Integer) value);
                    break;
                case 220:
                    style.setSize(CoordinateCodec.toLayoutUnits(((Integer) value).intValue() / 2.0));
                    break;
                case 230:
                    s = FontRef.resolveFont((FontRef) value, theme);
                    break;
                case 235:
                    s2 = FontRef.resolveFont((FontRef) value, theme);
                    s3 = FontRef.resolveFont((FontRef) value, theme);
                    break;
                case 240:
                    s4 = FontRef.resolveFont((FontRef) value, theme);
                    break;
                case 250:
                    if (value == BoolExpr.TRUE) {
                        activeFlags |= 1;
                    }
                    break;
                case 260:
                    if (value == BoolExpr.TRUE) {
                        activeFlags |= 2;
                    }
                    break;
                case 265:
                    style.setFlag64(value == BoolExpr.TRUE);
                    break;
                case 268:
                    style.setFlag128(value == BoolExpr.TRUE);
                    break;
                case 270:
                    s1 = FontRef.resolveFont((FontRef) value, theme);
                    break;
                case 290:
                    style.setTabLength(clampPercent((Integer) value));
                    break;
                case 300:
                    i10 = value == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 330:
                    style.setFlag4096(value == BoolExpr.TRUE);
                    break;
                case 350:
                    style.setHeight(CoordinateCodec.toLayoutUnits(clampSize(((Integer) value).intValue() / 2.0)));
                    break;
                case 360:
                    LineFormat lineFormat = (LineFormat) value;
                    dimension = new DimensionHelper(context);
                    dimension.setWidth((float) lineFormat.getWeight());
                    dimension.setStyle(lineFormat.getStyle());
                    dimension.setColor(normalizeColor(lineFormat.getTheme()));
                    dimension.setDistance((float) lineFormat.getDistance());
                    dimension.setVisible(lineFormat.isVisible());
                    dimension.setShadow(lineFormat.isShadow());
                    break;
                case 370:
                    BorderDescriptor shading = (BorderDescriptor) value;
                    spacing = new Spacing(context, false);
                    spacing.setStart(normalizeColor(shading.getForeground()));
                    spacing.setEnd(normalizeColor(shading.getBackground()));
                    spacing.setWeight(shading.getTexture());
                    break;
                case 380:
                    style.setDrawn((Integer) value);
                    break;
                case 390:
                    style.setVisible((Integer) value);
                    break;
                case 440:
                    style.setFlag65536(value == BoolExpr.TRUE);
                    break;
                case 450:
                    style.setBorderColor(normalizeColor((Color2) value));
                    break;
                case 810:
                    border = (BorderSpec) ShapeAnchors.nullIfClip(value);
                    break;
                case 815:
                    shadow = (ShadowEffect) ShapeAnchors.nullIfClip(value);
                    break;
                case 820:
                    pageLayout = (PageLayoutSettings) ShapeAnchors.nullIfClip(value);
                    break;
                case 825:
                    chartProps = (ChartProperties) ShapeAnchors.nullIfClip(value);
                    break;
                case 830:
                    effectProps = (LayoutBox3) ShapeAnchors.nullIfClip(value);
                    break;
                case 855:
                    style.setYOffset((Integer) value);
                    break;
                case 860:
                    style.setTabLength((Integer) value);
                    break;
                case 865:
                    style.setUnderlineFlags((Integer) value);
                    break;
                case 880:
                    IntPair4 pair = (IntPair4) value;
                    style.setColorSpace(new IntPair2(pair.getSecond(), pair.getFirst() * 50));
                    break;
                case 10010:
                    style.setFlag512(value != null);
                    break;
            }
        }

        StyleSnapshot snapshot = style.getFontOverride().getListFormat();
        GraphicsState3 graphics = style.getFontOverride().getTableFormat();
        ShapeBase range = (ShapeBase) node.getAncestorOfType(18);
        if (range != null) {
            DmlShape shape = Casts.instanceOrNull(range.getCanvasSnapshot(), DmlShape.class);
            if (shape != null && shape.getOwner() != null) {
                if (snapshot == null) {
                    snapshot = shape.getOwner().getTextState().getBodyProperties().getShading();
                }

                if (graphics == null) {
                    graphics = shape.getOwner().getTextState().getBodyProperties().getFrame();
                }
            }
        }

        int kind;
        if (z2) {
            if (i7 != 0) {
                kind = 3;
            } else {
                kind = 0;
            }
        } else if (i6 != 0) {
            kind = 1;
        } else if (i7 != 0 && z) {
            kind = 2;
        } else {
            kind = 0;
        }

        int phase;
        if (i8 != 0) {
            phase = 1;
        } else if (i3 != 0) {
            phase = 2;
        } else if (i4 != 0 && i5 != 0) {
            phase = 12;
        } else if (i4 != 0) {
            phase = 4;
        } else if (i5 != 0) {
            phase = 8;
        } else {
            phase = 0;
        }

        int order;
        if (i9 != 0) {
            order = 1;
        } else if (i10 != 0) {
            order = 2;
        } else {
            order = 0;
        }

        style.setText(SpacingKind.selectName(i, s, s4, s2, s1));
        style.setFlag1024("Times New Roman".equals(s3));
        if (!StringUtils3.isNotEmpty(style.getTextValue())) {
            style.setText(RunSource.getDefaultFontName());
        }

        applyColor(node, style, theme);
        style.setLineHeight(i2);
        style.setActiveFlags(activeFlags);
        style.setKind(kind);
        style.setPhase(phase);
        style.setOrder(order);
        style.setLineHeight(i2);
        style.setFormatSettings(Spacing.normalize(spacing));
        style.setEncoding(DimensionHelper.normalize(dimension));
        style.setFontOverride(ParagraphProperties2.create(context, chartProps, effectProps, shadow, border, pageLayout, snapshot, graphics, hasCellContent(node)));
        CompatSettings compat = ownerDocument.getRangeSet().compatibility;
        applyPadding(style, compat, options);
        style.setFlag256(compat.getOption41());
        return style;
    }

    private static TextOptions buildFrame(Node2 node, DocumentContext context, SourceData options) {
        int nodeType = node.getNodeType();
        if (nodeType != 17 && nodeType != 18) {
            if (nodeType != 35) {
                return new TextOptions(context);
            }

            return buildEmptyFrame(context);
        }

        return buildPictureFrame((ShapeBase) node, context, options);
    }

    private static TextOptions buildPictureFrame(ShapeBase shape, DocumentContext context, SourceData options) {
        TextOptions frame = new TextOptions(context);
        frame.setAutoFit(shape.isLocked());

        boolean f1 = shape.isFlag954();
        boolean nestedWrapping = isDeepNested(shape) && ParagraphFormat3.isWrapping(shape.getWrapType());
        if (nestedWrapping) {
            f1 = false;
        }

        frame.setLeftInset(TextOptions.computeIndent(shape.getWrapType(), shape.getSizeCode4154(), f1));

        if (isVmlShape(shape)) {
            frame.setLocked((Boolean) shape.getPropertyValue(948));
        } else {
            frame.setLocked(false);
        }

        frame.setLayout(null);
        frame.getLayout();
        if (shape.getWrapType() != 0 && shape.getAncestorOfClass(SingleNodeHolder.class) != null) {
            frame.getLayout().setZIndex(0);
            frame.getLayout().setDropCap(0);
        } else {
            frame.getLayout().setZIndex(shape.getSizeCode4098());
            frame.getLayout().setDropCap(shape.getWrapType());
        }

        frame.getLayout().setLineRule(shape.getHorizontalAlignment());
        frame.getLayout().setOutline(shape.getVerticalAlignment());
        frame.getLayout().setWidowControl(shape.getHorizontalRelativeKind());

        int verticalRelative = shape.getVerticalRelativeKind();
        if (!isDeepNested(shape) && verticalRelative == 7) {
            verticalRelative = 6;
        }
        frame.getLayout().setAlignment(verticalRelative);

        frame.getLayout().setLeftIndent(CoordinateCodec.toLayoutUnits(shape.getLeft()));
        frame.getLayout().setRightIndent(CoordinateCodec.toLayoutUnits(shape.getTop()));
        // ShapeBase's margin getters read the wrap distances 900 (left), 901 (top), 902 (right)
        // and 903 (bottom) under other side names; the frame takes left, top, right, bottom.
        frame.getLayout().setSpaceAfter(CoordinateCodec.toLayoutUnits(shape.getMarginTop()));
        frame.getLayout().setLineSpacing(CoordinateCodec.toLayoutUnits(shape.getMarginRight()));
        frame.getLayout().setTabStop(CoordinateCodec.toLayoutUnits(shape.getMarginLeft()));
        frame.getLayout().setKeepNext(CoordinateCodec.toLayoutUnits(shape.getMarginBottom()));
        frame.getLayout().setPageBreak((Boolean) shape.getPropertyValue(950));

        fixBorderStyle(frame.getLayout());

        if (!options.isPaginated()) {
            frame.getLayout().setDropCap(3);
        }

        frame.setLayout(ParagraphFormat3.resolveFormat(frame.getLayout()));
        frame.setTopInset(shape.getWrapKind());
        return frame;
    }

    private static TextOptions buildEmptyFrame(DocumentContext context) {
        TextOptions frame = new TextOptions(context);
        frame.setLayout(null);
        frame.getLayout();
        frame.getLayout().setZIndex(0);
        frame.getLayout().setDropCap(0);
        frame.getLayout().setLineRule(4);
        frame.getLayout().setOutline(4);
        frame.getLayout().setWidowControl(3);
        frame.getLayout().setAlignment(3);
        frame.getLayout().setLeftIndent(0);
        frame.getLayout().setRightIndent(0);
        frame.getLayout().setSpaceAfter(0);
        frame.getLayout().setLineSpacing(0);
        frame.getLayout().setTabStop(0);
        frame.getLayout().setKeepNext(0);
        frame.getLayout().setPageBreak(false);
        return frame;
    }

    private static Spacing buildSpacing(DocumentContext context, BorderDescriptor descriptor) {
        Spacing spacing = new Spacing(context, false);
        spacing.setStart(normalizeColor(descriptor.getForeground()));
        spacing.setEnd(normalizeColor(descriptor.getBackground()));
        spacing.setWeight(descriptor.getTexture());
        return Spacing.normalize(spacing);
    }

    private static ParagraphProperties4 buildTable(FieldResult section, DocumentContext context, SourceData options) {
        ColumnInfo settings = (ColumnInfo) resolveNode(section.getSettings(), options);
        ParagraphProperties4 box = new ParagraphProperties4(context);
        int columnCount = settings.getColumnCount();
        if (columnCount == 0) {
            columnCount = 1;
        }

        int[] tabStops = new int[columnCount];
        int[] tabPositions = new int[columnCount];

        int minTab;
        if (settings.hasColumns()) {
            for (int col = 0; col < columnCount; col++) {
                tabPositions[col] = settings.getHeaderHeight() * 50;
            }

            int usableHeight = settings.getUsableHeight(isAligned(section, settings, options)) * 50;
            minTab = usableHeight / columnCount;
            int remainder = usableHeight % columnCount;
            for (int col = 0; col < columnCount; col++) {
                tabStops[col] = (col < remainder ? 1 : 0) + minTab;
            }
        } else {
            for (int col = 0; col < columnCount; col++) {
                tabPositions[col] = settings.getColumnList().getItem(col).getSpaceAfter() * 50;
            }

            minTab = Integer.MAX_VALUE;
            for (int col = 0; col < columnCount; col++) {
                tabStops[col] = settings.getColumnList().getItem(col).getWidth() * 50;
                minTab = Math.min(minTab, tabStops[col]);
            }
        }

        box.setAlignment(settings.getPageColumns());
        box.setOutlineLevel(settings.getPageWidth() * 50);
        box.setNumberingId(settings.getPageHeight() * 50);
        box.setNumberingLevel(section.getPageSetup().getOrientation());
        box.setLineSpacing(settings.getMarginTop() * 50);
        box.setLeftCharIndent(settings.getMarginRight() * 50);
        box.setRightCharIndent(settings.getMarginBottom() * 50);
        box.setFirstLineCharIndent(settings.getMarginLeft() * 50);
        box.setHangingCharIndent(settings.getIndent() * 50);
        box.setOutlineIndex(settings.getHeaderMargin() * 50);
        box.setKeepNext(settings.hasColumns());
        box.setKeepTogether(settings.isBreakable());
        box.setTabStops(tabStops, minTab);
        box.setTabPositions(tabPositions);
        box.setBidi(settings.isBordered());
        box.setIndentFirstChars(settings.getFooterMargin() * 50);
        box.setLineSpacingValue(settings.getIndentLeft());
        box.setSpacingBefore(settings.getIndentRight());
        box.setSuppressLineNumbers(settings.isGridVisible());
        box.setHangingIndent(settings.getLetterSpacing());
        box.setRightIndent(settings.getRightPadding());
        box.setTableIndent(settings.getLineHeight());
        box.setSpaceAfter(settings.getBottomPadding());
        box.setSpaceBefore(settings.getGutter());
        box.setLeftIndent(settings.getTopPadding());
        box.setCellSpacing(settings.getCellPadding());
        box.setTableAlign(settings.getBlockCount());
        box.setTableLayout(settings.getHeaderRows() * 50);
        box.setTableCellMargin(settings.getPageEnd());
        if (settings.isUnderlined()) {
            box.setNumbering(settings.getRowSpan());
        } else {
            box.clearNumbering();
        }

        box.setIndentWidth(settings.getColumnGap());
        box.setIndentRightTwips(settings.getPaging());
        box.setFrameWidth(settings.getMaxLines());
        box.setFrameHeight(settings.getSpacingBefore());
        box.setFrameX(settings.getSpacingAfter());
        ValueProxy printHelper = section.getPageSetup().getPrintHelper();
        box.setFrameY(printHelper.getLocation());
        box.setFrameWrap(printHelper.getOffset());
        box.setFrameAnchor(printHelper.getIndex());
        box.setTableWidth(printHelper.getDepth());
        box.setSnapToGrid(section.getPageSetup().isDraftMode());
        box.setShading(computeWidth(settings.getPaddingTop(), columnCount));

        StyleSlots slots = new StyleSlots(context, false);
        if (settings.getBorderLeft() != null) {
            slots.setSlot(1, DimensionHelper.create(context, (float) settings.getBorderLeft().getWeight(), settings.getBorderLeft().getStyle(), settings.getBorderLeft().getTheme(), (float) settings.getBorderLeft().getDistance(), settings.getBorderLeft().isVisible(), settings.getBorderLeft().isShadow(), false, false));
        }
        if (settings.getBorderTop() != null) {
            slots.setSlot(3, DimensionHelper.create(context, (float) settings.getBorderTop().getWeight(), settings.getBorderTop().getStyle(), settings.getBorderTop().getTheme(), (float) settings.getBorderTop().getDistance(), settings.getBorderTop().isVisible(), settings.getBorderTop().isShadow(), false, false));
        }
        if (settings.getBorderRight() != null) {
            slots.setSlot(2, DimensionHelper.create(context, (float) settings.getBorderRight().getWeight(), settings.getBorderRight().getStyle(), settings.getBorderRight().getTheme(), (float) settings.getBorderRight().getDistance(), settings.getBorderRight().isVisible(), settings.getBorderRight().isShadow(), false, false));
        }
        if (settings.getBorderBottom() != null) {
            slots.setSlot(0, DimensionHelper.create(context, (float) settings.getBorderBottom().getWeight(), settings.getBorderBottom().getStyle(), settings.getBorderBottom().getTheme(), (float) settings.getBorderBottom().getDistance(), settings.getBorderBottom().isVisible(), settings.getBorderBottom().isShadow(), false, false));
        }

        box.setBorders(StyleSlots.canonicalize(slots));
        box.setAutoFit(settings.isCompact());
        box.setMirrorIndents(settings.isPrintable());
        box.setTextDirection(settings.getPageStart());
        return box;
    }

    private static ViewSettings buildRowSettings(LayoutNode row, DocumentContext context, SourceData source) {
        ParseContext properties = (ParseContext) resolveNode(row.getData(), source);
        ViewSettings settings = new ViewSettings(context);
        StyleSlots borders = new StyleSlots(context, false);
        int heightUnset = 1;
        for (int index = 0; index < properties.getCount(); index++) {
            int key = properties.keyAt(index);
            Object value = properties.valueAt(index);
            if (value == null) {
                continue;
            }

            switch (key) {
                case 4010:
                    settings.setPadding((Integer) value);
                    break;
                case 4040:
                    settings.setVisible((Boolean) value);
                    break;
                case 4050:
                case 4060:
                case 4070:
                case 4080:
                case 4090:
                case 4100:
                    LineFormat line = (LineFormat) value;
                    boolean explicitSpacing = hasExplicitSpacing(line);
                    borders.setSlot(tableColumnKind(key, properties.isBidi()), DimensionHelper.create(context, (float) line.getWeight(), line.getStyle(), line.getTheme(), (float) line.getDistance(), line.isVisible(), line.isShadow(), line.isSelected(), explicitSpacing));
                    break;
                case 4120:
                    settings.setOrder(properties.getHeightRule());
                    settings.setDepth(properties.getHeight() * 50);
                    heightUnset = 0;
                    break;
                case 4260:
                    settings.setIndent((Integer) value);
                    break;
                case 4330:
                    settings.setRootInfo(buildSpacing(context, (BorderDescriptor) value));
                    break;
                case 4340:
                    settings.setLimit(((Integer) value).intValue() * 50);
                    break;
                case 4360:
                    settings.setAutoFit((Boolean) value);
                    break;
                case 4520:
                    settings.setFlagged((Boolean) value);
                    break;
            }
        }

        boolean hasCellPadding = row.getAncestorOfType(18) != null;
        boolean deepNested = isDeepNested(row);
        if (deepNested && !hasCellPadding) {
            settings.setPadding(row.getRootNode().getFirstRow().getData().getTableAlignment());
        }

        if (settings.isVisible() && deepNested) {
            Node2 previous = row.getPreviousSibling();

            while (true) {
                LayoutNode previousRow = (LayoutNode) previous;
                if (previousRow == null || previousRow.getRootNode() != row.getRootNode()) {
                    break;
                }

                if (!(Boolean) previousRow.removeItem(4040)) {
                    settings.setVisible(false);
                    break;
                }

                previous = previousRow.getPreviousSibling();
            }
        }

        settings.setAutoFit(settings.isAutoFitActive() & !settings.isVisible());
        settings.setBoxInfo(StyleSlots.canonicalize(borders));
        if (heightUnset != 0) {
            IntPair5 height = (IntPair5) row.getItem3(4120);
            settings.setDepth(height.getValue() * 50);
            settings.setOrder(height.getMode());
        }

        return ViewSettings.copyIfShared(settings);
    }

    private static StyleData buildPageSettings(Document doc, DocumentContext context) {
        StyleData settings = new StyleData(context);
        settings.setRank(CoordinateCodec.toLayoutUnits(doc.getRangeSet().defaultTabStop / 20.0));
        settings.setSorted(!doc.getCompatibilityOptions().getOption27());
        settings.setReady(!doc.getRangeSet().b1);
        settings.setRendered(!doc.getRangeSet().a1);
        settings.setSwapped(doc.getRangeSet().G1);
        settings.setTracked(!doc.getRangeSet().c1);
        settings.setDepth(doc.getRangeSet().m1);
        settings.setNumbered(doc.getRangeSet().compatibility.getOption28());
        settings.setExpandable(doc.getRangeSet().compatibility.getOption62());
        settings.setSelectable(doc.getRangeSet().compatibility.getOption18());
        settings.setVisible(doc.getRangeSet().compatibility.getOption62());
        settings.setOrdered(!doc.getCompatibilityOptions().getOption60());
        settings.setIndexed(doc.getCompatibilityOptions().getOption33());
        settings.setFixed(doc.getCompatibilityOptions().getOption52());
        settings.setLabel(doc.getRangeSet().V1);
        settings.setTitle(doc.getRangeSet().U1);
        settings.setWeight(doc.getRangeSet().T1);
        settings.setActive(doc.getRangeSet().S1);
        settings.setStale(doc.getCompatibilityOptions().getOption38());
        settings.setReadOnly(doc.getCompatibilityOptions().getOption57() || isBorderKind(doc.getLoadFormat()));
        settings.setMarked(doc.getCompatibilityOptions().getOption53());
        settings.setEnabled(doc.getCompatibilityOptions().getOption1());
        settings.setSticky(doc.getCompatibilityOptions().getOption59());
        settings.setFlagA(doc.getCompatibilityOptions().getOption46());
        settings.setItalic(doc.getCompatibilityOptions().getOption43());
        settings.setBold(doc.getCompatibilityOptions().getOption12());
        settings.setHidden(doc.getCompatibilityOptions().getOption0());
        settings.setPlain(isSpecialPage(doc));
        settings.setPrintable(doc.getCompatibilityOptions().getOption45());
        settings.setStrikeout(doc.getCompatibilityOptions().getOption47());
        settings.setDefault(doc.getCompatibilityOptions().getOption29());
        CircularOptions hyphenation = doc.getRangeSet().hyphenationOptions;
        settings.setCapitals(hyphenation.isReversed());
        settings.setWidth(hyphenation.getSweepAngle() * 50);
        settings.setHeight(hyphenation.getStartAngle());
        settings.setKerned(!hyphenation.isEnabled());
        settings.setScaleValue(doc.getCompatibilityOptions().getCompatMode());
        settings.setExpanded(doc.getCompatibilityOptions().getOption22());
        settings.setNested(doc.getCompatibilityOptions().getOption6() && settings.isPlain());
        settings.setUnderline(doc.getRangeSet().Q1);
        settings.setStrokeWidth(doc.getRangeSet().R1);
        settings.setDirty(doc.getCompatibilityOptions().getOption63());
        settings.setSelected(doc.getCompatibilityOptions().getOption19());
        settings.setCollapsed(doc.getCompatibilityOptions().getOption16());
        settings.setOpacity(doc.getLoadFormat());
        settings.setFlipped(doc.getCompatibilityOptions().getOption49());
        settings.setHoverable(doc.getCompatibilityOptions().getOption64());
        settings.setAutoSize(!doc.getRangeSet().Z2);
        settings.setWrapped(doc.getCompatibilityOptions().getOption67());
        settings.setLocked(doc.getCompatibilityOptions().getOption39());
        settings.setFocused(doc.getCompatibilityOptions().getOption11());
        settings.setIndentNotNumberingTabStop(doc.getCompatibilityOptions().getOption51());
        ElementNode defaultStyle = doc.getStyleCollection().findStyleByIdentifier(0, false);
        settings.setPadding(CoordinateCodec.halfPointsToUnits(((Integer) getAttrOrDefault(defaultStyle, 190)).intValue()));
        settings.setIndent(((Integer) getAttrOrDefault(defaultStyle, 150)).intValue() * 50);
        settings.setLineCount((Integer) getAttrOrDefault(defaultStyle, 290));
        return settings;
    }

    private static Object getAttrOrDefault(ElementNode style, int key) {
        if (style != null) {
            return style.getProperty(key, true);
        } else {
            return RunSource.getValue(key);
        }
    }

    private static void applyListIndex(Node2 node, ShapeProps cellProps, TextProperties2 attrs) {
        if (!attrs.getFill().isAutoOrZero()) {
            return;
        }

        LayoutNode row = null;
        int nodeType = node.getNodeType();
        if (nodeType != 6) {
            if (nodeType == 8) { // styledBox
                node = node.getParentNode().getParentNode();
                row = ((DocumentContext3) node.getParentNode()).getFirstRow();
            }
        } else {
            row = ((DocumentContext3) node.getParentNode()).getFirstRow();
        }

        if (!row.getData().hasAutoWidth() && cellProps.getStyleH() > 0) {
            attrs.setFill(PreferredWidth.fromTwips(cellProps.getStyleH()));
        }
    }

    private static int kindOf(int i) {
        switch (i) {
            case 26:
            case 27:
            case 28:
            case 29:
                return 1;
            default:
                return 3;
        }
    }

    private static void applyColor(Node2 node, RunStyle style, Theme theme) {
        if (!style.getFillColor().isEmpty()) {
            return;
        }

        style.setStrokeColor(resolveBorderColor(node, theme));
    }

    private static int tableAttrKey(int i) {
        switch (i) {
            case 3070:
                return 4300;
            case 3080:
                return 4310;
            case 3090:
                return 4020;
            case 3100:
                return 4320;
            case 3110:
                return 4050;
            case 3120:
                return 4060;
            case 3130:
                return 4070;
            case 3140:
                return 4080;
            case 3200:
                return 4090;
            case 3210:
                return 4100;
            default:
                throw new IllegalStateException("Unexpected cell attribute.");
        }
    }

    private static void fixVerticalAlign(DocumentContext3 table, ParseContext rowData, ParagraphFormat3 format) {
        if (isDeepNested(table)) {
            return;
        }

        boolean rightIndentSet = rowData.hasProperty(4190) && isSet(((Integer) rowData.getValue(4190)).intValue());
        if (rightIndentSet) {
            return;
        }

        if (format.isEmpty()) {
            return;
        }

        format.setAlignment(2);
        if (format.getLineRule() == 2 || format.getLineRule() == 4) {
            return;
        }

        format.setLineSpacing(0);
        format.setKeepNext(0);
    }

    static int clampPercent(int i) {
        if (i > 0 && i <= 600) {
            return i;
        } else {
            return 100;
        }
    }

    private static void applyTableAttr(CellProperties cellProps, int key, TextProperties2 attrs, ParseContext rowData) {
        Object value = cellProps.getLocal(key);
        if (value == null) {
            value = rowData.getLocal(tableAttrKey(key));
        }

        if (value == null) {
            return;
        }

        switch (key) {
            case 3070:
                attrs.setTopMargin(((Integer) value).intValue() * 50);
                break;
            case 3080:
                attrs.setBottomMargin(((Integer) value).intValue() * 50);
                break;
            case 3090:
                attrs.setLeftMargin(((Integer) value).intValue() * 50);
                attrs.setStartIndent(attrs.getLeftMargin());
                break;
            case 3100:
                attrs.setRightMargin(((Integer) value).intValue() * 50);
                attrs.setEndIndent(attrs.getRightMargin());
                break;
        }
    }

    /**
     * The cell margins that neither the cell (w:tcMar) nor its table (w:tblCellMar of w:tblPr) set
     * come from the table's style: LayoutNode.removeItem reads the row, then the table style with
     * its base styles (the default "Normal Table" style keeps Word's 108 twips left and right),
     * then the defaults. Values are twips, kept as applyTableAttr keeps them.
     */
    private static void applyStyleCellMargins(Node2 node, CellProperties cell, TextProperties2 attrs, ParseContext rowData) {
        LayoutNode row = (LayoutNode) node.getAncestorOfType(6);
        int[] keys = {3070, 3080, 3090, 3100};
        for (int key : keys) {
            if (cell.getLocal(key) != null || rowData.getLocal(tableAttrKey(key)) != null) {
                continue;
            }
            Object value = row.removeItem(tableAttrKey(key));
            if (!(value instanceof Integer)) {
                continue;
            }
            int margin = ((Integer) value).intValue() * 50;
            switch (key) {
                case 3070:
                    attrs.setTopMargin(margin);
                    break;
                case 3080:
                    attrs.setBottomMargin(margin);
                    break;
                case 3090:
                    attrs.setLeftMargin(margin);
                    attrs.setStartIndent(margin);
                    break;
                default:
                    attrs.setRightMargin(margin);
                    attrs.setEndIndent(margin);
                    break;
            }
        }
    }

    private static boolean isBorderKind(int i) {
        switch (i) {
            case 10:
            case 11:
            case 12:
            case 31:
                return true;
            default:
                return false;
        }
    }

    private static void applyCellAttr(CellProperties cellProps, int key, StyleSlots slots, PropertyElement cell, ParseContext rowData, DimensionHelper border) {
        Object value = cellProps.getLocal(key);
        if (value == null || LineFormat.defaultInstance.equals(value)) {
            // fall back to the table-level attribute
            border.setFromTable(true);
            int i1 = 4090;
            switch (key) {
                case 3110:
                    if (cell.getParentLayoutNode().isFirstChild()) {
                        i1 = 4050;
                    }
                    value = cell.getParentLayoutNode().removeItem(i1);
                    break;
                case 3120:
                    int i2 = 4100;
                    if (cell.isFirstChild()) {
                        i2 = 4060;
                    }
                    value = cell.getParentLayoutNode().removeItem(i2);
                    break;
                case 3130:
                    if (cell.getParentLayoutNode().isLastChild()) {
                        i1 = 4070;
                    }
                    value = cell.getParentLayoutNode().removeItem(i1);
                    break;
                case 3140:
                    int i3 = 4100;
                    if (cell.isLastChild()) {
                        i3 = 4080;
                    }
                    value = cell.getParentLayoutNode().removeItem(i3);
                    break;
                case 3150:
                case 3160:
                    value = cell.getProperties().getEffectiveItem(key);
                    break;
                case 3200:
                case 3210:
                    value = rowData.getOrDefault(tableAttrKey(key));
                    break;
                default:
                    throw new IllegalStateException("Unexpected cell attribute.");
            }
        }

        LineFormat lineFormat = (LineFormat) value;
        border.setWidth((float) lineFormat.getWeight());
        if (lineFormat.isLarge()) {
            border.setStyle(26);
        } else {
            border.setStyle(lineFormat.isStyled() ? lineFormat.getStyle() : 0);
            if (border.getStyle() == 0) {
                border.setWidth(0.0F);
            }
        }

        border.setColor(lineFormat.getTheme());
        border.setDistance((float) lineFormat.getDistance());
        border.setVisible(lineFormat.isVisible());
        border.setShadow(lineFormat.isShadow());
        border.setSelected(lineFormat.isSelected());
        border.setExplicitSpacing(hasExplicitSpacing(lineFormat));
        slots.setSlot(cellColumnKind(key, rowData.isBidi()), DimensionHelper.normalize(border));
    }

    private static boolean isSet(int i) {
        return i != -1;
    }

    private static void applyPadding(RunStyle style, CompatSettings compat, SourceData options) {
        if (!options.isFixed()) {
            style.enableOutline(compat.getOption48(), compat.getOption14());
        }
    }

    static int lookupAlign(Node2 node) {
        Footnote footnote = Casts.instanceOrNull(node, Footnote.class);
        if (footnote != null) {
            return kindOf(resolveStyleIndex(footnote));
        } else {
            return 3;
        }
    }

    private static void applyVisibility(RunStyle style, boolean bidi, int i, boolean z2) {
        style.setFlag64(bidi);
        if (!bidi && i == 2) {
            style.setFlag128(true);
        }

        if (bidi && z2) {
            style.setFlag128(false);
            style.setFlag64(false);
        }
    }

    private static boolean isDeepNested(Node2 node) {
        Document doc = node.requireMainDocument();
        return doc != null && doc.getCompatibilityOptions().getCompatMode() >= 15;
    }

    static void fixBorderStyle(ParagraphFormat3 format) {
        boolean v = format.getWidowControl() == 2 && format.isEmpty();
        if (!v) {
            return;
        }

        if (format.getRightIndent() == 0) {
            format.setOutline(1);
        } else {
            format.setOutline(0);
        }
    }

    private static boolean matchesGb2312(String s) {
        return gb2312Codec.indexOf(s) == 0;
    }

    static void adjustWrap(ParagraphFormat3 format, int i) {
        if (format == null) {
            return;
        }

        int dropCap = format.getDropCap();
        if (dropCap != 0) {
            if (dropCap != 3 || i == 8) {
                return;
            }

            format.setDropCap(1);
        } else {
            format.setDropCap(2);
        }
    }

    private String mapFontName(String s) {
        return MapUtils.mapGetOrDefault(getFontNameMap(), s, "");
    }

    private static boolean hasExplicitSpacing(LineFormat lineFormat) {
        return lineFormat.getLabelWidth() != -1 || lineFormat.getTheme().isEmpty();
    }

    private static boolean hasAttr(Node2 node, int type) {
        return node.getAncestorOfType(type) != null;
    }

    private static boolean needsBorderLine(StyledBox box, DocumentContext context, SourceData options) {
        if (box.getParentNode() instanceof ChartPart) {
            int topInset = buildFrame(box.getParentNode(), context, options).getTopInset();
            if (topInset == 4 || topInset == 1) {
                return true;
            }
        } else if (box.isInCell()) {
            int borderWidth = buildRowAttrs(box, context, options).getBorderWidth();
            if (borderWidth == 4 || borderWidth == 5) {
                return true;
            }
        } else if (box.isInMainText()) {
            int textDirection = buildTable(box.getHeader(), context, options).getTextDirectionValue();
            if (textDirection == 4 || textDirection == 1) {
                return true;
            }
        }

        return false;
    }

    private static boolean isSimpleRun(StyledBox box, boolean fromStyle) {
        if (!isRenderable(box, fromStyle)) {
            return false;
        }

        if (box.isInCell() && box.getParentCell().getLastStyledBox() == box && !(box.getStyleProps().getOrDefault(830) instanceof LayoutBox3)) {
            StyledBox lastBox = box;
            StyledBox next;

            // walk to the last box of the chain
            for (; box != null; box = next) {
                next = Casts.instanceOrNull(box.getNextSibling(), StyledBox.class);
                lastBox = box;
            }

            if (isNumbered(lastBox, fromStyle)) {
                return false;
            }

            for (Node2 node : (NodeCollection<Node2>) lastBox.getParentCell().getChildNodes(8, true)) {
                if (isShownFlag(Casts.instanceOrNull(node, IndexedStore3.class)) && isAllChildrenFlagged((StyledBox) node)) {
                    continue;
                }
                return false;
            }
        }

        return true;
    }

    private static boolean isAligned(FieldResult section, ColumnInfo settings, SourceData options) {
        Document doc = section.requireMainDocument();
        ColumnInfo firstSettings = (section == doc.getFirstSection() ? 1 : 0) != 0 ? settings : (ColumnInfo) resolveNode(doc.getFirstSection().getSettings(), options);
        return PageLayout2.needsSplit(settings, section.getDocument().getRangeSet(), firstSettings.getLineHeight());
    }

    private static boolean isShownFlag(IndexedStore3 store) {
        return MergeUtil.getFlag(store, 130);
    }

    private static TextProperties2 buildRowAttrs(Node2 node, DocumentContext context, SourceData options) {
        node.getNodeType();
        PropertyElement cell = ((StyledBox) node).getParentCell();
        ShapeProps cellProps = (ShapeProps) resolveNode(cell.getProperties(), options);
        TextProperties2 attrs = new TextProperties2(context);
        StyleSlots slots = new StyleSlots(context, false);
        ParseContext rowData = ((LayoutNode) node.getAncestorOfType(6)).getData();

        applyCellAttr(cellProps, 3110, slots, cell, rowData, new DimensionHelper(context));
        applyCellAttr(cellProps, 3120, slots, cell, rowData, new DimensionHelper(context));
        applyCellAttr(cellProps, 3130, slots, cell, rowData, new DimensionHelper(context));
        applyCellAttr(cellProps, 3140, slots, cell, rowData, new DimensionHelper(context));
        applyCellAttr(cellProps, 3160, slots, cell, rowData, new DimensionHelper(context));
        applyCellAttr(cellProps, 3150, slots, cell, rowData, new DimensionHelper(context));
        applyTableAttr(cellProps, 3080, attrs, rowData);
        applyTableAttr(cellProps, 3070, attrs, rowData);
        applyTableAttr(cellProps, 3090, attrs, rowData);
        applyTableAttr(cellProps, 3100, attrs, rowData);
        applyStyleCellMargins(node, cellProps, attrs, rowData);

        for (int i = 0; i < cellProps.getCount(); i++) {
            int key = cellProps.keyAt(i);
            Object value = cellProps.valueAt(i);
            if (value == null) {
                continue;
            }

            switch (key) {
                case 3020:
                    attrs.setFill(cellProps.getFill());
                    applyListIndex(node, cellProps, attrs);
                    break;
                case 3030:
                    attrs.setItalic(((Integer) value).intValue() == 2);
                    break;
                case 3050:
                    attrs.setBorderWidth((Integer) value);
                    break;
                case 3060:
                    attrs.setMargin((Integer) value);
                    break;
                case 3170:
                    attrs.setBorderStyle(buildSpacing(context, (BorderDescriptor) value));
                    break;
                case 3180:
                    attrs.setShaded((Boolean) value);
                    break;
                case 3190:
                    attrs.setLocked((Boolean) value);
                    break;
                case 3220:
                    attrs.setHidden((Boolean) value);
                    break;
            }
        }

        attrs.setFontSettings(StyleSlots.canonicalize(slots));
        return TextProperties2.resolveShared(attrs);
    }

    private static boolean buildOptionFlag(BoolExpr expr, IndexedStore3 store) {
        return expr.resolve(store, 130).toBoolean();
    }

    private static void clampMinimums(ParagraphFormat3 format) {
        format.setSpaceAfter(Math.max(format.getSpaceAfter(), WrapLayout.halfLineGap));
        format.setTabStop(Math.max(format.getTabStop(), WrapLayout.halfLineGap));
    }

    private static boolean isSpecialPage(Document doc) {
        return doc.getCompatibilityOptions().getOption31() || matchesGb2312(doc.getRangeSet().W1) || FontRef.isSymbolFont(doc.getLayoutEngine(), (FontRef) doc.getStyleCollection().getRunProps().getOrDefault(235))
                || doc.getLoadFormat() == 62;
    }

    static double clampSize(double size) {
        if (size < 0.5) {
            return 0.5;
        } else {
            return size > 1638.0 ? 1638.0 : size;
        }
    }

    private static boolean hasCellContent(Node2 node) {
        ShapeBase shape = (ChartPart) Casts.instanceOrNull(node.getAncestorOfType(18), ChartPart.class);
        if (shape == null) {
            return false;
        } else if (isVmlShape(shape)) {
            return false;
        }

        DmlShape dmlShape = Casts.instanceOrNull(shape.getCanvasSnapshot(), DmlShape.class);
        return dmlShape == null ? false : dmlShape.getOutline().getCustomGeometry().getPaths().size() > 0;
    }

    private static int toScaledInt(Object value) {
        int intValue = (Integer) value;
        return (!isSet(intValue) ? 0 : intValue) * 50;
    }

    private static boolean isAllChildrenFlagged(StyledBox box) {
        Iterator iterator = box.getChildNodes().iterator();

        IndexedStore3 store;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            Node2 child = (Node2) iterator.next();
            store = Casts.instanceOrNull(child, IndexedStore3.class);
        } while (store == null || isShownFlag(store));

        return false;
    }

    private PropertyApplier2 getStyleResolver() {
        if (styleResolver == null) {
            styleResolver = new PropertyApplier2(document, options);
        }
        return styleResolver;
    }

    private static boolean isRenderable(StyledBox box, boolean fromStyle) {
        boolean numbered = isNumbered(box, fromStyle);
        ParagraphFormat linkedGroup = box.getLinkedGroup(fromStyle);

        if (linkedGroup == null && fromStyle) {
            linkedGroup = box.getLinkedGroup(false);
        }

        if (linkedGroup == null) {
            return false;
        } else if (numbered && buildOptionFlag(linkedGroup.getTabStops().getFlagsAt130(), box)) {
            return true;
        } else {
            if (box.isInCell() && box.getNextSibling() == null) {
                LayoutNode row = box.getParentCell().getParentLayoutNode();
                if (!(row.getData().isTrackedChange() || row.getRootNode().getFirstRow().getData().isTrackedChange())) {
                    return false;
                }
            }

            if (!buildOptionFlag(box.getStyleProps().getFlagsAt130(), box)) {
                return false;
            } else {
                return isAllChildrenFlagged(box);
            }
        }
    }

    private Map<String, String> getFontNameMap() {
        if (fontNameMap == null) {
            fontNameMap = new HashMap<>();
            for (Profile profile : rootNode.getStyles()) {
                if (StringUtils3.isNotEmpty(profile.getName()) && StringUtils3.isNotEmpty(profile.getClasses())) {
                    fontNameMap.put(profile.getName(), profile.getClasses());
                }
            }
        }
        return fontNameMap;
    }

    private static int computeWidth(int i, int columnCount) {
        if (i == 0) {
            if (columnCount == 1) {
                return 18000;
            } else {
                return 9000;
            }
        } else {
            return i * 50;
        }
    }

    private RunStyle buildDefaultBlock() {
        ElementNode style = rootNode.getStyleCollection().findStyleByIdentifier(40, false);
        if (style == null || !style.isCharacterStyle()) {
            style = rootNode.getStyleCollection().findStyleByIdentifier(0, false);
        }

        return buildBlock(style.getOrCreateProperties(1), 3, document, rootNode, options);
    }

    private static int resolveAlign(int i, boolean bidi, RunSource run) {
        if (i == 0) {
            return 3;
        }

        return bidi && run.getBidiFlags().toBoolean() ? 2 : i;
    }

    /**
     * Whether the shape is a VML shape: its markup language (getShapeType) is 1; DrawingML is 0.
     */
    private static boolean isVmlShape(ShapeBase shape) {
        return shape.getShapeType() == 1;
    }

    /**
     * Whether the paragraph is right to left (key 1560, w:bidi), as its styles resolve it.
     */
    private static boolean isBidi(StyledBox box) {
        return box != null && (Boolean) box.getPropertyOrDefault(1560, 1);
    }

    /**
     * Whether the paragraph is a list item: it names a list (property 1120) other than 0, by its
     * own properties or, with fromStyle, also through its styles.
     */
    private static boolean isNumbered(StyledBox box, boolean fromStyle) {
        Object listId = fromStyle ? box.getPropertyOrDefault(1120, 1) : box.getProps().getAttribute(1120);
        return listId instanceof Integer && (Integer) listId != 0;
    }

    static Color2 normalizeColor(Color2 color) {
        if (color.isEmpty()) {
            return color;
        } else if (color.getAlpha() == 0) {
            return new Color2(255, color.getRed(), color.getGreen(), color.getBlue());
        } else {
            return color;
        }
    }

    private static int resolveStyleIndex(Footnote footnote) {
        FieldResult section = Casts.instanceOrNull(footnote.getAncestorOfType(2), FieldResult.class);
        if (section != null) {
            ColumnInfo settings = section.getSettings();
            int footnoteType = footnote.getFootnoteType();
            if (footnoteType == 0) {
                return settings.getSpacingBefore();
            } else if (footnoteType == 1) {
                return settings.getLineSpacing();
            }
        }
        return 255;
    }

    private static int tableColumnKind(int i, boolean bidi) {
        switch (i) {
            case 4050:
                return 3;
            case 4060:
                if (bidi) {
                    return 2;
                }
                return 1;
            case 4070:
                return 0;
            case 4080:
                if (bidi) {
                    return 1;
                }
                return 2;
            case 4090:
                return 4;
            case 4100:
                return 5;
            default:
                throw new IllegalStateException("Unexpected table attribute.");
        }
    }

    private static CellProperties resolveNode(CellProperties props, SourceData options) {
        if (!options.getRevisionOptions().isLocked()) {
            // A copy without the tracked change, so the current values are laid out.
            props = (CellProperties) props.copyResolved();
            props.setRevision(null);
        }
        return props;
    }

    private static int cellColumnKind(int i, boolean bidi) {
        switch (i) {
            case 3110:
                return 3;
            case 3120:
                if (bidi) {
                    return 2;
                }
                return 1;
            case 3130:
                return 0;
            case 3140:
                if (bidi) {
                    return 1;
                }
                return 2;
            case 3150:
                return 6;
            case 3160:
                return 7;
            case 3200:
                return 4;
            case 3210:
                return 5;
            default:
                throw new IllegalStateException("Unexpected cell attribute.");
        }
    }

    static Color2 resolveBorderColor(Node2 node, Theme theme) {
        ShapeBase shape = (ShapeBase) node.getAncestorOfType(18);
        if (shape == null) {
            return Color2.EMPTY;
        }

        // The text of a shape without a colour of its own takes the colour of the shape style's
        // font reference (the style part that holds the font index).
        AbstractShapeProperties shapeProps = (DmlShape) Casts.instanceOrNull(shape.getCanvasSnapshot(), DmlShape.class);
        if (shapeProps != null && shapeProps.getBody() != null) {
            if (shapeProps.getBody().getEffect().getOwner() == null) {
                return Color2.EMPTY;
            } else {
                if (theme == null) {
                    return Color2.EMPTY;
                }

                return shapeProps.getBody().getEffect().getOwner().getColor(theme, null);
            }
        } else {
            return Color2.EMPTY;
        }
    }

    final PlayerSettings buildSectionFor(DocumentContext3 table) {
        return buildSection(table, document, options);
    }

    final RunStyle buildInlineFor(TextRunBase2 textRun, RunSource runProps, RunKey key) {
        RunStyle style = buildBox(runProps, key.size, key.underline, key.strike, document, textRun, options);
        String altFamily = key.altFamily;
        if (altFamily != null) {
            style.setText(altFamily);
        }

        style.setCaption(mapFontName(style.getTextValue()));
        style.setFlag8192(key.isDirty());
        style.setFlag64(runProps.getBidiFlags().toBoolean());
        if (key.fontFamily != null) {
            style.setResourceName(key.fontFamily);
        }

        if (key.shadow) {
            style.setFlag128(true);
            style.markBreak();
        }

        if (key.outline) {
            style.setFlag64(isBidi(textRun.getCharStyle()));
        }

        style.setAutoWrap(key.symbolFont);
        return style;
    }

    final RunStyle buildInlineNode(Node2 node) {
        RunStyle style = buildInline(node, inheritStyle, document);
        style.setCaption(mapFontName(style.getTextValue()));

        if (node instanceof ShapeBase && ((ShapeBase) node).getWrapType() != 0) {
            style.setShadingColor(Color2.EMPTY);
        }

        if (node.getNodeType() == 8) {
            style.setFlag1(style.hasFlag1() || isBidi((StyledBox) node));
            style.setBlinkFlags((Integer) ((StyledBox) node).getStyleProps().getOrDefault(850));
        }

        return style;
    }

    final RunStyle buildRunNode(StyledBox box) {
        return buildInlineNode(box);
    }

    final ParagraphProperties4 buildTableNode(FieldResult section) {
        return buildTable(section, document, options);
    }

    final ViewSettings buildRowSettingsNode(LayoutNode row) {
        return buildRowSettings(row, document, options);
    }

    final StyleData buildPageSettingsNode(Document doc) {
        StyleData settings = buildPageSettings(doc, document);
        settings.setBorder(buildDefaultBlock());
        return settings;
    }

    final DocumentProperties convertCellStyle(Node2 node) {
        return buildCellStyle(node, options);
    }

    final TextProperties2 buildRowAttrsNode(Node2 node) {
        return buildRowAttrs(node, document, options);
    }

    final TextStyle2 resolveFontNode(Node2 node) {
        return getStyleResolver().build(node);
    }

    /** The layout style of a paragraph (its TextStyle2), built as resolveFontNode builds it. */
    final TextStyle2 buildStyleNode(StyledBox box) {
        return getStyleResolver().build(box);
    }

    final TextOptions buildFrameNode(Node2 node) {
        return buildFrame(node, document, options);
    }

    final boolean isRenderableRun(StyledBox box) {
        return needsBorderLine(box, document, options);
    }

    final void setInheritStyle(boolean inheritStyle) {
        this.inheritStyle = inheritStyle;
    }

    final RunSource buildStyleFor(TextRunBase2 textRun) {
        return buildStyle(textRun, inheritStyle, options);
    }
}
