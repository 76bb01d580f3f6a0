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

        if (!options.H().q()) {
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
                                table = (Footnote) node;
                                run = MergeUtil.o(table, flags);
                            } else if (node instanceof TextRunBase2) {
                                table = (TextRunBase2) node;
                                run = MergeUtil.o(table, flags);
                            }
                        } else {
                            table = (ShapeBase) node;
                            run = MergeUtil.o(table, flags);
                        }
                    } else {
                        // mathElement
                        run = new RunSource();
                        run.i3(MergeUtil.o((MathElement) node, flags).Y2());
                    }
                } else {
                    // section
                    run = MergeUtil.o(new NodeDelegate((Section2) node), flags);
                }
            } else {
                box = (StyledBox) node;
                run = box.A4(flags);
            }
        } else {
            box = ((FieldNode) node).getNextSibling().getHelper();
            run = box.A4(flags);
        }

        if (run == null) {
            run = new RunSource();
        }

        return !options.H().r() ? options.H().applyStyles(run) : run;
    }

    static RunSource computeStyle(StyledBox box, boolean z, boolean z2) {
        int i = z2 ? 9 : 1;
        return box.getListLabel().buildProperties(z, i);
    }

    static DocumentProperties buildCellStyle(Node2 node, SourceData options) {
        int flags;
        if (node.getNodeType() == 8) {
            flags = 265;
        } else {
            flags = 1;
        }
        if (!options.H().q()) {
            flags |= 0x10;
        }

        DocumentProperties props;
        if (node.getNodeType() == 8) {
            props = ((StyledBox) node).createStyleWithFlags(flags);
        } else {
            props = buildRowStyle((FieldNode) node, flags);
        }

        if (node.getNodeType() == 8 && node.getAncestorOfType(19) != null) {
            DocumentProperties copy = new DocumentProperties();
            copy.setHidden(props.isHidden());
            copy.setFontTable(props.getFontTable());
            copy.setPaddingData(props.getPaddingData());
            copy.setSpacingMap(props.getSpacingMap());
            copy.setBorderSpacing(props.getBorderSpacing());
            copy.setFontData(props.getShadingInfo());
            copy.setFontEntry(props.getFontInfo());
            return copy;
        } else {
            return props;
        }
    }

    static DocumentProperties buildRowStyle(FieldNode field, int i) {
        return field.getNextSibling().getHelper().createStyleWithFlags(i);
    }

    private static PlayerSettings buildSection(FieldResult paragraph, DocumentContext ao, SourceData options) {
        ParseContext parse = paragraph.z3().A3();
        PlayerSettings settings = new PlayerSettings(ao);
        ParagraphFormat3 w = settings.copySettings();

        settings.setLeftMargin(CoordinateCodec.T(TableLayout2.containerHeight(paragraph.a2())));
        settings.setTopMargin(RangeCounter.b(paragraph));

        settings.y(LineBuilder.isIgnorable(paragraph));
        ScaleOverride oz = (ScaleOverride) paragraph.W3().c0(5107);
        if (oz != null) {
            settings.setListener(oz.Q0);
        }

        settings.x(LineBuilder.hasNonZeroSpacing(paragraph));

        if (paragraph.z3().G3()) {
            settings.setIndex(paragraph.z3().F3() * 50);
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
                    settings.B(((PreferredWidth) o).r());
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

        if (options.C()) {
            w.setDropCap(3);
        }

        if (parse.Z1() && !hasAttr(paragraph, 18)) {
            adjustWrap(w, 5);
            if (w.hasDropCap()) {
                fixVerticalAlign(paragraph, parse, w);
                clampMinimums(w);
                if (!parse.hasProperty(4170) && w.w() == 0) {
                    w.setLineRule(1);
                }

                if (hasAttr(paragraph, 7)) {
                    w.setPageBreak(false);
                }

                settings.setStyles(ParagraphFormat3.resolveFormat(w));
            }
        }

        if (settings.M() && paragraph.W3().w2() == null) {
            ValueState qz = new ValueState();
            paragraph.W3().u2(qz);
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
        if (q.getNodeType() != 21 && q.getNodeType() != 26 && (q.getNodeType() != 20 || ((Footnote) q).G3())) {
            if (q.getNodeType() == 8
                    || (q.getNodeType() == 20 && ((Footnote) q).G3())
                    || q.getNodeType() == 25) {
                if (run.O2().b() || run.N2().b()) {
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
                if (!StringUtils3.isNotEmpty(sec.D3())) {
                    text = '\u0000';
                } else {
                    text2 = sec.D3();
                    text = text2.charAt(0);
                }
            }
            i1 = SpacingKind.a(text);
            z1 = text == ' ' || Character.isLowerCase(text);
            z2 = !MicroSignCheck.isNotMicro(text);
        }

        RunStyle style = buildBox(run, i1, z1, z2, ao, q, options);
        if (q.getNodeType() == 20 && style.g1()) {
            style.setResourceName(run.R2().toString());
        }

        return style;
    }

    static RunStyle buildTextRun(StyledBox box, DocumentContext ao, boolean z, boolean z2, SourceData rb1, int i, int i1, boolean z3, boolean z4, String s, String s1) {
        StyleContext styleContext = rb1.H();
        RunSource run = computeStyle(box, z, z2);
        run.removeValue(12);
        run.removeValue(14);
        run.removeValue(10010);

        if (i == 2) {
            NamedValueRef kg = box.U0();
            run.setProperty(12, kg != null ? new CloneableNode(1, kg.getName(), kg.getValue()) : new CloneableNode(1));
        } else if (i == 3) {
            NamedValueRef kg = box.R();
            run.setProperty(14, kg != null ? new CloneableNode(0, kg.getName(), kg.getValue()) : new CloneableNode(0));
        }

        RunSource o1 = styleContext.applyStyles(run);
        boolean booleanValue = (Boolean) box.Q3(1560, z2 ? 1 : 0);
        i1 = resolveAlign(i1, booleanValue, o1);
        RunStyle o2 = buildBlock(o1, i1, ao, box, rb1);
        applyVisibility(o2, booleanValue, i1, z3);

        if (z4) {
            Theme xc = box.getDocument().getLayoutEngine();
            o2.setResourceName(FontRef.resolveFont(o1.U2(), xc));
        }

        if (s != null) {
            if (o2.getResourceName() == null) {
                o2.setResourceName(o2.getTextValue());
            }
            o2.setText(s);
        }

        o2.h0(false);
        o2.g0(false);
        o2.e0(false);
        o2.d0(false);
        o2.a0(s1 != null && needsBorderLine(box, ao, rb1) && PageRef.matchesAt(o2.getTextValue(), s1.charAt(0)));
        o2.setPrimary(isSimpleRun(box, z2));
        return RunStyle.n0(o2);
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
        EffectProperties effectProps = null;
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
                    o1.i0(o2 == BoolExpr.TRUE);
                    break;
                case 12:
                    o1.h0(o2 != null);
                    break;
                case 13:
                    o1.e0(o2 != null);
                    break;
                case 14:
                    o1.g0(o2 != null);
                    break;
                case 15:
                    o1.d0(o2 != null);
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
                    o1.setAddToHash(CoordinateCodec.P(clampSize(((Integer) o2).intValue() / 2.0)));
                    break;
                case 200:
                    o1.setIndent(-CoordinateCodec.O(((Integer) o2).intValue()));
                    break;
                case 210:
                    o1.x1((Integer) o2);
                    break;
                case 220:
                    o1.setSize(CoordinateCodec.P(((Integer) o2).intValue() / 2.0));
                    break;
                case 230:
                    s = FontRef.resolveFont(o2, xc);
                    break;
                case 235:
                    s2 = FontRef.resolveFont(o2, xc);
                    s3 = FontRef.resolveFontFull(o2, xc, null, null);
                    break;
                case 240:
                    s4 = FontRef.resolveFont(o2, xc);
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
                    o1.j0(o2 == BoolExpr.TRUE);
                    break;
                case 268:
                    o1.setFlag128(o2 == BoolExpr.TRUE);
                    break;
                case 270:
                    s1 = FontRef.resolveFont(o2, xc);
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
                    o1.setHeight(CoordinateCodec.P(clampSize(((Integer) o2).intValue() / 2.0)));
                    break;
                case 360:
                    LineFormat m2 = (LineFormat) o2;
                    dimension = new DimensionHelper(ao);
                    dimension.setWidth((float) m2.w0());
                    dimension.setStyle(m2.getStyle());
                    dimension.setColor(normalizeColor(m2.getTheme()));
                    dimension.setDistance((float) m2.getDistance());
                    dimension.setVisible(m2.isVisible());
                    dimension.setShadow(m2.isShadow());
                    break;
                case 370:
                    BorderDescriptor tb1 = (BorderDescriptor) o2;
                    spacing = new Spacing(ao, false);
                    spacing.C(normalizeColor(tb1.D()));
                    spacing.z(normalizeColor(tb1.E()));
                    spacing.x(tb1.f());
                    break;
                case 380:
                    o1.M((Integer) o2);
                    break;
                case 390:
                    o1.N((Integer) o2);
                    break;
                case 440:
                    o1.X(o2 == BoolExpr.TRUE);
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
                    effectProps = (EffectProperties) ShapeAnchors.nullIfClip(o2);
                    break;
                case 855:
                    o1.r1((Integer) o2);
                    break;
                case 860:
                    o1.s1((Integer) o2);
                    break;
                case 865:
                    o1.q1((Integer) o2);
                    break;
                case 880:
                    IntPair4 my = (IntPair4) o2;
                    o1.setColorSpace(new IntPair2(my.getSecond(), my.getFirst() * 50));
                    break;
                case 10010:
                    o1.f0(o2 != null);
                    break;
            }
        }

        StyleSnapshot snapshot = o1.R0().L();
        GraphicsState3 graphics = o1.R0().E();
        ShapeBase range = (ShapeBase) q.getAncestorOfType(18);
        if (range != null) {
            DmlShape shape = Casts.a(range.o6(), DmlShape.class);
            if (shape != null && shape.t1() != null) {
                if (snapshot == null) {
                    snapshot = shape.t1().e().e().x0();
                }

                if (graphics == null) {
                    graphics = shape.t1().e().e().w0();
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

        o1.setText(SpacingKind.m(i, s, s1, s2, s4));
        o1.Y("Times New Roman".equals(s3));
        if (!StringUtils3.isNotEmpty(o1.getTextValue())) {
            o1.setText(RunSource.getDefaultFontName());
        }

        applyColor(q, o1, xc);
        o1.o0(i2);
        o1.z1(i1);
        o1.y1(i11);
        o1.w1(i12);
        o1.v1(i13);
        o1.o0(i2);
        o1.setFormatSettings(Spacing.E(spacing));
        o1.l0(DimensionHelper.normalize(dimension));
        o1.e1(ParagraphProperties2.H(ao, chartProps, effectProps, shadow, border, pageLayout, snapshot, graphics, hasCellContent(q)));
        CompatSettings compat = n.getRangeSet().compatibility;
        applyPadding(o1, compat, rb1);
        o1.Z(compat.getOption41());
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
        p.setAutoFit(vb1.w5().r1());

        boolean f1 = vb1.w5().f1();
        boolean z = isDeepNested(vb1) && StyleSet2.d0(vb1.w5().n1());
        if (z) {
            f1 = false;
        }

        p.w(TextOptions.x(vb1.w5().n1(), vb1.w5().o1(), f1));

        if (vb1.N3() == 1) {
            p.y((Boolean) vb1.w5().b0(948));
        } else {
            p.y(false);
        }

        p.A(null);
        p.getLayout();
        if (vb1.w5().n1() != 0 && vb1.j1(SingleNodeHolder.class) != null) {
            p.getLayout().N(0);
            p.getLayout().O(0);
        } else {
            p.getLayout().N(vb1.w5().m1());
            p.getLayout().O(vb1.w5().n1());
        }

        p.getLayout().H(vb1.w5().g1());
        p.getLayout().L(vb1.w5().l1());
        p.getLayout().f0(vb1.w5().i1());

        int j1 = vb1.w5().j1();
        if (!isDeepNested(vb1) && j1 == 7) {
            j1 = 6;
        }
        p.getLayout().e0(j1);

        p.getLayout().I(CoordinateCodec.P(vb1.w5().h1()));
        p.getLayout().K(CoordinateCodec.P(vb1.w5().k1()));
        p.getLayout().j0(CoordinateCodec.P(vb1.B3()));
        p.getLayout().i0(CoordinateCodec.P(vb1.D3()));
        p.getLayout().h0(CoordinateCodec.P(vb1.C3()));
        p.getLayout().g0(CoordinateCodec.P(vb1.A3()));
        p.getLayout().F(vb1.u3());

        fixBorderStyle(p.getLayout());

        if (rb1.C()) {
            p.getLayout().O(3);
        }

        p.A(StyleSet2.resolveFormat(p.getLayout()));
        p.setTopInset(vb1.getZeroPadding());
        return p;
    }

    private static TextOptions buildEmptyFrame(DocumentContext ao) {
        TextOptions p = new TextOptions(ao);
        p.A(null);
        p.getLayout();
        p.getLayout().N(0);
        p.getLayout().O(0);
        p.getLayout().H(4);
        p.getLayout().L(4);
        p.getLayout().f0(3);
        p.getLayout().e0(3);
        p.getLayout().I(0);
        p.getLayout().K(0);
        p.getLayout().j0(0);
        p.getLayout().i0(0);
        p.getLayout().h0(0);
        p.getLayout().g0(0);
        p.getLayout().F(false);
        return p;
    }

    private static Spacing buildSpacing(DocumentContext ao, BorderDescriptor tb1) {
        Spacing q = new Spacing(ao, false);
        q.C(normalizeColor(tb1.D()));
        q.z(normalizeColor(tb1.E()));
        q.x(tb1.f());
        return Spacing.E(q);
    }

    private static ParagraphProperties4 buildTable(FieldResult rb1, DocumentContext ao, SourceData rb3) {
        ColumnInfo q = (ColumnInfo) resolveNode(rb1.getSettings(), rb3);
        ParagraphProperties4 box = new ParagraphProperties4(ao);
        int i = q.H1();
        if (i == 0) {
            i = 1;
        }

        int[] tabStops = new int[i];
        int[] tabPositions = new int[i];

        int minTab;
        if (q.N2()) {
            for (int i2 = 0; i2 < i; i2++) {
                tabPositions[i2] = q.M2() * 50;
            }

            int i2 = q.k2(isAligned(rb1, q, rb3)) * 50;
            minTab = i2 / i;
            int i3 = i2 % i;
            for (int i4 = 0; i4 < i; i4++) {
                tabStops[i4] = (i4 < i3 ? 1 : 0) + minTab;
            }
        } else {
            for (int i2 = 0; i2 < i; i2++) {
                tabPositions[i2] = q.L2().a(i2).e() * 50;
            }

            minTab = Integer.MAX_VALUE;
            for (int i2 = 0; i2 < i; i2++) {
                tabStops[i2] = q.L2().a(i2).f() * 50;
                minTab = Math.min(minTab, tabStops[i2]);
            }
        }

        box.U(q.V1());
        box.m1(q.S1() * 50);
        box.l1(q.Q1() * 50);
        box.k1(rb1.w3().W());
        box.Y(q.X2() * 50);
        box.X(q.W2() * 50);
        box.j1(q.V2() * 50);
        box.i1(q.U2() * 50);
        box.h1(q.w2() * 50);
        box.g1(q.v2() * 50);
        box.g0(q.N2());
        box.f0(q.Q2());
        box.e0(tabStops, minTab);
        box.R0(tabPositions);
        box.c0(q.I1());
        box.f1(q.u2() * 50);
        box.K(q.F1());
        box.L(q.G1());
        box.d0(q.E1());
        box.M(q.J1());
        box.S(q.P1());
        box.R(q.O1());
        box.P(q.M1());
        box.Q(q.N1());
        box.O(q.L1());
        box.W(q.W1());
        box.V0(q.s2());
        box.U0(q.x2() * 50);
        box.T0(q.r2());
        if (q.T1()) {
            box.T(q.R1());
        } else {
            box.x0();
        }

        box.N(q.K1());
        box.d1(q.J2());
        box.c1(q.H2());
        box.b1(q.G2());
        box.a1(q.F2());
        ValueProxy z = rb1.w3().h();
        box.Z0(z.h());
        box.Y0(z.d());
        box.X0(z.a());
        box.W0(z.g());
        box.V(rb1.w3().z());
        box.e1(computeWidth(q.t2(), i));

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

        box.h0(StyleSlots.canonicalize(slots));
        box.b0(q.D1());
        box.a0(q.U1());
        box.S0(q.q2());
        return box;
    }

    private static ViewSettings buildTableCell(FieldNode fb1, DocumentContext ao, SourceData rb1) {
        ParseContext cz = (ParseContext) resolveNode(fb1.getData(), rb1);
        ViewSettings s = new ViewSettings(ao);
        StyleSlots z = new StyleSlots(ao, false);
        int i = 1;
        for (int i1 = 0; i1 < cz.getCount(); i1++) {
            int s1 = cz.keyAt(i1);
            Object o = cz.valueAt(i1);
            if (o == null) {
                continue;
            }

            switch (s1) {
                case 4010:
                    s.setPadding((Integer) o);
                    break;
                case 4040:
                    s.setVisible((Boolean) o);
                    break;
                case 4050:
                case 4060:
                case 4070:
                case 4080:
                case 4090:
                case 4100:
                    LineFormat m2 = (LineFormat) o;
                    boolean i0 = hasExplicitSpacing(m2);
                    z.setSlot(tableColumnKind(s1, cz.H1()), DimensionHelper.create(ao, (float) m2.getWeight(), m2.getStyle(), m2.getTheme(), (float) m2.getDistance(), m2.isVisible(), m2.isShadow(), m2.isSelected(), i0));
                    break;
                case 4120:
                    s.setOrder(cz.M1());
                    s.setDepth(cz.L1() * 50);
                    i = 0;
                    break;
                case 4260:
                    s.setIndent((Integer) o);
                    break;
                case 4330:
                    s.setRootInfo(buildSpacing(ao, (BorderDescriptor) o));
                    break;
                case 4340:
                    s.setLimit(((Integer) o).intValue() * 50);
                    break;
                case 4360:
                    s.setAutoFit((Boolean) o);
                    break;
                case 4520:
                    s.setFlagged((Boolean) o);
                    break;
            }
        }

        boolean hasCellPadding = fb1.getAncestorOfType(18) != null;
        boolean g = isDeepNested(fb1);
        if (g && !hasCellPadding) {
            s.setPadding(fb1.v3().z3().A3().D1());
        }

        if (s.isVisible() && g) {
            ContentNode4 s1 = fb1.S1();

            while (true) {
                FieldNode fb2 = (FieldNode) s1;
                if (fb2 == null || fb2.v3() != fb1.v3()) {
                    break;
                }

                if (!(Boolean) fb2.w0(4040)) {
                    s.setVisible(false);
                    break;
                }

                s1 = fb2.S1();
            }
        }

        s.setAutoFit(s.isAutoFitActive() & !s.isVisible());
        s.setBoxInfo(StyleSlots.canonicalize(z));
        if (i != 0) {
            IntPair5 ru = (IntPair5) fb1.w0(4120);
            s.setDepth(ru.d() * 50);
            s.setOrder(ru.j());
        }

        return ViewSettings.copyIfShared(s);
    }

    private static StyleData buildPageSettings(Document m2, DocumentContext ao) {
        StyleData x = new StyleData(ao);
        x.C1(CoordinateCodec.P(m2.C4()));
        x.M0(!m2.getCompatibilityOptions().I());
        x.t0(!m2.getRangeSet().b1);
        x.u0(!m2.getRangeSet().a1);
        x.J0(m2.getRangeSet().G1);
        x.I0(!m2.getRangeSet().c1);
        x.e0(m2.getRangeSet().m1);
        x.H0(m2.getRangeSet().compatibility.V());
        x.G0(m2.getRangeSet().compatibility.w());
        x.F0(m2.getRangeSet().compatibility.M());
        x.b0(m2.getRangeSet().compatibility.w());
        x.L0(!m2.getCompatibilityOptions().v());
        x.K0(m2.getCompatibilityOptions().A());
        x.E0(m2.getCompatibilityOptions().i0());
        x.q0(m2.getRangeSet().V1);
        x.r0(m2.getRangeSet().U1);
        x.B1(m2.getRangeSet().T1);
        x.D0(m2.getRangeSet().S1);
        x.S(m2.getCompatibilityOptions().b());
        x.l0(m2.getCompatibilityOptions().h0() || isBorderKind(m2.getLoadFormat()));
        x.T(m2.getCompatibilityOptions().c());
        x.g0(m2.getCompatibilityOptions().K());
        x.v0(m2.getCompatibilityOptions().T());
        x.C0(m2.getCompatibilityOptions().x());
        x.Z(m2.getCompatibilityOptions().p());
        x.Y(m2.getCompatibilityOptions().o());
        x.h0(m2.getCompatibilityOptions().L());
        x.B0(isSpecialPage(m2));
        x.U(m2.getCompatibilityOptions().d());
        x.a0(m2.getCompatibilityOptions().s());
        x.n0(m2.getCompatibilityOptions().s0());
        CircularOptions p = m2.getRangeSet().hyphenationOptions;
        x.V(p.isReversed());
        x.c0(p.getSweepAngle() * 50);
        x.X(p.getStartAngle());
        x.z0(!p.isEnabled());
        x.z1(m2.getCompatibilityOptions().getCompatMode());
        x.j0(m2.getCompatibilityOptions().a0());
        x.W(m2.getCompatibilityOptions().i() && x.a1());
        x.A0(m2.getRangeSet().Q1);
        x.A1(m2.getRangeSet().R1);
        x.m0(m2.getCompatibilityOptions().k0());
        x.f0(m2.getCompatibilityOptions().J());
        x.i0(m2.getCompatibilityOptions().X());
        x.y1(m2.getLoadFormat());
        x.y0(m2.getCompatibilityOptions().C());
        x.x0(m2.getCompatibilityOptions().h());
        x.w0(!m2.getRangeSet().Z2);
        x.o0(m2.getCompatibilityOptions().v0());
        x.d0(m2.getCompatibilityOptions().D());
        x.k0(m2.getCompatibilityOptions().b0());
        ElementNode gc1 = m2.getStyleCollection().q0(0, false);
        x.x1(CoordinateCodec.O(((Integer) getAttrOrDefault(gc1, 190)).intValue()));
        x.w1(((Integer) getAttrOrDefault(gc1, 150)).intValue() * 50);
        x.v1((Integer) getAttrOrDefault(gc1, 290));
        return x;
    }

    private static Object getAttrOrDefault(ElementNode gc1, int i) {
        if (gc1 != null) {
            return gc1.C1(i, true);
        } else {
            return RunSource.b2(i);
        }
    }

    private static void applyListIndex(Node2 q, ShapeProps kn, TextProperties2 y) {
        if (!y.getFill().isAutoOrZero()) {
            return;
        }

        FieldNode fb1 = null;
        int nodeType = q.getNodeType();
        if (nodeType != 6) {
            if (nodeType == 8) { // styledBox
                q = q.a2().a2();
                fb1 = (FieldNode) q.a2().X2();
            }
        } else {
            fb1 = (FieldNode) q.a2().X2();
        }

        if (!fb1.getData().E1() && kn.O1() > 0) {
            y.setFill(PreferredWidth.s(kn.O1()));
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
        if (!o.f1().a()) {
            return;
        }

        o.j1(resolveBorderColor(q, xc));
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

    private static void fixVerticalAlign(FieldResult nc1, ParseContext cz, ParagraphFormat3 w) {
        if (isDeepNested(nc1)) {
            return;
        }

        boolean v = cz.hasProperty(4190) && isSet(cz.V2());
        if (v) {
            return;
        }

        if (w.V()) {
            return;
        }

        w.e0(2);
        if (w.w() == 2 || w.w() == 4) {
            return;
        }

        w.i0(0);
        w.g0(0);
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

    private static void applyCellAttr(CellProperties wd1, int i, StyleSlots z, LayoutBox3 r1, ParseContext cz, DimensionHelper a) {
        Object o = wd1.getLocal(i);
        if (o == null || LineFormat.defaultInstance.equals(o)) {
            // fall back to the table-level attribute
            a.A(true);
            int i1 = 4090;
            switch (i) {
                case 3110:
                    if (r1.y3().y3()) {
                        i1 = 4050;
                    }
                    o = cz.getOrDefault(i1);
                    break;
                case 3120:
                    int i2 = 4100;
                    if (r1.A3()) {
                        i2 = 4060;
                    }
                    o = cz.getOrDefault(i2);
                    break;
                case 3130:
                    if (r1.y3().z3()) {
                        i1 = 4070;
                    }
                    o = cz.getOrDefault(i1);
                    break;
                case 3140:
                    int i3 = 4100;
                    if (r1.B3()) {
                        i3 = 4080;
                    }
                    o = cz.getOrDefault(i3);
                    break;
                case 3150:
                case 3160:
                    o = r1.C3().a0(i);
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
        if (m2.v0()) {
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
        z.setSlot(cellColumnKind(i, cz.H1()), DimensionHelper.normalize(a));
    }

    private static boolean isSet(int i) {
        return i != -1;
    }

    private static void applyPadding(RunStyle o, CompatSettings r1, SourceData rb1) {
        if (!rb1.R()) {
            o.V(r1.p0(), r1.g0());
        }
    }

    static int lookupAlign(Node2 q) {
        Footnote v = Casts.a(q, Footnote.class);
        if (v != null) {
            return kindOf(resolveStyleIndex(v));
        } else {
            return 3;
        }
    }

    private static void applyVisibility(RunStyle o, boolean z, int i, boolean z2) {
        o.j0(z);
        if (!z && i == 2) {
            o.setFlag128(true);
        }

        if (z && z2) {
            o.setFlag128(false);
            o.j0(false);
        }
    }

    private static boolean isDeepNested(Node2 q) {
        Document m2 = q.requireMainDocument();
        return m2 != null && m2.getCompatibilityOptions().getCompatMode() >= 15;
    }

    static void fixBorderStyle(StyleSet2 w) {
        boolean v = w.U() == 2 && w.V();
        if (!v) {
            return;
        }

        if (w.z() == 0) {
            w.L(1);
        } else {
            w.L(0);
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
        return m2.l() != -1 || m2.getTheme().a();
    }

    private static boolean hasAttr(Node2 q, int i) {
        return q.getAncestorOfType(i) != null;
    }

    private static boolean needsBorderLine(StyledBox ma1, DocumentContext ao, SourceData rb1) {
        if (ma1.a2() instanceof ChartPart) {
            int i = buildFrame(ma1.a2(), ao, rb1).getTopInset();
            if (i == 4 || i == 1) {
                return true;
            }
        } else if (ma1.I3()) {
            int x = buildRowAttrs(ma1, ao, rb1).getBorderWidth();
            if (x == 4 || x == 5) {
                return true;
            }
        } else if (ma1.w4()) {
            int j0 = buildTable(ma1.y3(), ao, rb1).getTextDirection();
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

        if (ma1.I3() && ma1.x4().w3() == ma1 && !(ma1.A3().a2() instanceof LayoutBox3)) {
            StyledBox ma2 = ma1;
            StyledBox ma3;

            // walk to the last box of the chain
            for (; ma1 != null; ma1 = ma3) {
                ma3 = Casts.a(ma1.W1(), StyledBox.class);
                ma2 = ma1;
            }

            if (!z && ma2.l4() || z && ma2.k4()) {
                return false;
            }

            for (Node2 q : (NodeCollection<Node2>) ma2.x4().I2(8, true)) {
                if (isShownFlag(Casts.a(q, IndexedStore3.class)) && isAllChildrenFlagged((StyledBox) q)) {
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
        return PageLayout2.i(q, rb1.getDocument().getRangeSet(), q1.O1());
    }

    private static boolean isShownFlag(IndexedStore3 kf) {
        return ((BoolExpr) MergeUtil.q(kf, 130, 0)).b();
    }

    private static TextProperties2 buildRowAttrs(Node2 q, DocumentContext ao, SourceData rb1) {
        q.getNodeType();
        LayoutBox3 r1 = ((StyledBox) q).x4();
        ShapeProps kn = (ShapeProps) resolveNode(r1.C3(), rb1);
        TextProperties2 y = new TextProperties2(ao);
        StyleSlots z = new StyleSlots(ao, false);
        ParseContext cz = ((FieldNode) q.getAncestorOfType(6)).getData();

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

        for (int i = 0; i < kn.getCount(); i++) {
            int s = kn.s(i);
            Object o = kn.w(i);
            if (o == null) {
                continue;
            }

            switch (s) {
                case 3020:
                    y.setFill(kn.I1());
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
        return k.e(kf, 130).b();
    }

    private static void clampMinimums(ParagraphFormat3 w) {
        w.setSpaceAfter(Math.max(w.getSpaceAfter(), WrapLayout.halfLineGap));
        w.setTabStop(Math.max(w.getTabStop(), WrapLayout.halfLineGap));
    }

    private static boolean isSpecialPage(Document m2) {
        return m2.getCompatibilityOptions().n0() || matchesGb2312(m2.getRangeSet().W1) || FontRef.isSymbolFont(m2.s4(), (FontRef) m2.getStyleCollection().X().e(235))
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
        ShapeBase vb1 = (ChartPart) Casts.a(q.getAncestorOfType(18), ChartPart.class);
        if (vb1 == null) {
            return false;
        } else if (vb1.N3() == 1) {
            return false;
        }

        DmlShape yh1 = Casts.a(vb1.o6(), DmlShape.class);
        return yh1 == null ? false : yh1.u1().U0().d().size() > 0;
    }

    private static int toScaledInt(Object o) {
        int intValue = (Integer) o;
        return (!isSet(intValue) ? 0 : intValue) * 50;
    }

    private static boolean isAllChildrenFlagged(StyledBox ma1) {
        Iterator iterator = ma1.G2().iterator();

        IndexedStore3 kf;
        do {
            if (!iterator.hasNext()) {
                return true;
            }

            Node2 q = (Node2) iterator.next();
            kf = Casts.a(q, IndexedStore3.class);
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
        boolean z2 = z ? ma1.k4() : ma1.l4();
        ParagraphFormat g = ma1.N3(z);

        if (g == null && z) {
            g = ma1.N3(false);
        }

        if (g == null) {
            return false;
        } else if (z2 && buildOptionFlag(g.B().Y2(), ma1)) {
            return true;
        } else {
            if (ma1.I3() && ma1.Q1() == null) {
                FieldNode fb1 = ma1.x4().y3();
                if (!(fb1.getData().N1() || fb1.v3().z3().A3().N1())) {
                    return false;
                }
            }

            if (!buildOptionFlag(ma1.a4().Y2(), ma1)) {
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
        ElementNode gc1 = rootNode.getStyleCollection().q0(40, false);
        if (gc1 == null || gc1.P0()) {
            gc1 = rootNode.getStyleCollection().q0(0, false);
        }

        return buildBlock(gc1.G1(1), 3, document, rootNode, options);
    }

    private static int resolveAlign(int i, boolean z, RunSource o) {
        if (i == 0) {
            return 3;
        }

        return z && StyleUtil.d(o.F1()) ? 2 : i;
    }

    static Color2 normalizeColor(Color2 wu1) {
        if (wu1.a()) {
            return wu1;
        } else if (wu1.h() == 0) {
            return new Color2(255, wu1.g(), wu1.f(), wu1.e());
        } else {
            return wu1;
        }
    }

    private static int resolveStyleIndex(Footnote v) {
        FieldResult rb1 = Casts.a(v.getAncestorOfType(2), FieldResult.class);
        if (rb1 != null) {
            ColumnInfo q = rb1.getSettings();
            int i = v.C3();
            if (i == 0) {
                return q.G2();
            } else if (i == 1) {
                return q.D2();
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
        if (!rb1.H().q()) {
            wd1 = (CellProperties) wd1.U0();
            wd1.v1();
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

        AbstractShapeProperties th1 = (DmlShape) Casts.a(vb1.o6(), DmlShape.class);
        if (th1 != null && th1.a() != null) {
            if (th1.a().l().e() == null) {
                return Color2.EMPTY;
            } else {
                if (xc == null) {
                    return Color2.EMPTY;
                }

                return th1.a().l().e().h(xc, null);
            }
        } else {
            return Color2.EMPTY;
        }
    }

    final PlayerSettings buildSectionFor(FieldResult nc1) {
        return buildSection(nc1, document, options);
    }

    final RunStyle buildInlineFor(TextRunBase2 w, RunSource o, RunOptions j) {
        RunStyle o1 = buildBox(o, j.b, j.c, j.d_4, document, w, options);
        String f = j.f;
        if (f != null) {
            o1.setText(f);
        }

        o1.L(mapFontName(o1.getTextValue()));
        o1.b0(j.b());
        o1.j0(o.O2().b());
        o1.W(j.e);

        if (j.g) {
            o1.setFlag128(true);
            o1.Y0();
        }

        if (j.a) {
            o1.j0(w.A2().w3().h());
        }

        o1.a0(j.h);
        return o1;
    }

    final RunStyle buildInlineNode(Node2 q) {
        RunStyle o = buildInline(q, flag, document);
        o.L(mapFontName(o.getTextValue()));

        if (q instanceof ShapeBase && ((ShapeBase) q).d4() != 0) {
            o.setShadingColor(Color2.EMPTY);
        }

        if (q.getNodeType() == 8) {
            o.c0(o.a1() || ((StyledBox) q).w3().h());
            o.b0(StyleUtil.c(((StyledBox) q).v3().w()));
        }

        return o;
    }

    final RunStyle buildRunNode(StyledBox ma1) {
        return buildInlineNode(ma1);
    }

    final ParagraphProperties4 buildTableNode(FieldResult rb1) {
        return buildTable(rb1, document, options);
    }

    final ViewSettings buildTableCellNode(FieldNode fb1) {
        return buildTableCell(fb1, document, options);
    }

    final StyleData buildPageSettingsNode(Document m2) {
        StyleData x = buildPageSettings(m2, document);
        x.t1(buildDefaultBlock());
        return x;
    }

    final DocumentProperties convertCellStyle(Node2 q) {
        return buildCellStyle(q, options);
    }

    final TextProperties2 buildRowAttrsNode(Node2 q) {
        return buildRowAttrs(q, document, options);
    }

    final TextStyle2 resolveFontNode(Node2 q) {
        return getStyleResolver().e(q);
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
