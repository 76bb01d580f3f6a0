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
    private boolean flag;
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

    static DocumentProperties buildRowStyle(LayoutNode field, int i) {
        return field.getLastCell().getLastStyledBox().createStyleWithFlags(i);
    }

    private static PlayerSettings buildSection(DocumentContext3 paragraph, DocumentContext ao, SourceData options) {
        ParseContext parse = paragraph.getFirstRow().getData();
        PlayerSettings settings = new PlayerSettings(ao);
        ParagraphFormat3 w = settings.copySettings();

        settings.setLeftMargin(CoordinateCodec.unitsToPoints(TableLayout2.containerHeight(paragraph.getParentNode())));
        settings.setOrder(RangeCounter.getNestingDepth(paragraph));

        settings.setLocked(LineBuilder.isIgnorable(paragraph));
        DeltaList oz = (DeltaList) paragraph.getProperties().getValue(5107);
        if (oz != null) {
            settings.setIntList(oz.deltas);
        }

        settings.setVisible(LineBuilder.hasNonZeroSpacing(paragraph));

        if (paragraph.getFirstRow().hasActiveFlags()) {
            settings.setIndex(paragraph.getFirstRow().getFlagValue() * 50);
        }

        for (int i = 0; i < parse.getCount(); i++) {
            int s = parse.keyAt(i);
            Object o = parse.valueAt(i);
            if (o == null) {
                continue;
            }

            switch (s) {
                case 4150:
                    w.setWidowControl((Integer) o);
                    break;
                case 4160:
                    w.setAlignment((Integer) o);
                    break;
                case 4170:
                    w.setLeftIndent(toScaledInt(o));
                    break;
                case 4180:
                    w.setLineRule((Integer) o);
                    break;
                case 4190:
                    w.setRightIndent(toScaledInt(o));
                    break;
                case 4200:
                    w.setOutline((Integer) o);
                    break;
                case 4210:
                    w.setSpaceAfter(((Integer) o).intValue() * 50);
                    break;
                case 4220:
                    w.setLineSpacing(((Integer) o).intValue() * 50);
                    break;
                case 4230:
                    settings.setPlacement(((PreferredWidth) o).normalize());
                    break;
                case 4240:
                    settings.setCompact((Boolean) o);
                    break;
                case 4270:
                    w.setTabStop(((Integer) o).intValue() * 50);
                    break;
                case 4280:
                    w.setKeepNext(((Integer) o).intValue() * 50);
                    break;
                case 4340:
                    settings.setWeight(((Integer) o).intValue() * 50);
                    break;
                case 4350:
                    w.setPageBreak((Boolean) o);
                    break;
                case 4380:
                    settings.setWrapped((Boolean) o);
                    break;
                case 5010:
                    settings.setTitle((String) o);
                    break;
            }
        }

        if (!options.isPaginated()) {
            w.setDropCap(3);
        }

        if (parse.isFloating() && !hasAttr(paragraph, 18)) {
            adjustWrap(w, 5);
            if (w.hasDropCap()) {
                fixVerticalAlign(paragraph, parse, w);
                clampMinimums(w);
                if (!parse.hasProperty(4170) && w.getLineRule() == 0) {
                    w.setLineRule(1);
                }

                if (hasAttr(paragraph, 7)) {
                    w.setPageBreak(false);
                }

                settings.setStyles(ParagraphFormat3.resolveFormat(w));
            }
        }

        if (settings.isCompact() && paragraph.getProperties().getValueState() == null) {
            ValueState qz = new ValueState();
            paragraph.getProperties().setValueState(qz);
        }

        return PlayerSettings.resolve(settings);
    }

    private RunStyle buildInline(Node2 q, boolean z, DocumentContext ao) {
        if (q.getNodeType() == 21 || q.getNodeType() == 26) {
            q.getText();
        }

        RunSource run = buildStyle(q, z, options);
        int i1;
        boolean z1 = false;
        boolean z2;
        if (q.getNodeType() != 21 && q.getNodeType() != 26 && (q.getNodeType() != 20 || ((Footnote) q).isNumbered())) {
            if (q.getNodeType() == 8
                    || (q.getNodeType() == 20 && ((Footnote) q).isNumbered())
                    || q.getNodeType() == 25) {
                if (run.getBidiFlags().toBoolean() || run.getHyphenFlags().toBoolean()) {
                    i1 = 2;
                } else {
                    i1 = 3;
                }
                if (q.getNodeType() == 20) {
                    i1 = lookupAlign(q);
                }
            } else {
                i1 = 3;
            }
            z2 = false;
        } else {
            char text;
            String text2;
            if (q.getNodeType() != 20) {
                text2 = q.getText();
                text = text2.charAt(0);
            } else {
                Footnote sec = (Footnote) q;
                if (!StringUtils3.isNotEmpty(sec.getText())) {
                    text = '\u0000';
                } else {
                    text2 = sec.getText();
                    text = text2.charAt(0);
                }
            }
            i1 = Writer2.scriptOf(text);
            z1 = text == ' ' || Character.isLowerCase(text);
            z2 = !MicroSignCheck.isNotMicro(text);
        }

        RunStyle style = buildBox(run, i1, z1, z2, ao, q, options);
        if (q.getNodeType() == 20 && style.isFlag64Set()) {
            style.setResourceName(FontRef.resolveFont(run.getCsFont(), q.getDocument().getLayoutEngine()));
        }

        return style;
    }

    static RunStyle buildTextRun(StyledBox box, DocumentContext ao, boolean z, boolean z2, SourceData rb1, int i, int i1, boolean z3, boolean z4, String s, String s1) {
        StyleContext styleContext = rb1.getRevisionOptions();
        RunSource run = computeStyle(box, z, z2);
        run.removeValue(12);
        run.removeValue(14);
        run.removeValue(10010);

        if (i == 2) {
            NamedValueRef kg = box.getStyleProps().getInsertion();
            run.setProperty(12, kg != null ? new CloneableNode(1, kg.getName(), kg.getValue()) : new CloneableNode(1));
        } else if (i == 3) {
            NamedValueRef kg = box.getStyleProps().getDeletion();
            run.setProperty(14, kg != null ? new CloneableNode(0, kg.getName(), kg.getValue()) : new CloneableNode(0));
        }

        RunSource o1 = styleContext.applyStyles(run);
        boolean booleanValue = (Boolean) box.getPropertyOrDefault(1560, z2 ? 1 : 0);
        i1 = resolveAlign(i1, booleanValue, o1);
        RunStyle o2 = buildBlock(o1, i1, ao, box, rb1);
        applyVisibility(o2, booleanValue, i1, z3);

        if (z4) {
            Theme xc = box.getDocument().getLayoutEngine();
            o2.setResourceName(FontRef.resolveFont(o1.getCsFont(), xc));
        }

        if (s != null) {
            if (o2.getResourceName() == null) {
                o2.setResourceName(o2.getTextValue());
            }
            o2.setText(s);
        }

        o2.setFlag4(false);
        o2.setFlag8(false);
        o2.setFlag16(false);
        o2.setFlag32(false);
        o2.setFlag128(s1 != null && needsBorderLine(box, ao, rb1) && PageRef.matchesAt(o2.getTextValue(), s1.charAt(0)));
        o2.setPrimary(isSimpleRun(box, z2));
        return RunStyle.resolveOwner(o2);
    }

    private static RunStyle buildBlock(RunSource o, int i, DocumentContext ao, Node2 q, SourceData rb1) {
        return buildBox(o, i, false, false, ao, q, rb1);
    }

    private static RunStyle buildBox(RunSource o, int i, boolean z, boolean z2, DocumentContext ao, Node2 q, SourceData rb1) {
        DocumentNode2 n = q.getDocument();
        RunStyle o1 = new RunStyle(ao, n.getSettings());
        Spacing spacing = Spacing.DEFAULT;
        DimensionHelper dimension = DimensionHelper.DEFAULT;
        Theme xc = n.getLayoutEngine();
        ChartProperties chartProps = null;
        LayoutBox3 effectProps = null;
        int i1 = 0;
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
        for (int i11 = 0; i11 < o.getCount(); i11++) {
            int s5 = o.keyAt(i11);
            Object o2 = o.valueAt(i11);
            if (o2 == null) {
                continue;
            }

            switch (s5) {
                case 10:
                    o1.setFlag2(o2 == BoolExpr.TRUE);
                    break;
                case 12:
                    o1.setFlag4(o2 != null);
                    break;
                case 13:
                    o1.setFlag16(o2 != null);
                    break;
                case 14:
                    o1.setFlag8(o2 != null);
                    break;
                case 15:
                    o1.setFlag32(o2 != null);
                    break;
                case 20:
                    o1.setShadingColor(normalizeColor((Color2) o2));
                    break;
                case 45:
                    o1.setYOffset((Integer) o2);
                    break;
                case 60:
                    if (o2 == BoolExpr.TRUE) {
                        i2 |= 1;
                    }
                    break;
                case 70:
                    if (o2 == BoolExpr.TRUE) {
                        i2 |= 2;
                    }
                    break;
                case 80:
                    i9 = o2 == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 90:
                    if (o2 == BoolExpr.TRUE) {
                        i4 = 1;
                    } else {
                        i4 = 0;
                    }
                    break;
                case 100:
                    if (o2 == BoolExpr.TRUE) {
                        i5 = 1;
                    } else {
                        i5 = 0;
                    }
                    break;
                case 110:
                    if (o2 == BoolExpr.TRUE) {
                        i7 = 1;
                    } else {
                        i7 = 0;
                    }
                    break;
                case 120:
                    i6 = o2 == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 130:
                    o1.setPrimary(o2 == BoolExpr.TRUE);
                    break;
                case 140:
                    o1.setSpacingBefore((Integer) o2);
                    break;
                case 150:
                    o1.setWidthLimit(((Integer) o2).intValue() * 50);
                    break;
                case 160:
                    o1.setFillColor(normalizeColor((Color2) o2));
                    break;
                case 170:
                    i8 = o2 == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 180:
                    i3 = o2 == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 190:
                    o1.setAddToHash(CoordinateCodec.toLayoutUnits(clampSize(((Integer) o2).intValue() / 2.0)));
                    break;
                case 200:
                    o1.setIndent(-CoordinateCodec.halfPointsToUnits(((Integer) o2).intValue()));
                    break;
                case 210:
                    o1.setMode((Integer) o2);
                    break;
                case 220:
                    o1.setSize(CoordinateCodec.toLayoutUnits(((Integer) o2).intValue() / 2.0));
                    break;
                case 230:
                    s = FontRef.resolveFont((FontRef) o2, xc);
                    break;
                case 235:
                    s2 = FontRef.resolveFont((FontRef) o2, xc);
                    s3 = FontRef.resolveFont((FontRef) o2, xc);
                    break;
                case 240:
                    s4 = FontRef.resolveFont((FontRef) o2, xc);
                    break;
                case 250:
                    if (o2 == BoolExpr.TRUE) {
                        i1 |= 1;
                    }
                    break;
                case 260:
                    if (o2 == BoolExpr.TRUE) {
                        i1 |= 2;
                    }
                    break;
                case 265:
                    o1.setFlag64(o2 == BoolExpr.TRUE);
                    break;
                case 268:
                    o1.setFlag128(o2 == BoolExpr.TRUE);
                    break;
                case 270:
                    s1 = FontRef.resolveFont((FontRef) o2, xc);
                    break;
                case 290:
                    o1.setTabLength(clampPercent((Integer) o2));
                    break;
                case 300:
                    i10 = o2 == BoolExpr.TRUE ? 1 : 0;
                    break;
                case 330:
                    o1.setFlag4096(o2 == BoolExpr.TRUE);
                    break;
                case 350:
                    o1.setHeight(CoordinateCodec.toLayoutUnits(clampSize(((Integer) o2).intValue() / 2.0)));
                    break;
                case 360:
                    LineFormat m2 = (LineFormat) o2;
                    dimension = new DimensionHelper(ao);
                    dimension.setWidth((float) m2.getWeight());
                    dimension.setStyle(m2.getStyle());
                    dimension.setColor(normalizeColor(m2.getTheme()));
                    dimension.setDistance((float) m2.getDistance());
                    dimension.setVisible(m2.isVisible());
                    dimension.setShadow(m2.isShadow());
                    break;
                case 370:
                    BorderDescriptor tb1 = (BorderDescriptor) o2;
                    spacing = new Spacing(ao, false);
                    spacing.setStart(normalizeColor(tb1.getForeground()));
                    spacing.setEnd(normalizeColor(tb1.getBackground()));
                    spacing.setWeight(tb1.getTexture());
                    break;
                case 380:
                    o1.setDrawn((Integer) o2);
                    break;
                case 390:
                    o1.setVisible((Integer) o2);
                    break;
                case 440:
                    o1.setFlag65536(o2 == BoolExpr.TRUE);
                    break;
                case 450:
                    o1.setBorderColor(normalizeColor((Color2) o2));
                    break;
                case 810:
                    border = (BorderSpec) ShapeAnchors.nullIfClip(o2);
                    break;
                case 815:
                    shadow = (ShadowEffect) ShapeAnchors.nullIfClip(o2);
                    break;
                case 820:
                    pageLayout = (PageLayoutSettings) ShapeAnchors.nullIfClip(o2);
                    break;
                case 825:
                    chartProps = (ChartProperties) ShapeAnchors.nullIfClip(o2);
                    break;
                case 830:
                    effectProps = (LayoutBox3) ShapeAnchors.nullIfClip(o2);
                    break;
                case 855:
                    o1.setYOffset((Integer) o2);
                    break;
                case 860:
                    o1.setTabLength((Integer) o2);
                    break;
                case 865:
                    o1.setUnderlineFlags((Integer) o2);
                    break;
                case 880:
                    IntPair4 my = (IntPair4) o2;
                    o1.setColorSpace(new IntPair2(my.getSecond(), my.getFirst() * 50));
                    break;
                case 10010:
                    o1.setFlag512(o2 != null);
                    break;
            }
        }

        StyleSnapshot snapshot = o1.getFontOverride().getListFormat();
        GraphicsState3 graphics = o1.getFontOverride().getTableFormat();
        ShapeBase range = (ShapeBase) q.getAncestorOfType(18);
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

        int i11;
        if (z2) {
            if (i7 != 0) {
                i11 = 3;
            } else {
                i11 = 0;
            }
        } else if (i6 != 0) {
            i11 = 1;
        } else if (i7 != 0 && z) {
            i11 = 2;
        } else {
            i11 = 0;
        }

        int i12;
        if (i8 != 0) {
            i12 = 1;
        } else if (i3 != 0) {
            i12 = 2;
        } else if (i4 != 0 && i5 != 0) {
            i12 = 12;
        } else if (i4 != 0) {
            i12 = 4;
        } else if (i5 != 0) {
            i12 = 8;
        } else {
            i12 = 0;
        }

        int i13;
        if (i9 != 0) {
            i13 = 1;
        } else if (i10 != 0) {
            i13 = 2;
        } else {
            i13 = 0;
        }

        o1.setText(SpacingKind.selectName(i, s, s4, s2, s1));
        o1.setFlag1024("Times New Roman".equals(s3));
        if (!StringUtils3.isNotEmpty(o1.getTextValue())) {
            o1.setText(RunSource.getDefaultFontName());
        }

        applyColor(q, o1, xc);
        o1.setLineHeight(i2);
        o1.setActiveFlags(i1);
        o1.setKind(i11);
        o1.setPhase(i12);
        o1.setOrder(i13);
        o1.setLineHeight(i2);
        o1.setFormatSettings(Spacing.normalize(spacing));
        o1.setEncoding(DimensionHelper.normalize(dimension));
        o1.setFontOverride(ParagraphProperties2.create(ao, chartProps, effectProps, shadow, border, pageLayout, snapshot, graphics, hasCellContent(q)));
        CompatSettings compat = n.getRangeSet().compatibility;
        applyPadding(o1, compat, rb1);
        o1.setFlag256(compat.getOption41());
        return o1;
    }

    private static TextOptions buildFrame(Node2 q, DocumentContext ao, SourceData rb1) {
        int i = q.getNodeType();
        if (i != 17 && i != 18) {
            if (i != 35) {
                return new TextOptions(ao);
            }

            return buildEmptyFrame(ao);
        }

        return buildPictureFrame((ShapeBase) q, ao, rb1);
    }

    private static TextOptions buildPictureFrame(ShapeBase vb1, DocumentContext ao, SourceData rb1) {
        TextOptions p = new TextOptions(ao);
        p.setAutoFit(vb1.isLocked());

        boolean f1 = vb1.isFlag954();
        boolean z = isDeepNested(vb1) && ParagraphFormat3.isWrapping(vb1.getWrapType());
        if (z) {
            f1 = false;
        }

        p.setLeftInset(TextOptions.computeIndent(vb1.getWrapType(), vb1.getSizeCode4154(), f1));

        if (isVmlShape(vb1)) {
            p.setLocked((Boolean) vb1.getPropertyValue(948));
        } else {
            p.setLocked(false);
        }

        p.setLayout(null);
        p.getLayout();
        if (vb1.getWrapType() != 0 && vb1.getAncestorOfClass(SingleNodeHolder.class) != null) {
            p.getLayout().setZIndex(0);
            p.getLayout().setDropCap(0);
        } else {
            p.getLayout().setZIndex(vb1.getSizeCode4098());
            p.getLayout().setDropCap(vb1.getWrapType());
        }

        p.getLayout().setLineRule(vb1.getHorizontalAlignment());
        p.getLayout().setOutline(vb1.getVerticalAlignment());
        p.getLayout().setWidowControl(vb1.getHorizontalRelativeKind());

        int j1 = vb1.getVerticalRelativeKind();
        if (!isDeepNested(vb1) && j1 == 7) {
            j1 = 6;
        }
        p.getLayout().setAlignment(j1);

        p.getLayout().setLeftIndent(CoordinateCodec.toLayoutUnits(vb1.getLeft()));
        p.getLayout().setRightIndent(CoordinateCodec.toLayoutUnits(vb1.getTop()));
        // ShapeBase's margin getters read the wrap distances 900 (left), 901 (top), 902 (right)
        // and 903 (bottom) under other side names; the frame takes left, top, right, bottom.
        p.getLayout().setSpaceAfter(CoordinateCodec.toLayoutUnits(vb1.getMarginTop()));
        p.getLayout().setLineSpacing(CoordinateCodec.toLayoutUnits(vb1.getMarginRight()));
        p.getLayout().setTabStop(CoordinateCodec.toLayoutUnits(vb1.getMarginLeft()));
        p.getLayout().setKeepNext(CoordinateCodec.toLayoutUnits(vb1.getMarginBottom()));
        p.getLayout().setPageBreak((Boolean) vb1.getPropertyValue(950));

        fixBorderStyle(p.getLayout());

        if (!rb1.isPaginated()) {
            p.getLayout().setDropCap(3);
        }

        p.setLayout(ParagraphFormat3.resolveFormat(p.getLayout()));
        p.setTopInset(vb1.getWrapKind());
        return p;
    }

    private static TextOptions buildEmptyFrame(DocumentContext ao) {
        TextOptions p = new TextOptions(ao);
        p.setLayout(null);
        p.getLayout();
        p.getLayout().setZIndex(0);
        p.getLayout().setDropCap(0);
        p.getLayout().setLineRule(4);
        p.getLayout().setOutline(4);
        p.getLayout().setWidowControl(3);
        p.getLayout().setAlignment(3);
        p.getLayout().setLeftIndent(0);
        p.getLayout().setRightIndent(0);
        p.getLayout().setSpaceAfter(0);
        p.getLayout().setLineSpacing(0);
        p.getLayout().setTabStop(0);
        p.getLayout().setKeepNext(0);
        p.getLayout().setPageBreak(false);
        return p;
    }

    private static Spacing buildSpacing(DocumentContext ao, BorderDescriptor tb1) {
        Spacing q = new Spacing(ao, false);
        q.setStart(normalizeColor(tb1.getForeground()));
        q.setEnd(normalizeColor(tb1.getBackground()));
        q.setWeight(tb1.getTexture());
        return Spacing.normalize(q);
    }

    private static ParagraphProperties4 buildTable(FieldResult rb1, DocumentContext ao, SourceData rb3) {
        ColumnInfo q = (ColumnInfo) resolveNode(rb1.getSettings(), rb3);
        ParagraphProperties4 box = new ParagraphProperties4(ao);
        int i = q.getColumnCount();
        if (i == 0) {
            i = 1;
        }

        int[] tabStops = new int[i];
        int[] tabPositions = new int[i];

        int minTab;
        if (q.hasColumns()) {
            for (int i2 = 0; i2 < i; i2++) {
                tabPositions[i2] = q.getHeaderHeight() * 50;
            }

            int i2 = q.getUsableHeight(isAligned(rb1, q, rb3)) * 50;
            minTab = i2 / i;
            int i3 = i2 % i;
            for (int i4 = 0; i4 < i; i4++) {
                tabStops[i4] = (i4 < i3 ? 1 : 0) + minTab;
            }
        } else {
            for (int i2 = 0; i2 < i; i2++) {
                tabPositions[i2] = q.getColumnList().getItem(i2).getSpaceAfter() * 50;
            }

            minTab = Integer.MAX_VALUE;
            for (int i2 = 0; i2 < i; i2++) {
                tabStops[i2] = q.getColumnList().getItem(i2).getWidth() * 50;
                minTab = Math.min(minTab, tabStops[i2]);
            }
        }

        box.setAlignment(q.getPageColumns());
        box.setOutlineLevel(q.getPageWidth() * 50);
        box.setNumberingId(q.getPageHeight() * 50);
        box.setNumberingLevel(rb1.getPageSetup().getOrientation());
        box.setLineSpacing(q.getMarginTop() * 50);
        box.setLeftCharIndent(q.getMarginRight() * 50);
        box.setRightCharIndent(q.getMarginBottom() * 50);
        box.setFirstLineCharIndent(q.getMarginLeft() * 50);
        box.setHangingCharIndent(q.getIndent() * 50);
        box.setOutlineIndex(q.getHeaderMargin() * 50);
        box.setKeepNext(q.hasColumns());
        box.setKeepTogether(q.isBreakable());
        box.setTabStops(tabStops, minTab);
        box.setTabPositions(tabPositions);
        box.setBidi(q.isBordered());
        box.setIndentFirstChars(q.getFooterMargin() * 50);
        box.setLineSpacingValue(q.getIndentLeft());
        box.setSpacingBefore(q.getIndentRight());
        box.setSuppressLineNumbers(q.isGridVisible());
        box.setHangingIndent(q.getLetterSpacing());
        box.setRightIndent(q.getRightPadding());
        box.setTableIndent(q.getLineHeight());
        box.setSpaceAfter(q.getBottomPadding());
        box.setSpaceBefore(q.getGutter());
        box.setLeftIndent(q.getTopPadding());
        box.setCellSpacing(q.getCellPadding());
        box.setTableAlign(q.getBlockCount());
        box.setTableLayout(q.getHeaderRows() * 50);
        box.setTableCellMargin(q.getPageEnd());
        if (q.isUnderlined()) {
            box.setNumbering(q.getRowSpan());
        } else {
            box.clearNumbering();
        }

        box.setIndentWidth(q.getColumnGap());
        box.setIndentRightTwips(q.getPaging());
        box.setFrameWidth(q.getMaxLines());
        box.setFrameHeight(q.getSpacingBefore());
        box.setFrameX(q.getSpacingAfter());
        ValueProxy z = rb1.getPageSetup().getPrintHelper();
        box.setFrameY(z.getLocation());
        box.setFrameWrap(z.getOffset());
        box.setFrameAnchor(z.getIndex());
        box.setTableWidth(z.getDepth());
        box.setSnapToGrid(rb1.getPageSetup().isDraftMode());
        box.setShading(computeWidth(q.getPaddingTop(), i));

        StyleSlots slots = new StyleSlots(ao, false);
        if (q.getBorderLeft() != null) {
            slots.setSlot(1, DimensionHelper.create(ao, (float) q.getBorderLeft().getWeight(), q.getBorderLeft().getStyle(), q.getBorderLeft().getTheme(), (float) q.getBorderLeft().getDistance(), q.getBorderLeft().isVisible(), q.getBorderLeft().isShadow(), false, false));
        }
        if (q.getBorderTop() != null) {
            slots.setSlot(3, DimensionHelper.create(ao, (float) q.getBorderTop().getWeight(), q.getBorderTop().getStyle(), q.getBorderTop().getTheme(), (float) q.getBorderTop().getDistance(), q.getBorderTop().isVisible(), q.getBorderTop().isShadow(), false, false));
        }
        if (q.getBorderRight() != null) {
            slots.setSlot(2, DimensionHelper.create(ao, (float) q.getBorderRight().getWeight(), q.getBorderRight().getStyle(), q.getBorderRight().getTheme(), (float) q.getBorderRight().getDistance(), q.getBorderRight().isVisible(), q.getBorderRight().isShadow(), false, false));
        }
        if (q.getBorderBottom() != null) {
            slots.setSlot(0, DimensionHelper.create(ao, (float) q.getBorderBottom().getWeight(), q.getBorderBottom().getStyle(), q.getBorderBottom().getTheme(), (float) q.getBorderBottom().getDistance(), q.getBorderBottom().isVisible(), q.getBorderBottom().isShadow(), false, false));
        }

        box.setBorders(StyleSlots.canonicalize(slots));
        box.setAutoFit(q.isCompact());
        box.setMirrorIndents(q.isPrintable());
        box.setTextDirection(q.getPageStart());
        return box;
    }

    private static ViewSettings buildTableCell(LayoutNode row, DocumentContext context, SourceData source) {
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

                if (!(Boolean) previousRow.getItem3(4040)) {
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

    private static StyleData buildPageSettings(Document m2, DocumentContext ao) {
        StyleData x = new StyleData(ao);
        x.setRank(CoordinateCodec.toLayoutUnits(m2.getRangeSet().defaultTabStop / 20.0));
        x.setSorted(!m2.getCompatibilityOptions().getOption27());
        x.setReady(!m2.getRangeSet().b1);
        x.setRendered(!m2.getRangeSet().a1);
        x.setSwapped(m2.getRangeSet().G1);
        x.setTracked(!m2.getRangeSet().c1);
        x.setDepth(m2.getRangeSet().m1);
        x.setNumbered(m2.getRangeSet().compatibility.getOption28());
        x.setExpandable(m2.getRangeSet().compatibility.getOption62());
        x.setSelectable(m2.getRangeSet().compatibility.getOption18());
        x.setVisible(m2.getRangeSet().compatibility.getOption62());
        x.setOrdered(!m2.getCompatibilityOptions().getOption60());
        x.setIndexed(m2.getCompatibilityOptions().getOption33());
        x.setFixed(m2.getCompatibilityOptions().getOption52());
        x.setLabel(m2.getRangeSet().V1);
        x.setTitle(m2.getRangeSet().U1);
        x.setWeight(m2.getRangeSet().T1);
        x.setActive(m2.getRangeSet().S1);
        x.setStale(m2.getCompatibilityOptions().getOption38());
        x.setReadOnly(m2.getCompatibilityOptions().getOption57() || isBorderKind(m2.getLoadFormat()));
        x.setMarked(m2.getCompatibilityOptions().getOption53());
        x.setEnabled(m2.getCompatibilityOptions().getOption1());
        x.setSticky(m2.getCompatibilityOptions().getOption59());
        x.setFlagA(m2.getCompatibilityOptions().getOption46());
        x.setItalic(m2.getCompatibilityOptions().getOption43());
        x.setBold(m2.getCompatibilityOptions().getOption12());
        x.setHidden(m2.getCompatibilityOptions().getOption0());
        x.setPlain(isSpecialPage(m2));
        x.setPrintable(m2.getCompatibilityOptions().getOption45());
        x.setStrikeout(m2.getCompatibilityOptions().getOption47());
        x.setDefault(m2.getCompatibilityOptions().getOption29());
        CircularOptions p = m2.getRangeSet().hyphenationOptions;
        x.setCapitals(p.isReversed());
        x.setWidth(p.getSweepAngle() * 50);
        x.setHeight(p.getStartAngle());
        x.setKerned(!p.isEnabled());
        x.setScaleValue(m2.getCompatibilityOptions().getCompatMode());
        x.setExpanded(m2.getCompatibilityOptions().getOption22());
        x.setNested(m2.getCompatibilityOptions().getOption6() && x.isPlain());
        x.setUnderline(m2.getRangeSet().Q1);
        x.setStrokeWidth(m2.getRangeSet().R1);
        x.setDirty(m2.getCompatibilityOptions().getOption63());
        x.setSelected(m2.getCompatibilityOptions().getOption19());
        x.setCollapsed(m2.getCompatibilityOptions().getOption16());
        x.setOpacity(m2.getLoadFormat());
        x.setFlipped(m2.getCompatibilityOptions().getOption49());
        x.setHoverable(m2.getCompatibilityOptions().getOption64());
        x.setAutoSize(!m2.getRangeSet().Z2);
        x.setWrapped(m2.getCompatibilityOptions().getOption67());
        x.setLocked(m2.getCompatibilityOptions().getOption39());
        x.setFocused(m2.getCompatibilityOptions().getOption11());
        x.setIndentNotNumberingTabStop(m2.getCompatibilityOptions().getOption51());
        ElementNode gc1 = m2.getStyleCollection().findStyleByIdentifier(0, false);
        x.setPadding(CoordinateCodec.halfPointsToUnits(((Integer) getAttrOrDefault(gc1, 190)).intValue()));
        x.setIndent(((Integer) getAttrOrDefault(gc1, 150)).intValue() * 50);
        x.setLineCount((Integer) getAttrOrDefault(gc1, 290));
        return x;
    }

    private static Object getAttrOrDefault(ElementNode gc1, int i) {
        if (gc1 != null) {
            return gc1.getProperty(i, true);
        } else {
            return RunSource.getValue(i);
        }
    }

    private static void applyListIndex(Node2 q, ShapeProps kn, TextProperties2 y) {
        if (!y.getFill().isAutoOrZero()) {
            return;
        }

        LayoutNode fb1 = null;
        int nodeType = q.getNodeType();
        if (nodeType != 6) {
            if (nodeType == 8) { // styledBox
                q = q.getParentNode().getParentNode();
                fb1 = ((DocumentContext3) q.getParentNode()).getFirstRow();
            }
        } else {
            fb1 = ((DocumentContext3) q.getParentNode()).getFirstRow();
        }

        if (!fb1.getData().hasAutoWidth() && kn.getStyleH() > 0) {
            y.setFill(PreferredWidth.fromTwips(kn.getStyleH()));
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

    private static void applyColor(Node2 q, RunStyle o, Theme xc) {
        if (!o.getFillColor().isEmpty()) {
            return;
        }

        o.setStrokeColor(resolveBorderColor(q, xc));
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

    private static void fixVerticalAlign(DocumentContext3 nc1, ParseContext cz, ParagraphFormat3 w) {
        if (isDeepNested(nc1)) {
            return;
        }

        boolean v = cz.hasProperty(4190) && isSet(((Integer) cz.getValue(4190)).intValue());
        if (v) {
            return;
        }

        if (w.isEmpty()) {
            return;
        }

        w.setAlignment(2);
        if (w.getLineRule() == 2 || w.getLineRule() == 4) {
            return;
        }

        w.setLineSpacing(0);
        w.setKeepNext(0);
    }

    static int clampPercent(int i) {
        if (i > 0 && i <= 600) {
            return i;
        } else {
            return 100;
        }
    }

    private static void applyTableAttr(CellProperties wd1, int i, TextProperties2 y, ParseContext cz) {
        Object o = wd1.getLocal(i);
        if (o == null) {
            o = cz.getLocal(tableAttrKey(i));
        }

        if (o == null) {
            return;
        }

        switch (i) {
            case 3070:
                y.setTopMargin(((Integer) o).intValue() * 50);
                break;
            case 3080:
                y.setBottomMargin(((Integer) o).intValue() * 50);
                break;
            case 3090:
                y.setLeftMargin(((Integer) o).intValue() * 50);
                y.setStartIndent(y.getLeftMargin());
                break;
            case 3100:
                y.setRightMargin(((Integer) o).intValue() * 50);
                y.setEndIndent(y.getRightMargin());
                break;
        }
    }

    /**
     * The cell margins that neither the cell (w:tcMar) nor its table (w:tblCellMar of w:tblPr) set
     * come from the table's style: LayoutNode.removeItem reads the row, then the table style with
     * its base styles (the default "Normal Table" style keeps Word's 108 twips left and right),
     * then the defaults. Values are twips, kept as applyTableAttr keeps them.
     */
    private static void applyStyleCellMargins(Node2 q, CellProperties cell, TextProperties2 y, ParseContext cz) {
        LayoutNode row = (LayoutNode) q.getAncestorOfType(6);
        int[] keys = {3070, 3080, 3090, 3100};
        for (int key : keys) {
            if (cell.getLocal(key) != null || cz.getLocal(tableAttrKey(key)) != null) {
                continue;
            }
            Object o = row.removeItem(tableAttrKey(key));
            if (!(o instanceof Integer)) {
                continue;
            }
            int margin = ((Integer) o).intValue() * 50;
            switch (key) {
                case 3070:
                    y.setTopMargin(margin);
                    break;
                case 3080:
                    y.setBottomMargin(margin);
                    break;
                case 3090:
                    y.setLeftMargin(margin);
                    y.setStartIndent(margin);
                    break;
                default:
                    y.setRightMargin(margin);
                    y.setEndIndent(margin);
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

    private static void applyCellAttr(CellProperties wd1, int i, StyleSlots z, PropertyElement r1, ParseContext cz, DimensionHelper a) {
        Object o = wd1.getLocal(i);
        if (o == null || LineFormat.defaultInstance.equals(o)) {
            // fall back to the table-level attribute
            a.setFromTable(true);
            int i1 = 4090;
            switch (i) {
                case 3110:
                    if (r1.getParentLayoutNode().isFirstChild()) {
                        i1 = 4050;
                    }
                    o = r1.getParentLayoutNode().removeItem(i1);
                    break;
                case 3120:
                    int i2 = 4100;
                    if (r1.isFirstChild()) {
                        i2 = 4060;
                    }
                    o = r1.getParentLayoutNode().removeItem(i2);
                    break;
                case 3130:
                    if (r1.getParentLayoutNode().isLastChild()) {
                        i1 = 4070;
                    }
                    o = r1.getParentLayoutNode().removeItem(i1);
                    break;
                case 3140:
                    int i3 = 4100;
                    if (r1.isLastChild()) {
                        i3 = 4080;
                    }
                    o = r1.getParentLayoutNode().removeItem(i3);
                    break;
                case 3150:
                case 3160:
                    o = r1.getProperties().getEffectiveItem(i);
                    break;
                case 3200:
                case 3210:
                    o = cz.getOrDefault(tableAttrKey(i));
                    break;
                default:
                    throw new IllegalStateException("Unexpected cell attribute.");
            }
        }

        LineFormat m2 = (LineFormat) o;
        a.setWidth((float) m2.getWeight());
        if (m2.isLarge()) {
            a.setStyle(26);
        } else {
            a.setStyle(m2.isStyled() ? m2.getStyle() : 0);
            if (a.getStyle() == 0) {
                a.setWidth(0.0F);
            }
        }

        a.setColor(m2.getTheme());
        a.setDistance((float) m2.getDistance());
        a.setVisible(m2.isVisible());
        a.setShadow(m2.isShadow());
        a.setSelected(m2.isSelected());
        a.setExplicitSpacing(hasExplicitSpacing(m2));
        z.setSlot(cellColumnKind(i, cz.isBidi()), DimensionHelper.normalize(a));
    }

    private static boolean isSet(int i) {
        return i != -1;
    }

    private static void applyPadding(RunStyle o, CompatSettings r1, SourceData rb1) {
        if (!rb1.isFixed()) {
            o.enableOutline(r1.getOption48(), r1.getOption14());
        }
    }

    static int lookupAlign(Node2 q) {
        Footnote v = Casts.instanceOrNull(q, Footnote.class);
        if (v != null) {
            return kindOf(resolveStyleIndex(v));
        } else {
            return 3;
        }
    }

    private static void applyVisibility(RunStyle o, boolean z, int i, boolean z2) {
        o.setFlag64(z);
        if (!z && i == 2) {
            o.setFlag128(true);
        }

        if (z && z2) {
            o.setFlag128(false);
            o.setFlag64(false);
        }
    }

    private static boolean isDeepNested(Node2 q) {
        Document m2 = q.requireMainDocument();
        return m2 != null && m2.getCompatibilityOptions().getCompatMode() >= 15;
    }

    static void fixBorderStyle(ParagraphFormat3 w) {
        boolean v = w.getWidowControl() == 2 && w.isEmpty();
        if (!v) {
            return;
        }

        if (w.getRightIndent() == 0) {
            w.setOutline(1);
        } else {
            w.setOutline(0);
        }
    }

    private static boolean matchesGb2312(String s) {
        return gb2312Codec.indexOf(s) == 0;
    }

    static void adjustWrap(ParagraphFormat3 w, int i) {
        if (w == null) {
            return;
        }

        int i1 = w.getDropCap();
        if (i1 != 0) {
            if (i1 != 3 || i == 8) {
                return;
            }

            w.setDropCap(1);
        } else {
            w.setDropCap(2);
        }
    }

    private String mapFontName(String s) {
        return MapUtils.mapGetOrDefault(getFontNameMap(), s, "");
    }

    private static boolean hasExplicitSpacing(LineFormat m2) {
        return m2.getLabelWidth() != -1 || m2.getTheme().isEmpty();
    }

    private static boolean hasAttr(Node2 q, int i) {
        return q.getAncestorOfType(i) != null;
    }

    private static boolean needsBorderLine(StyledBox ma1, DocumentContext ao, SourceData rb1) {
        if (ma1.getParentNode() instanceof ChartPart) {
            int i = buildFrame(ma1.getParentNode(), ao, rb1).getTopInset();
            if (i == 4 || i == 1) {
                return true;
            }
        } else if (ma1.isInCell()) {
            int x = buildRowAttrs(ma1, ao, rb1).getBorderWidth();
            if (x == 4 || x == 5) {
                return true;
            }
        } else if (ma1.isInMainText()) {
            int j0 = buildTable(ma1.getHeader(), ao, rb1).getTextDirectionValue();
            if (j0 == 4 || j0 == 1) {
                return true;
            }
        }

        return false;
    }

    private static boolean isSimpleRun(StyledBox ma1, boolean z) {
        if (!isRenderable(ma1, z)) {
            return false;
        }

        if (ma1.isInCell() && ma1.getParentCell().getLastStyledBox() == ma1 && !(ma1.getStyleProps().getOrDefault(830) instanceof LayoutBox3)) {
            StyledBox ma2 = ma1;
            StyledBox ma3;

            // walk to the last box of the chain
            for (; ma1 != null; ma1 = ma3) {
                ma3 = Casts.instanceOrNull(ma1.getNextSibling(), StyledBox.class);
                ma2 = ma1;
            }

            if (isNumbered(ma2, z)) {
                return false;
            }

            for (Node2 q : (NodeCollection<Node2>) ma2.getParentCell().getChildNodes(8, true)) {
                if (isShownFlag(Casts.instanceOrNull(q, IndexedStore3.class)) && isAllChildrenFlagged((StyledBox) q)) {
                    continue;
                }
                return false;
            }
        }

        return true;
    }

    private static boolean isAligned(FieldResult rb1, ColumnInfo q, SourceData rb3) {
        Document m2 = rb1.requireMainDocument();
        ColumnInfo q1 = (rb1 == m2.getFirstSection() ? 1 : 0) != 0 ? q : (ColumnInfo) resolveNode(m2.getFirstSection().getSettings(), rb3);
        return PageLayout2.needsSplit(q, rb1.getDocument().getRangeSet(), q1.getLineHeight());
    }

    private static boolean isShownFlag(IndexedStore3 kf) {
        return MergeUtil.getFlag(kf, 130);
    }

    private static TextProperties2 buildRowAttrs(Node2 q, DocumentContext ao, SourceData rb1) {
        q.getNodeType();
        PropertyElement r1 = ((StyledBox) q).getParentCell();
        ShapeProps kn = (ShapeProps) resolveNode(r1.getProperties(), rb1);
        TextProperties2 y = new TextProperties2(ao);
        StyleSlots z = new StyleSlots(ao, false);
        ParseContext cz = ((LayoutNode) q.getAncestorOfType(6)).getData();

        applyCellAttr(kn, 3110, z, r1, cz, new DimensionHelper(ao));
        applyCellAttr(kn, 3120, z, r1, cz, new DimensionHelper(ao));
        applyCellAttr(kn, 3130, z, r1, cz, new DimensionHelper(ao));
        applyCellAttr(kn, 3140, z, r1, cz, new DimensionHelper(ao));
        applyCellAttr(kn, 3160, z, r1, cz, new DimensionHelper(ao));
        applyCellAttr(kn, 3150, z, r1, cz, new DimensionHelper(ao));
        applyTableAttr(kn, 3080, y, cz);
        applyTableAttr(kn, 3070, y, cz);
        applyTableAttr(kn, 3090, y, cz);
        applyTableAttr(kn, 3100, y, cz);
        applyStyleCellMargins(q, kn, y, cz);

        for (int i = 0; i < kn.getCount(); i++) {
            int s = kn.keyAt(i);
            Object o = kn.valueAt(i);
            if (o == null) {
                continue;
            }

            switch (s) {
                case 3020:
                    y.setFill(kn.getFill());
                    applyListIndex(q, kn, y);
                    break;
                case 3030:
                    y.setItalic(((Integer) o).intValue() == 2);
                    break;
                case 3050:
                    y.setBorderWidth((Integer) o);
                    break;
                case 3060:
                    y.setMargin((Integer) o);
                    break;
                case 3170:
                    y.setBorderStyle(buildSpacing(ao, (BorderDescriptor) o));
                    break;
                case 3180:
                    y.setShaded((Boolean) o);
                    break;
                case 3190:
                    y.setLocked((Boolean) o);
                    break;
                case 3220:
                    y.setHidden((Boolean) o);
                    break;
            }
        }

        y.setFontSettings(StyleSlots.canonicalize(z));
        return TextProperties2.resolveShared(y);
    }

    private static boolean buildOptionFlag(BoolExpr k, IndexedStore3 kf) {
        return k.resolve(kf, 130).toBoolean();
    }

    private static void clampMinimums(ParagraphFormat3 w) {
        w.setSpaceAfter(Math.max(w.getSpaceAfter(), WrapLayout.halfLineGap));
        w.setTabStop(Math.max(w.getTabStop(), WrapLayout.halfLineGap));
    }

    private static boolean isSpecialPage(Document m2) {
        return m2.getCompatibilityOptions().getOption31() || matchesGb2312(m2.getRangeSet().W1) || FontRef.isSymbolFont(m2.getLayoutEngine(), (FontRef) m2.getStyleCollection().getParagraphProps().getOrDefault(235))
                || m2.getLoadFormat() == 62;
    }

    static double clampSize(double d1) {
        if (d1 < 0.5) {
            return 0.5;
        } else {
            return d1 > 1638.0 ? 1638.0 : d1;
        }
    }

    private static boolean hasCellContent(Node2 q) {
        ShapeBase vb1 = (ChartPart) Casts.instanceOrNull(q.getAncestorOfType(18), ChartPart.class);
        if (vb1 == null) {
            return false;
        } else if (isVmlShape(vb1)) {
            return false;
        }

        DmlShape yh1 = Casts.instanceOrNull(vb1.getCanvasSnapshot(), DmlShape.class);
        return yh1 == null ? false : yh1.getOutline().getCustomGeometry().getPaths().size() > 0;
    }

    private static int toScaledInt(Object o) {
        int intValue = (Integer) o;
        return (!isSet(intValue) ? 0 : intValue) * 50;
    }

    private static boolean isAllChildrenFlagged(StyledBox ma1) {
        Iterator iterator = ma1.getChildNodes().iterator();

        IndexedStore3 kf;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            Node2 q = (Node2) iterator.next();
            kf = Casts.instanceOrNull(q, IndexedStore3.class);
        } while (kf == null || isShownFlag(kf));

        return false;
    }

    private PropertyApplier2 getStyleResolver() {
        if (styleResolver == null) {
            styleResolver = new PropertyApplier2(document, options);
        }
        return styleResolver;
    }

    private static boolean isRenderable(StyledBox ma1, boolean z) {
        boolean z2 = isNumbered(ma1, z);
        ParagraphFormat g = ma1.getLinkedGroup(z);

        if (g == null && z) {
            g = ma1.getLinkedGroup(false);
        }

        if (g == null) {
            return false;
        } else if (z2 && buildOptionFlag(g.getTabStops().getFlagsAt130(), ma1)) {
            return true;
        } else {
            if (ma1.isInCell() && ma1.getNextSibling() == null) {
                LayoutNode fb1 = ma1.getParentCell().getParentLayoutNode();
                if (!(fb1.getData().isTrackedChange() || fb1.getRootNode().getFirstRow().getData().isTrackedChange())) {
                    return false;
                }
            }

            if (!buildOptionFlag(ma1.getStyleProps().getFlagsAt130(), ma1)) {
                return false;
            } else {
                return isAllChildrenFlagged(ma1);
            }
        }
    }

    private Map<String, String> getFontNameMap() {
        if (fontNameMap == null) {
            fontNameMap = new HashMap<>();
            for (Profile m2 : rootNode.getStyles()) {
                if (StringUtils3.isNotEmpty(m2.getName()) && StringUtils3.isNotEmpty(m2.getClasses())) {
                    fontNameMap.put(m2.getName(), m2.getClasses());
                }
            }
        }
        return fontNameMap;
    }

    private static int computeWidth(int i, int i1) {
        if (i == 0) {
            if (i1 == 1) {
                return 18000;
            } else {
                return 9000;
            }
        } else {
            return i * 50;
        }
    }

    private RunStyle buildDefaultBlock() {
        ElementNode gc1 = rootNode.getStyleCollection().findStyleByIdentifier(40, false);
        if (gc1 == null || !gc1.isCharacterStyle()) {
            gc1 = rootNode.getStyleCollection().findStyleByIdentifier(0, false);
        }

        return buildBlock(gc1.getOrCreateProperties(1), 3, document, rootNode, options);
    }

    private static int resolveAlign(int i, boolean z, RunSource o) {
        if (i == 0) {
            return 3;
        }

        return z && o.getBidiFlags().toBoolean() ? 2 : i;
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

    static Color2 normalizeColor(Color2 wu1) {
        if (wu1.isEmpty()) {
            return wu1;
        } else if (wu1.getAlpha() == 0) {
            return new Color2(255, wu1.getRed(), wu1.getGreen(), wu1.getBlue());
        } else {
            return wu1;
        }
    }

    private static int resolveStyleIndex(Footnote v) {
        FieldResult rb1 = Casts.instanceOrNull(v.getAncestorOfType(2), FieldResult.class);
        if (rb1 != null) {
            ColumnInfo q = rb1.getSettings();
            int i = v.getFootnoteType();
            if (i == 0) {
                return q.getSpacingBefore();
            } else if (i == 1) {
                return q.getLineSpacing();
            }
        }
        return 255;
    }

    private static int tableColumnKind(int i, boolean z) {
        switch (i) {
            case 4050:
                return 3;
            case 4060:
                if (z) {
                    return 2;
                }
                return 1;
            case 4070:
                return 0;
            case 4080:
                if (z) {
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

    private static CellProperties resolveNode(CellProperties wd1, SourceData rb1) {
        if (!rb1.getRevisionOptions().isLocked()) {
            // A copy without the tracked change, so the current values are laid out.
            wd1 = (CellProperties) wd1.copyResolved();
            wd1.setRevision(null);
        }
        return wd1;
    }

    private static int cellColumnKind(int i, boolean z) {
        switch (i) {
            case 3110:
                return 3;
            case 3120:
                if (z) {
                    return 2;
                }
                return 1;
            case 3130:
                return 0;
            case 3140:
                if (z) {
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

    static Color2 resolveBorderColor(Node2 q, Theme xc) {
        ShapeBase vb1 = (ShapeBase) q.getAncestorOfType(18);
        if (vb1 == null) {
            return Color2.EMPTY;
        }

        // The text of a shape without a colour of its own takes the colour of the shape style's
        // font reference (the style part that holds the font index).
        AbstractShapeProperties th1 = (DmlShape) Casts.instanceOrNull(vb1.getCanvasSnapshot(), DmlShape.class);
        if (th1 != null && th1.getBody() != null) {
            if (th1.getBody().getEffect().getOwner() == null) {
                return Color2.EMPTY;
            } else {
                if (xc == null) {
                    return Color2.EMPTY;
                }

                return th1.getBody().getEffect().getOwner().getColor(xc, null);
            }
        } else {
            return Color2.EMPTY;
        }
    }

    final PlayerSettings buildSectionFor(DocumentContext3 nc1) {
        return buildSection(nc1, document, options);
    }

    final RunStyle buildInlineFor(TextRunBase2 w, RunSource o, RunKey j) {
        RunStyle o1 = buildBox(o, j.size, j.underline, j.strike, document, w, options);
        String f = j.altFamily;
        if (f != null) {
            o1.setText(f);
        }

        o1.setCaption(mapFontName(o1.getTextValue()));
        o1.setFlag8192(j.isDirty());
        o1.setFlag64(o.getBidiFlags().toBoolean());
        if (j.fontFamily != null) {
            o1.setResourceName(j.fontFamily);
        }

        if (j.shadow) {
            o1.setFlag128(true);
            o1.markBreak();
        }

        if (j.outline) {
            o1.setFlag64(isBidi(w.getCharStyle()));
        }

        o1.setAutoWrap(j.symbolFont);
        return o1;
    }

    final RunStyle buildInlineNode(Node2 q) {
        RunStyle o = buildInline(q, flag, document);
        o.setCaption(mapFontName(o.getTextValue()));

        if (q instanceof ShapeBase && ((ShapeBase) q).getWrapType() != 0) {
            o.setShadingColor(Color2.EMPTY);
        }

        if (q.getNodeType() == 8) {
            o.setFlag1(o.hasFlag1() || isBidi((StyledBox) q));
            o.setBlinkFlags((Integer) ((StyledBox) q).getStyleProps().getOrDefault(850));
        }

        return o;
    }

    final RunStyle buildRunNode(StyledBox ma1) {
        return buildInlineNode(ma1);
    }

    final ParagraphProperties4 buildTableNode(FieldResult rb1) {
        return buildTable(rb1, document, options);
    }

    final ViewSettings buildTableCellNode(LayoutNode fb1) {
        return buildTableCell(fb1, document, options);
    }

    final StyleData buildPageSettingsNode(Document m2) {
        StyleData x = buildPageSettings(m2, document);
        x.setBorder(buildDefaultBlock());
        return x;
    }

    final DocumentProperties convertCellStyle(Node2 q) {
        return buildCellStyle(q, options);
    }

    final TextProperties2 buildRowAttrsNode(Node2 q) {
        return buildRowAttrs(q, document, options);
    }

    final TextStyle2 resolveFontNode(Node2 q) {
        return getStyleResolver().build(q);
    }

    /** The layout style of a paragraph (its TextStyle2), built as resolveFontNode builds it. */
    final TextStyle2 buildStyleNode(StyledBox box) {
        return getStyleResolver().build(box);
    }

    final TextOptions buildFrameNode(Node2 q) {
        return buildFrame(q, document, options);
    }

    final boolean isRenderableRun(StyledBox ma1) {
        return needsBorderLine(ma1, document, options);
    }

    final void setFlag(boolean flag) {
        this.flag = flag;
    }

    final RunSource buildStyleFor(TextRunBase2 w) {
        return buildStyle(w, flag, options);
    }
}
