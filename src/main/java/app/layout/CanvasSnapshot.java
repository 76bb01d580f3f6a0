/*
 * Builds a drawable chart view from a chart model and renders it. buildChart chooses one of two
 * builders: a PageView when nativeLayout holds, an ImageChartBuilder otherwise. It then fills that
 * builder in a fixed order: plot settings, series and their category nodes, axes, floating shapes
 * or label offsets, and nested charts. The entry points renderToCanvas, renderToStream,
 * buildDrawGroup, buildPageView and buildSheetView first check isChartSupported. Some of them
 * scale the model's stored size to the current resolution for the build and restore it afterwards.
 * Every helper reads the shared fields buildChart sets first (chartModel, builder, context,
 * nativeLayout, hasCustomName, forceText), so the helpers only work after that call.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds the state of one chart build and writes model values onto the chosen builder's targets. A
 * nested chart gets its own instance in buildChildCharts, so a child build never overwrites this
 * object's fields.
 */
class CanvasSnapshot implements ImageAccess {
    /**
     * The chart being built. buildChart and initChart set it, and nearly every helper reads it, so
     * no format step can run before one of those two calls.
     */
    private ChartModel chartModel;
    /**
     * The view being filled, pointing at pageView or sheetView depending on nativeLayout.
     * buildChart reassigns it on each call.
     */
    private FormatInfo builder;
    /**
     * Never null after construction. It is passed to every MathUtil2.createFont call, to the
     * renderers and to nested builds.
     */
    private RenderSettings settings;
    /**
     * Taken from chart.L1().q4() at the start of buildChart. Its B2().H0() supplies built-in
     * number format strings by index (t) and formats values (i) throughout the file.
     */
    private Context2 context;

    /**
     * At most one of these two is assigned per buildChart call, matching nativeLayout.
     * buildSheetView returns sheetView and buildPageView returns pageView after a render.
     */
    private ImageChartBuilder sheetView;
    private PageView pageView;

    /**
     * Set once by releaseResources, so a later dispose or finalize returns at once.
     */
    private boolean disposed = false;
    /**
     * True when the chart's d1() text is non-empty. OR-ed with forceText, it is the second
     * argument of every collect and n call on a formula, and the useCache flag in seriesName.
     */
    private boolean hasCustomName = false;
    /**
     * Chooses the builder type and one of two formatting branches in many helpers. It starts true
     * and is recomputed at the start of every buildChart.
     */
    private boolean nativeLayout = true;
    private boolean forceText = false;

    /**
     * maxSeriesCount and maxCategoryCount hold the largest value-reference counts seen by
     * applySeries. maxCategoryCount counts secondary-axis series that are not merged, and
     * maxSeriesCount counts all others. sortCategoryNodes reads them as the limit of nodes to
     * reorder. Neither field is reset between builds.
     */
    private int maxSeriesCount = 0;
    private int maxCategoryCount = 0;
    /**
     * Copied from settings.h() in the constructor. It goes to builder.Y0 and, when true, makes
     * series and point fills take their t() flag from the area format's d(index).
     */
    private boolean skipHidden = false;

    /**
     * A null settings argument is replaced by a new RenderSettings before h() is read, so
     * skipHidden and the settings field are always defined.
     */
    CanvasSnapshot(RenderSettings settings) {
        this.settings = settings;
        if (this.settings == null) {
            this.settings = new RenderSettings();
        }
        this.skipHidden = this.settings.h();
    }

    /**
     * Returns true for type ids 57, 58, 37 through 43 and 60 through 64, and false for every other
     * id. applySeries uses this to decide whether the series' data label format is copied through
     * applyTitle onto axis.r().
     */
    private boolean isSpecialType(int iType) {
        boolean isSpecial = false;
        switch (iType) {

            case 57:
            case 58:
                isSpecial = true;
                break;
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                isSpecial = true;
                break;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                isSpecial = true;
                break;
            default:
                break;
        }
        return isSpecial;
    }


    /**
     * Copies a line-style element onto a target, and does nothing for a null shape. There are
     * three outcomes: R() false gives kind 0 and stops; Q() gives kind 1, plus applyTextFormat for
     * a ConnectorShape, and stops; otherwise the kind is mapped from E() and color and line
     * details follow.
     */
    private void applyFormatting(ChartElement2 shape, LineFormatTarget target, boolean bounds) {
        if (shape == null) {
            return;
        }

        // Kind 0 is written alone, so any color, width or dash values already on the target stay
        // as they were.
        if (!shape.R()) {
            target.b(0);
            return;
        }

        if (shape.Q()) {
            target.b(1);
            if (target instanceof ConnectorShape) {
                applyTextFormat(shape, (ConnectorShape) target);
            }
            return;
        }

        // Kind comes from EnumMapper.E(shape.E()) and is written before the color, so the O()
        // check below can still mark the color as automatic.
        target.b(EnumMapper.E(shape.E()));

        // When the element's color reports O(), only e(true) is set and no color is copied.
        // Otherwise the color gets its alpha from O() through withTransparency (50 gives 127), and
        // shape.e is forwarded only when it is non-null and L() holds.
        if (shape.y().O()) {
            target.e(true);
        } else {
            target.e(false);
            target.c(withTransparency(shape.y(), shape.O()));
            if (shape.e != null && shape.e.L()) {
                target.d(shape.e);
            }
        }

        if (nativeLayout) {
            if (shape.V()) {
                // The width is scaled by UnitConverter2.getDpi() / 72: 1.5 at 96 gives 2.0.
                target.a().o(shape.K() * UnitConverter2.getDpi() / 72.0);
            }

            // In native layout, seven line properties come from the first group of getters. The
            // last three calls set the second end's properties from B(), D() and C() with the same
            // mappers as u(), w() and v().
            target.a().c(EnumMapper.I(shape.z()));
            target.a().d(EnumMapper.F(shape.A()));
            target.a().l(EnumMapper.J(shape.x()));
            target.a().p(EnumMapper.K(shape.G()));
            target.a().B(EnumMapper.a(shape.u()));
            target.a().A(EnumMapper.L(shape.w()));
            target.a().u(EnumMapper.b(shape.v()));

            target.a().P(EnumMapper.a(shape.B()));
            target.a().E(EnumMapper.L(shape.D()));
            target.a().W(EnumMapper.b(shape.C()));

            // Picture or gradient stop data is copied onto target.g() only when F() is present.
            // Without it, the target keeps what it had.
            if (shape.F() != null) {
                applyPictureData(shape.F(), target.g());
            }
        } else {
            // In non-native layout only the dash (from H()) and the width (mapped from J() by
            // EnumMapper.H) are set, with no dpi scaling.
            target.a().d(EnumMapper.G(shape.H()));
            double size = EnumMapper.H(shape.J());
            target.a().o(size);
        }
    }

    /**
     * Requires both O0().j1() and O0().d2() to be non-zero, the same values used elsewhere as
     * height and width. The chart type must also not be 69 through 72. All five entry points
     * return early when this is false.
     */
    private boolean isChartSupported(ChartModel chart) {
        boolean supported = false;

        if ((chart.O0().j1() != 0) && (chart.O0().d2() != 0)) {
            switch (chart.getChartType()) {
                case 69:
                case 70:
                case 71:
                case 72:
                    break;
                default:
                    supported = true;
            }
        }

        return supported;
    }

    /**
     * Sizes and formats the outer frame. The native style fill comes first, then the frame's own
     * format from M0() through applyChartFormat. The width and height set here replace whatever
     * size applyChartFormat wrote.
     */
    private void applyLayoutSize() {
        // chart layout
        if (nativeLayout && (chartModel.g() == true)) {
            applyFillAndLine(chartModel.r().g().e(), builder.getFrameSurface().b());
        }

        applyChartFormat(chartModel.M0(), builder.getFrameSurface());

        // The page-based size is used only when z1().p3() is 2, the builder reports chart type 44
        // and O0().e0() is false. In every other case the model's stored d2 and j1 are used.
        if ((chartModel.z1().p3() == 2) && (builder.getChartType() == 44) && (chartModel.O0().e0() == false)) {
            PageSetup p4 = chartModel.z1().Y2();

            // The size is the page's f0() less Z() and s0() (width), or d0() less u0() and J()
            // (height), times CellReferences.l() and truncated. With f0 8.5 and both margins 0.75,
            // the width is 7.0 times l().
            int drawControlWidth = (int) ((p4.f0() - p4.Z() - p4.s0()) * CellReferences.l());
            int drawControlHeight = (int) ((p4.d0() - p4.u0() - p4.J()) * CellReferences.l());

            // Both page dimensions must be more than twice the model's. A 400 by 300 chart needs
            // at least 801 by 601, otherwise the stored size wins.
            if ((drawControlWidth > (chartModel.O0().d2() * 2)) && (drawControlHeight > (chartModel.O0().j1() * 2))) {
                builder.getFrameSurface().l(drawControlWidth);
                builder.getFrameSurface().p(drawControlHeight);
            } else {
                builder.getFrameSurface().l(chartModel.O0().d2());
                builder.getFrameSurface().p(chartModel.O0().j1());
            }
        } else {
            builder.getFrameSurface().l(chartModel.O0().d2());
            builder.getFrameSurface().p(chartModel.O0().j1());

            ChartModel l = chartModel;
            // T0 and e1 receive j0() and s0() only when the model's k flag is set. Otherwise the
            // builder keeps its defaults for them.
            if (l.k) {
                builder.T0(l.j0());
            }

            l = chartModel;
            if (l.k) {
                builder.e1(l.s0());
            }
        }
    }

    /**
     * Copies a TextProps onto a label style target: the scaled size, d() from the mapped s(), then
     * line and fill, each only when present. applySeries, applyPointFormat and
     * applyDataPointFormat use it for series and point label styles.
     */
    private void applyTitle(TextProps at, LabelStyleTarget title) {
        if (!at.e) {
            // The size is scaled by UnitConverter2.getDpi() / 72 and rounded: 12 at 96 gives 16, and 11
            // gives 14.67 + 0.5, cast to 15. Skipped when e holds.
            title.c((int) (at.r() * UnitConverter2.getDpi() / 72.0F + 0.5F));
        }

        title.d(EnumMapper.o(at.s()));

        ChartElement2 shape = at.g();
        if (shape != null) {
            applyFormatting(shape, title.b(), false);
        }

        ActorHandle i = at.e();
        if (i != null) {
            applyFillAndLine(i, title.a());
        }
    }

    /**
     * True only for chart types 3, 17, 27, 34, 43 and 56. applyAxesBlock fills the left axis
     * settings from m1() only in that case.
     */
    private boolean isAxisChart(ChartModel chart) {
        int iChartType = chart.getChartType();
        boolean isAxis = false;

        if ((iChartType == 3) || (iChartType == 17) || (iChartType == 27) || (iChartType == 34) || (iChartType == 43) || (iChartType == 56)) {
            isAxis = true;
        }

        return isAxis;
    }

    //加载绘图区格式
    private void applyPlotArea() {
        // The native style fill comes from the same r().g().e() source that applyLayoutSize uses
        // for the frame, but here it is applied to the plot surface.
        if (nativeLayout && (chartModel.g() == true)) {
            applyFillAndLine(chartModel.r().g().e(), builder.getPlotSurface().b());
        }

        applyChartFormat(chartModel.e1(), builder.getPlotSurface());

        // The & 0x18 == 24 test needs both bits 0x08 and 0x10 of G1(). For example, 0x1C passes
        // and 0x10 fails. When it passes and I1() holds, the plot area's C0, D0, W and U replace
        // the position and size applyChartFormat just wrote.
        if (((chartModel.G1() & 0xFF & 0x18) == 24) && chartModel.I1()) {
            builder.getPlotSurface().c(chartModel.e1().C0());
            builder.getPlotSurface().d(chartModel.e1().D0());
            builder.getPlotSurface().l(chartModel.e1().W());
            builder.getPlotSurface().p(chartModel.e1().U());
        }

        // When g0() holds and either s0() or v0() is false, the inner box P0, Q0, O0 and N0
        // overwrites all four values again and z(false) is set. This runs last, so it wins over
        // the two earlier settings.
        builder.M(chartModel.e1().g0());
        if (chartModel.e1().g0()) {
            if ((chartModel.e1().s0() == false) || (chartModel.e1().v0() == false)) {
                builder.getPlotSurface().z(false);
                builder.getPlotSurface().c(chartModel.e1().P0());
                builder.getPlotSurface().d(chartModel.e1().Q0());
                builder.getPlotSurface().l(chartModel.e1().O0());
                builder.getPlotSurface().p(chartModel.e1().N0());
            }
        }
    }

    /**
     * Shared by renderToStream and by buildPageView and buildSheetView, which pass a null stream
     * and dataType 7. It builds the chart as a thumbnail and asks RendererFactory.create for a
     * Painter the size of builder.getOuterSize(). The stored model size may be scaled for the
     * build and is restored before returning.
     */
    private Painter renderImage(ChartModel chart, ByteStream stream, int dataType) {
        DocumentConverter evn = new DocumentConverter(1, 1);
        int dpi = UnitConverter2.getDpi();
        int inputWidth = chart.O0().d2();
        int inputHeight = chart.O0().j1();
        boolean isModified = true;
        Painter image = null;

        // The size is scaled only when CellReferences.f(evn) is false and the horizontal
        // resolution differs from UnitConverter2.getDpi(). With width 500, horizontal resolution
        // 120 and dpi 96, the build sees 625. The isModified value set before this check is always
        // replaced here.
        if ((CellReferences.f(evn) == false) && (evn.getHorizontalResolution() != dpi)) {
            int targetX = (int) ((inputWidth * evn.getHorizontalResolution() / dpi) + 0.5F);
            int tm_yarn = (int) ((inputHeight * evn.getVerticalResolution() / dpi) + 0.5F);

            chart.O0().p3(targetX);
            chart.O0().P2(tm_yarn);
            isModified = true;
        } else {
            isModified = false;
        }

        // The probe converter is disposed as soon as its resolution is read, before the build
        // starts.
        evn.dispose();

        // buildChart sets the builder field, so setRenderSettings and getOuterSize below act on
        // the view just built. The outer size reflects the scaled model size.
        buildChart(chart, true);
        builder.setRenderSettings(settings);

        Size dim = builder.getOuterSize();

        image = RendererFactory.create(2, (int) dim.getWidth(), (int) dim.getHeight(), dataType, settings, stream, builder, new RenderOptions());

        // Restoring after the renderer is created means the model keeps its stored size once the
        // call ends, while the built view keeps the scaled layout.
        if (isModified == true) {
            chart.O0().p3(inputWidth);
            chart.O0().P2(inputHeight);
        }

        return image;
    }

    /**
     * Copies a format holder onto a series-style target: line from P(), fill from M(), text
     * properties when l0() holds, and position and size unless G() is 5. applyAxes,
     * applyDataLabel, applyTrendlineStyle and the frame and plot helpers all route through it.
     */
    private void applyChartFormat(ObjectHolderSource holder, ChartSeries2Target target) {
        boolean noChart = false;
        if (holder.G() == 0) {
            noChart = true;
        }

        applyFormatting(holder.P(), target.F0(), noChart);
        applyFillAndLine(holder.M(), target.b());

        // A DateEvaluator is built from the workbook and filled from the holder's text run.
        // applyThemeFonts then fills its theme fonts, and only after that is it set on the target,
        // so the fallback font names are in place when the target reads it.
        if (holder.l0()) {
            TextRun formatText = holder.T();
            DateEvaluator tcv = new DateEvaluator(chartModel.L1(), chartModel);

            tcv.f(formatText, new CopyContext());
            applyThemeFonts(tcv);
            target.y0(tcv);

            target.u0(MathUtil2.createFont("", formatText, settings));

            // Border and fill flags are copied only when needsFormatOverride finds one of its
            // settings. Otherwise the target keeps its own.
            if (needsFormatOverride(formatText)) {
                applyBorderAndFill(formatText, target.O1());
            }

            // The color is chosen in a set order. p().m() gives Color2.empty(). g0() or an
            // automatic (O()) color leaves the target alone. Any other color is used, made opaque
            // when its o() is 0, so ARGB 0x00336699 becomes 0xFF336699.
            if (formatText.p().m()) {
                Color2 m = Color2.empty();
                target.A0(m);
            } else if (formatText.g0()) {

            } else if (!formatText.P().O()) {
                byte colorType = formatText.P().o();
                Color2 color = formatText.P();
                if (colorType == 0) {
                    color = Color2.fromArgb(color.getArgb() | 0xFF000000);
                }
                target.A0(color);
            }
        }

        // A holder whose G() is 5 never gets layout values. Otherwise a holder missing either s0()
        // or v0() gets z(false), its C0, D0, W and U box, and the three flags from v0, t0 and u0.
        if ((holder.G() != 5) && (holder.s0() == false || holder.v0() == false)) {
            target.z(false);
            target.c(holder.C0());
            target.d(holder.D0());
            target.l(holder.W());
            target.p(holder.U());

            target.t(holder.v0());
            target.h(holder.t0());
            target.j(holder.u0());
        }
    }

    /**
     * Floating shapes: builder.z mirrors p1(). When p1() holds, the method returns after z(true)
     * if l2() is null. Only then are the Y0() options copied onto builder.d0(), with user shapes
     * filled last.
     */
    private void applyAxes() {
        if (!chartModel.p1()) {
            builder.z(false);
            return;
        }

        builder.z(true);
        if (chartModel.l2() == null) {
            return;
        }

        ShapeOptions g = chartModel.Y0();
        ChartShapeInfo chart = builder.d0();

        chart.h(g.x1());
        chart.c(g.Z0());

        applyChartFormat(g, chart.g());

        chart.d(EnumMapper.z(g.C1()));

        chart.j(g.D1());
        chart.l(g.Y0());

        // These three flags are written again after applyChartFormat, which sets them only in its
        // layout branch, so the shape chart always receives them.
        chart.g().t(g.v0());
        chart.g().h(g.t0());
        chart.g().j(g.u0());

        // In non-native layout, a C1() of 3 forces h(true) when the shape's own s1() is false and
        // the plot area has both v0() and s0().
        if ((!nativeLayout) && (g.C1() == 3) && (!chart.g().s1()) && chartModel.e1().v0() && chartModel.e1().s0()) {
            chart.g().h(true);
        }

        // The size is copied whenever v0() is false. applyChartFormat's own size write depends on
        // a different condition (G() and s0/v0).
        if (!g.v0()) {
            chart.g().l(g.W());
            chart.g().p(g.U());
        }

        // 0xFA0 is 4000. When the position is not automatic and X() plus W() exceeds 4000, x
        // becomes 4000 minus W. For example, X 3500 and W 800 give 3200, so the right edge lands
        // on 4000.
        if (!g.t0() && !g.v0() && ((g.X() + g.W()) > 4000)) {
            chart.g().c(0xFA0 - g.W());
        }

        // The same bound is applied vertically with Y() and U(). For example, Y 3900 and U 300
        // give y 3700.
        if (!g.u0() && !g.v0() && ((g.Y() + g.U()) > 4000)) {
            chart.g().d(0xFA0 - g.U());
        }

        if (g.w1() != null) {
            applyUserShapes();
        }
    }

    /**
     * builder.t starts from o1(). Any series whose type passes one of the five ChartTypes tests
     * switches it off. The legend format below is still filled whenever o1() holds, even after the
     * switch-off.
     */
    private void applyLegend() {
        builder.t(chartModel.o1());

        for (NumberUtil4 series : (Iterable<NumberUtil4>) chartModel.getSeries()) {
            if (ChartTypes.s(series.getChartTypeId()) || ChartTypes.n(series.getChartTypeId())
                    || ChartTypes.q(series.getChartTypeId()) || ChartTypes.e(series.getChartTypeId())
                    || ChartTypes.a(series.getChartTypeId())) {
                builder.t(false);
                break;
            }
        }

        if (!chartModel.o1()) {
            return;
        }

        LegendSpec rsa = chartModel.N0();
        TitleFormat ll = builder.v();

        // The legend line comes from j(). Font and color are set only when a() is non-null or e()
        // is not -1, so a legend without either keeps the builder's default text.
        applyFormatting(rsa.j(), ll.i(), false);

        if ((rsa.a() != null) || (rsa.e() != -1)) {
            ll.u0(MathUtil2.createFont("", rsa.k(), settings));

            if (rsa.k().p().m()) {
                Color2 m = Color2.empty();
                ll.A0(m);
            } else if (rsa.k().P().O()) {
            } else {
                // toGrayColor keeps the red, green and blue values and forces alpha to 255, so a
                // partly transparent legend color is drawn opaque.
                Color2 textColor = toGrayColor(rsa.k().P());
                ll.A0(textColor);
            }
        }

        // Four legend flags are copied as pairs: m to t, l to h, n to z and o to j.
        ll.t(rsa.m());
        ll.h(rsa.l());
        ll.z(rsa.n());
        ll.j(rsa.o());
    }

    /**
     * Takes chart as the chart the format steps read (applyDataPointFormat), without building a view
     * for it: DataLabelLayout formats the points it adds to an already built chart this way.
     */
    void initChart(ChartModel chart) {
        this.chartModel = chart;
    }

    /**
     * Runs a full build: context, the layout mode from chart.l() (2 gives false, 1 gives true,
     * anything else asks context.m()), the shared flags, default font and fill, the builder, and
     * then the content steps in order. It returns the builder and also leaves it in the builder
     * field.
     */
    private FormatInfo buildChart(ChartModel chart, boolean isThumbnail) {
        context = chart.L1().q4();
        if (chart.l() == 2) {
            nativeLayout = false;
        } else if (chart.l() == 1) {
            nativeLayout = true;
        } else {
            nativeLayout = context.m();
        }

        chartModel = chart;
        // A non-empty d1() name on a chart with no series makes chart.N1() run before any series
        // work, so the later steps see whatever series N1() creates.
        hasCustomName = (chart.d1() != null) && ((chart.d1().length() > 0));
        if (hasCustomName && (chart.getSeries().getCount() == 0)) {
            chart.N1();
        }
        forceText = chart.o();

        Color2 sheetFill = Color2.empty();
        DrawingFont chartTf = MathUtil2.createFont("", chart.M0().T(), settings);
        // When g0() or O() holds on the chart's text color, sheetFill stays Color2.empty() unless the
        // native style supplies one. Otherwise the text color is used, made opaque when its o() is
        // 0.
        if (((chart.M0().T().g0() == true) || (chart.M0().T().P().O() == true))) {
            if (nativeLayout && (chart.g() == true) && (chart.r().g().h() != null)) {
                sheetFill = chart.r().g().h().c.b.c(context, chart);
            }
        } else {
            byte colorType = chart.M0().T().P().o();
            Color2 color = chart.M0().T().P();
            if (colorType == 0) {
                color = Color2.fromArgb(color.getArgb() | 0xFF000000);
            }
            sheetFill = color;
        }

        // Exactly one of pageView and sheetView is created here. The other keeps whatever an
        // earlier build left, and builder points at the new one.
        if (nativeLayout) {
            pageView = new PageView(chartTf, sheetFill);
            builder = pageView;
        } else {
            sheetView = new ImageChartBuilder(chartTf, sheetFill);
            builder = sheetView;
        }

        builder.w(chartModel.z1().I().R2());
        builder.V(chartModel.M1().L2().W0.q4().B2().J1());

        // This order matters. buildSeries creates the tree children and category nodes that
        // applyAxesBlock reads through hasSeriesFlag and isCategoryAxis, so the axes must be
        // filled after the series.
        applyPlotSettings();

        buildSeries();

        applyAxesBlock();

        if (nativeLayout) {
            // Floating shapes go through ShapeConverter in native layout and through
            // LabelConverter offsets otherwise. Both skip nested charts, which buildChildCharts
            // handles next.
            applyUserShapeStyles(chart, pageView);
        } else {
            applyLabelOffsets(chart, sheetView);
        }

        // Nested charts are built before g0 and h0 are cleared below, so buildChildCharts can
        // still copy both flags into each child model.
        buildChildCharts(isThumbnail);

        // Each flag is handed to the builder and then reset on the model, so it affects only this
        // one build.
        builder.a0(chartModel.g0);
        chartModel.g0 = false;
        builder.c0(chartModel.h0);
        chartModel.h0 = false;

        // E1() runs on the model only for thumbnail builds. prepare passes false, so it skips this
        // call.
        if (isThumbnail) {
            chartModel.E1();
        }

        builder.Y0(skipHidden);

        // Only the first tree child whose H() is 74 takes effect. It hides the right and corner
        // settings, inverts the top settings' t() relative to Q2(), and sets Q0().c(90).
        for (int i = 0; i < builder.getTreeHost().getCount(); i++) {
            Axis vc1 = builder.getTreeHost().getChild(i);

            if (vc1.H() == 74) {
                builder.getRightSettings().z(false);
                builder.getCornerSettings().z(false);

                ScrollBar vcv = builder.getTopSettings();
                vcv.t(!vcv.Q2());

                vcv.Q0().c(90);
                break;
            }
        }

        return builder;
    }

    /**
     * Collects the visible series (c1 true) and builds category nodes from the first eligible
     * primary-axis series and the first eligible secondary-axis series. In native layout the order
     * follows the chart groups in i2(). Within that order, a series with c() of 0 or more goes
     * before the first collected series with a larger c(). With c() values 2, 0, 1 the list
     * becomes 0, 1, 2. The search covers the whole list, so a series can land before series of
     * earlier groups.
     */
    private void sortSeries() {
        if (chartModel.getSeries().getCount() == 0)
            return;

        ArrayList<NumberUtil4> series = new ArrayList<NumberUtil4>();

        if (nativeLayout) {
            for (ShapeInfo eg : (Iterable<ShapeInfo>) chartModel.i2()) {
                for (NumberUtil4 currSeries : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                    if (currSeries.c1() == false) {
                        continue;
                    }
                    if (currSeries.getChartGroup() != eg) {
                        continue;
                    }

                    boolean parsed = false;
                    if (currSeries.c() >= 0) {
                        int i = 0;
                        for (i = 0; i < series.size(); i++) {
                            NumberUtil4 currSeries2 = series.get(i);
                            if (currSeries.c() < currSeries2.c()) {
                                series.add(i, currSeries);
                                parsed = true;
                                break;
                            }
                        }
                    }

                    // Series with a negative c(), or with no larger c() already listed, go to the
                    // end.
                    if (parsed == false) {
                        ListUtil.add(series, currSeries);
                    }
                }
            }
        } else {
            // Non-native layout keeps the model's series order and only drops hidden series.
            for (NumberUtil4 currSeries : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                if (currSeries.c1() == false) {
                    continue;
                }
                ListUtil.add(series, currSeries);
            }
        }

        // The first primary series with a category formula and a type that fails ChartTypes.o
        // provides the row category nodes. Value references are collected only when I1() is false,
        // and their changed flag is discarded.
        for (NumberUtil4 currSeries : series) {
            if (currSeries.isOnSecondaryAxis() || (ChartTypes.o(currSeries.getChartTypeId()))) {
                continue;
            }

            if (currSeries.getCategoryFormula() == null) {
                continue;
            }

            ArrayList<CellReference2> referernce = null;
            if (chartModel.I1() == false) {
                if (currSeries.getValueFormula() != null) {
                    boolean[] updated = new boolean[1];
                    referernce = currSeries.getValueFormula().collect(true, hasCustomName || forceText, updated, false);
                }
            }
            buildCategories(false, currSeries.getCategoryFormula(), referernce, builder.getTreeHost().getRowCoords());

            break;
        }

        // The same scan runs for secondary-axis series, filling the column coordinates. Each scan
        // stops after its first match.
        for (NumberUtil4 currSeries : series) {
            if ((currSeries.isOnSecondaryAxis() == false) || (ChartTypes.o(currSeries.getChartTypeId()))) {
                continue;
            }

            if (currSeries.getCategoryFormula() == null) {
                continue;
            }

            ArrayList<CellReference2> referernce = null;
            if (chartModel.I1() == false) {
                if (currSeries.getValueFormula() != null) {
                    boolean[] updated = new boolean[1];
                    referernce = currSeries.getValueFormula().collect(true, hasCustomName || forceText, updated, false);
                }
            }
            buildCategories(true, currSeries.getCategoryFormula(), referernce, builder.getTreeHost().getColCoords());

            break;
        }
    }

    /**
     * Counts leaf positions under a node. A level where any visited child has no children returns
     * the level's own count, discarding sums gathered so far. Otherwise it returns the sum of the
     * children's counts. Two top nodes with three leaves each give 3 + 3 = 6. Null children add
     * nothing.
     */
    private int countPoints(CoordSource node) {
        int size = 0;

        for (int i = 0; i < node.getCount(); i++) {
            TreeNode2 pn = node.c(i);
            if (pn != null) {
                if (pn.l().getCount() == 0) {
                    size = node.getCount();
                    break;
                }

                size += countPoints(pn.l());
            }
        }

        return size;
    }

    /**
     * Copies a data label definition onto a label target. It first records the label object, then
     * fills flags, text, color, number format, alignment, position and size. At the end, the
     * series' per-point entry at index may replace the recorded label. index is the point position
     * used to pick the cell reference that supplies text.
     */
    private void applyDataLabel(CellValueFormat label, DataLabelTarget target, int chartType, int index) {
        target.U1(label);

        // A label with f1() set gets only the label object and empty text, and nothing else on the
        // target changes.
        if (label.f1()) {
            target.x1("");
            return;
        }

        target.h(label.l2());
        target.j(label.n2());
        target.t(label.o2());
        target.T(label.p2());
        target.z(label.q2());

        target.M(label.k2());
        target.n(label.i2());
        target.c0(label.d1());

        String text = "";
        ArrayList<CellReference2> referernce = null;

        // D1() is either a series or a CellRef2 point reference. For a reference, its c field is
        // the point index, and the owning series' data table formula is collected. The result is
        // pushed back onto the value formula through H.
        NumberUtil4 series = ObjectLookup.castOrNull(label.D1(), NumberUtil4.class);
        BaseCell customCell = null;
        int customReferenceIndex = -1;

        if (series == null) {
            CellRef2 ref = ObjectLookup.castOrNull(label.D1(), CellRef2.class);
            if (ref != null) {
                customReferenceIndex = ref.c;
                NumberUtil4 refs = ref.a();

                customCell = refs.getDataTable();
                if (customCell != null) {
                    FormulaRef i = customCell.V;
                    if (i != null) {
                        boolean[] updated = new boolean[1];
                        referernce = i.collect(false, false, updated, true);
                        if (refs.getValueFormula() != null) {
                            refs.getValueFormula().H(referernce);
                        }
                    }
                }
            }
        }

        // [CELLRANGE] runs are built only when all of these hold: a data table cell exists, the
        // target or label asks for it (F() or m2()), no rich runs exist yet, the point index is
        // inside the collected references, and U is empty or v0 is already set.
        if ((customCell != null) && (target.F() || label.m2()) && (label.O0() == null) && (referernce != null) && (customReferenceIndex < referernce.size()) && (StringUtil.isEmpty(label.U) || label.v0)) {
            CalloutBuilder sb = new CalloutBuilder();

            if (label.l0()) {
                sb.d(label.T());
            }

            ArrayList<Token> tags = new ArrayList<Token>();
            int ph = 0;
            String[] text1 = null;
            String text2 = null;

            // Without U and q2() the text is the single placeholder. Otherwise three tokens give
            // "[CELLRANGE],[VALUE]".
            if ((label.U == null) && (label.q2() == false)) {
                text1 = new String[1];

                text1[0] = "[CELLRANGE]";
                text2 = "[CELLRANGE]";
            } else {
                text1 = new String[3];

                text1[0] = "[CELLRANGE]";
                text1[1] = ",";
                text1[2] = "[VALUE]";

                text2 = "[CELLRANGE],[VALUE]";
            }

            // Tokens are laid end to end by start offset ph. "[CELLRANGE]" covers 0 to 11, ","
            // covers 11 to 12 and "[VALUE]" covers 12 to 19, each using the chart's default font
            // from label.Q().L1().
            for (int i = 0; i < text1.length; i++) {
                String str = text1[i];
                int len = str.length();
                Token eg = new Token(ph, len, label.Q().L1(), label);
                sb.d(eg.i());

                ph += len;

                ListUtil.add(tags, eg);
            }

            // Storing the text in l0 and setting v0 makes a later call on the same label still
            // pass the StringUtil.isEmpty(U) || v0 test.
            label.l0 = text2;
            label.v0 = true;

            applyRichText(tags, text2, label.Y0(), target.G());
            // After the runs are built, each run containing [CELLRANGE] gets the formatted cell at
            // the point's reference index.
            replaceCellRanges(referernce, customReferenceIndex, target.G());
        }

        // The fallback label is the series' own data table, or the chart group's c when the series
        // has none. It is used only when d1() is set.
        CellValueFormat defLabel = null;
        if (series != null) {
            defLabel = series.dataTable;
            if (defLabel == null) {
                defLabel = series.getChartGroup().c;
            }
        }

        if (label.d1() == false) {
            if (label.J0() == null) {
                target.x1("");
            } else {
                boolean parsed = false;

                // With more than one rich run, applyRichText appends them to target.G().
                // Placeholders are replaced by cell texts when a point reference exists.
                if (label.O0() != null) {
                    if (label.O0().size() > 1) {
                        parsed = applyRichText(label.O0(), label.J0(), label.Y0(), target.G());

                        if ((referernce != null) && (customReferenceIndex >= 0)) {
                            replaceCellRanges(referernce, index, target.G());
                        }

                        if ((label.T1() != null) && (label.T1().getCount() > 0)) {
                            if (customReferenceIndex >= 0) {
                                replaceCellRefs(label.T1(), index, target.G());
                            }
                        }
                    }

                    // A single run, or runs that applyRichText found uniform (it has then cleared
                    // them), makes the first token's font and color apply to the whole label. The
                    // color follows the same empty, automatic or opaque rule as in
                    // applyChartFormat.
                    if ((parsed == true) || (label.O0().size() == 1)) {
                        Token eg = (Token) label.O0().get(0);

                        target.b().u0(MathUtil2.createFont("", eg.i(), settings));

                        if (eg.i().p().m()) {
                            Color2 m = Color2.empty();
                            target.b().A0(m);
                        } else if (eg.i().P().O()) {
                        } else {
                            Color2 textColor;
                            byte colorType = eg.i().P().o();
                            Color2 color = eg.i().P();
                            if (colorType == 0) {
                                textColor = Color2.fromArgb(color.getArgb() | 0xFF000000);
                                target.b().A0(textColor);
                            } else {
                                textColor = eg.i().P();
                                target.b().A0(textColor);
                            }
                        }
                    }

                } else if ("CELLRANGE".equals(label.u0) && label.r2().startsWith("[CELLRANGE]")) {
                    // The r2() text of a CELLRANGE label has its placeholder replaced by the
                    // formatted cell at the point's index, and the result is stored on the label
                    // through P2. An index outside the references leaves the text unchanged.
                    if ((referernce != null) && (customReferenceIndex >= 0) && (customReferenceIndex < referernce.size())) {
                        CellReference2 ref = referernce.get(customReferenceIndex);
                        String cr = CellFormatter.f(builder.K1(), ref.a, ref.c, false, builder.r0());
                        text = StringUtil.replace(label.r2(), "[CELLRANGE]", cr);
                        label.P2(text);
                    }
                } else if ("CELLREF".equals(label.u0) && "[CELLREF]".equals(label.U) && (label.D1() instanceof CellRef2) && (label.T1() != null) && (label.T1().getCount() > 0)) {
                    // A CELLREF label takes the first T1() entry's d().M() text as its whole text.
                    text = label.T1().K2(0).d().M();
                    label.P2(text);
                }

                // Only labels bound to a point reference push their J0() text to the target here.
                // Series-bound labels leave the target text untouched in this branch.
                if (label.D1() instanceof CellRef2) {
                    text = label.J0();
                    target.x1(text);
                }
            }

        } else {
            if (defLabel != null) {
                if (defLabel.m2()) {
                    if (defLabel != null) {
                        FormulaRef src = defLabel.V;
                        if (src != null) {
                            boolean[] updated = new boolean[1];
                            referernce = src.collect(false, false, updated, true);
                        }
                    }

                    // With auto text (d1), the fallback label's m2() makes the text the formatted
                    // cell at index, provided index lies inside the collected references.
                    // Otherwise no text is set.
                    if ((referernce != null) && (index >= 0) && (index < referernce.size())) {
                        CellReference2 ref = referernce.get(index);
                        text = CellFormatter.f(builder.K1(), ref.a, ref.c, false, builder.r0());
                        target.x1(text);
                    }
                }
            }
        }

        int fontId;
        CellValueFormat source = null;

        Object ref = label.D1();
        if (ref instanceof CellRef2) {
            source = ((CellRef2) ref).a().L0();
        }

        // The J0 field is a boolean, distinct from J0(). When set, c() takes the point source's
        // g2() mapped by EnumMapper.y. If there is no source, or the source's own J0 field is set,
        // it takes defaultLabelPosition(chartType), which returns 4, 8, 0 or 1.
        if (label.J0) {
            if ((source == null) || (source.J0 == true)) {
                int color = defaultLabelPosition(chartType);
                target.c(color);
            } else {
                fontId = source.g2();
                int color = EnumMapper.y(fontId);
                target.c(color);
            }
        } else {
            fontId = label.g2();
            int color = EnumMapper.y(fontId);
            target.c(color);
        }

        // d() is written only when the M0 field is false, so otherwise the target keeps its
        // previous value.
        if (label.M0 == false) {
            target.d(EnumMapper.y(label.Q1()));
        }

        applyChartFormat(label, target.b());

        target.X(label.f2());

        // When f2() is false, the number format comes from the built-in index d2() if non-zero,
        // else from the custom string e2(). A custom "m/d/yyyy" in any letter case is read back
        // through target.y() and replaced by built-in format 14.
        if (label.f2() == false) {
            //系統數字格式
            if (label.d2() != 0) {
                String fmt = context.B2().H0().t(label.d2());
                target.w(fmt);
            } else {
                if ((label.e2() != null) && ("".equals(label.e2()) == false)) {
                    target.w(label.e2());

                    int index2 = dateFormatIndex(target.y());
                    if (index2 != 0) {
                        String fmt = context.B2().H0().t(index2);
                        target.w(fmt);
                    }
                }
            }
        }

        target.p(label.Z0());

        target.A(EnumMapper.A(label.b1()));
        target.u(EnumMapper.A(label.c1()));

        target.U(label.M0());
        target.B(label.Y0());

        target.V(label.N0());

        // N0() overrides the Z0() and Y0() values just set with p(0) and B(2).
        if (label.N0()) {
            target.p(0);
            target.B(2);
        }

        // b() chooses the X()/Y() position with T(true). Otherwise c() chooses d()/e() with
        // T(false). With neither flag, the position applyChartFormat set is kept.
        if (label.b()) {
            target.b().T(true);
            target.b().c(label.X());
            target.b().d(label.Y());
        } else if (label.c()) {
            target.b().T(false);
            target.b().c(label.d());
            target.b().d(label.e());
        }

        if (label.v0() == false) {
            target.b().l(label.W());
            target.b().p(label.U());
        }

        target.a0(label.t2());

        target.E(label.j2());

        // Each name pair from S1() becomes a ColorEntry on target.N(), but only when V1() is
        // non-null.
        if (label.V1() != null) {
            for (int i = 0; i < label.S1().getCount(); i++) {
                NamePair oc = label.S1().get(i);
                ColorEntry ea = new ColorEntry(oc.a(), oc.b());
                target.N().L2(ea);
            }
        }

        // When the series has a point list, the label target is repointed to the entry at index.
        // With target.F(), the current label is first copied into that entry through U0 with a
        // CopyContext(0).
        if ((series != null) && (series.getPointList() != null)) {
            CellValueFormat sdl = series.getPointList().b(index).u();
            if (target.F()) {
                sdl.U0(label, new CopyContext(0));
            }
            target.U1(sdl);
        }
    }

    /**
     * Fills one series view (Axis) from a series: name, points with values and formats, X values
     * and bubble sizes for some type families, fills and lines, per-point formatting, labels,
     * error bars and flags. stacked is buildSeries' merged-axis decision and changes which
     * category nodes and counter apply.
     */
    private void applySeries(NumberUtil4 series, Axis axis, boolean stacked) {
        axis.p(EnumMapper.c(series.N()));

        String name = seriesName(series, false);
        if (name != null) {
            axis.n(name);
        }

        // Without a value formula the axis keeps only its name and gets no points, so buildSeries
        // removes it.
        if (series.getValueFormula() == null) {
            return;
        }

        boolean[] referenceChanged = new boolean[1];
        // referenceChanged is the out flag of this collect. It is chained into the category and
        // bubble-size collects below so their results can depend on it.
        ArrayList<CellReference2> cellReferences = series.getValueFormula().collect(true, hasCustomName || forceText, referenceChanged, false);

        series.getValueFormula().setValues(cellReferences);

        if ((cellReferences == null) || (cellReferences.size() == 0)) {
            return;
        }

        // sortCategories reorders cellReferences in place to match the order sortCategoryNodes
        // later gives the category nodes. It runs before the points are created.
        sortCategories(series.isOnSecondaryAxis(), cellReferences, stacked);

        // A secondary-axis series that is not merged raises maxCategoryCount. All others raise
        // maxSeriesCount. With primary series of 5, 8 and 6 references, maxSeriesCount ends at 8.
        if ((series.isOnSecondaryAxis()) && (stacked == false)) {
            if (cellReferences.size() > maxCategoryCount) {
                maxCategoryCount = cellReferences.size();
            }
        } else if (cellReferences.size() > maxSeriesCount) {
            maxSeriesCount = cellReferences.size();
        }

        int count = cellReferences.size();
        int gdc = 1;

        ArrayList<ArrayList> labelReferences = null;
        // For the two families passing ChartTypes.n or ChartTypes.s, label references come from
        // the category formula, and xySize reports how many levels there are. The point count is
        // cut to the label count when there is one level, or to the first level's length
        // otherwise. For example, 10 values and 7 labels give 7 points. An empty label list leaves
        // the count unchanged.
        if (((ChartTypes.n(series.getChartTypeId())) || (ChartTypes.s(series.getChartTypeId()))) && (series.getCategoryFormula() != null)) {
            int xySize[] = {1};
            boolean labelUpdated[] = new boolean[1];

            labelReferences = series.getCategoryFormula().n(cellReferences, series.getValueFormula().e0(), hasCustomName || forceText, builder.l1(), xySize, labelUpdated);

            gdc = xySize[0];

            int tempSize = labelReferences.size();
            if (gdc == 1) {
                if ((tempSize < count) && (labelReferences.size() > 0)) {
                    count = labelReferences.size();
                }
            } else {
                if (tempSize > 0) {
                    int tempSize2 = labelReferences.get(0).size();
                    if (tempSize2 < count) {
                        count = tempSize2;
                    }
                }
            }
        }

        LegendSpecN legendSpec;
        if (series.isOnSecondaryAxis()) {
            legendSpec = chartModel.k1();
        } else {
            legendSpec = chartModel.L0();
        }

        CoordSource coord;
        if (series.isOnSecondaryAxis()) {
            coord = builder.getTreeHost().getColCoords();
        } else {
            coord = builder.getTreeHost().getRowCoords();
        }

        // On a category axis with fewer nodes than points, the count becomes the number of leaf
        // positions from countPoints. For example, a flat list of 5 nodes against 8 values allows
        // 5 points. Merged series always measure the row coordinates.
        boolean isCat = isCategoryAxis(legendSpec, coord);
        if (isCat == true) {
            if (stacked == true) {
                if ((builder.getTreeHost().getRowCoords().getCount() < count) && (builder.getTreeHost().getRowCoords().getCount() > 0)) {
                    count = countPoints(builder.getTreeHost().getRowCoords());
                }
            } else {
                if ((coord.getCount() < count) && (coord.getCount() > 0)) {
                    count = countPoints(coord);
                }
            }
        }

        boolean isEmptyCat = isFlat(coord);
        boolean isEmptySeries = allNodesEmpty(coord);

        // matchCount counts only accepted references. Hidden references (g1() set and f() false)
        // are skipped without counting, so with count 5 the loop takes the first five visible
        // values.
        int matchCount = 0;
        for (int i = 0; i < cellReferences.size(); i++) {
            CellReference2 g = cellReferences.get(i);

            if ((chartModel.g1() == true) && (g.f() == false)) {
                continue;
            }

            if (matchCount == count) {
                break;
            }

            // In native layout on a non-category axis whose nodes are flat and all blank (k),
            // points stop at the node count once there is more than one node, except for the
            // ChartTypes.e and ChartTypes.a families.
            if (nativeLayout && (isCat == false) && (isEmptyCat == true) && (coord != null) && (coord.getCount() > 1) && (matchCount >= coord.getCount()) && (isEmptySeries == true) && (ChartTypes.e(series.getChartTypeId()) == false) && (ChartTypes.a(series.getChartTypeId()) == false)) {
                break;
            }

            matchCount++;

            // Each accepted reference yields a point through axis.D().o with its number, which
            // readNumericValue reports as 0 for non-numeric kinds. When the reference has no
            // format string, its non-zero index b picks a built-in format, so b 14 uses
            // H0().t(14).
            double value[] = new double[1];
            readNumericValue(g, value);
            ChartPoint point = axis.D().o(value[0]);
            point.s0(g.a);
            point.d(EnumMapper.j(g.g));
            String fmt = g.c;
            if (((fmt == null) || ("".equals(fmt))) && (g.b != 0)) {
                fmt = context.B2().H0().t(g.b);
            }
            point.w(fmt);
            point.U(false);

            // The blank flag g.e is ignored for types 39 and 42. Otherwise f1() 0 sets h(true),
            // f1() 2 sets both t and h, and any other f1() value adds nothing.
            if ((g.e == true) && (skipsBlankFlags(series.getChartTypeId()) == false)) {
                if (chartModel.f1() == 0) {
                    point.h(true);
                } else if (chartModel.f1() == 2) {
                    point.t(true);
                    point.h(true);
                }
            }

            if (g.g == 2) {
                point.T(true);
            }

            // The native style line applies to each point only when the style's c() exists and its
            // N() is false.
            if (nativeLayout && (chartModel.g() == true)) {
                if ((chartModel.r().e().c() != null) && (chartModel.r().e().c().N() == false)) {
                    applyFormatting(chartModel.r().e().a(), point.S0(), false);
                }
            }
        }

        if ((ChartTypes.n(series.getChartTypeId()) == true) || (ChartTypes.s(series.getChartTypeId()) == true)) {
            boolean untyped;

            if ((series.getCategoryFormula() != null)) {
                boolean[] updated = new boolean[1];
                ArrayList<CellReference2> revs;

                // With several label levels, each element of the first level is rewritten with the
                // g() texts of the later levels appended, and its kind is set to 5. For example,
                // "Q1" and "2020" become "Q12020". The first level's references are changed in
                // place.
                if ((gdc > 1) && (labelReferences.size() > 1)) {
                    revs = labelReferences.get(0);
                    for (int j = 1; j < labelReferences.size(); j++) {
                        ArrayList<CellReference2> refs = labelReferences.get(j);
                        for (int k = 0; k < revs.size(); k++) {
                            CellReference2 mine = revs.get(k);
                            CellReference2 theirs = refs.get(k);
                            mine.a = (mine.g() + theirs.g());
                            mine.g = 5;
                        }
                    }
                } else {
                    updated[0] = referenceChanged[0];
                    revs = series.getCategoryFormula().collect(false, hasCustomName || forceText, updated, false);
                    referenceChanged[0] = updated[0];
                }

                series.getCategoryFormula().setValues(revs);
                int valueIndex = 0;
                int pointIndex = 0;
                untyped = false;
                // X values are paired with existing points in order, and no new points are
                // created. valueIndex advances only on accepted references, so hidden ones do not
                // shift the pairing.
                while ((pointIndex < revs.size()) && (valueIndex < axis.D().getCount())) {
                    CellReference2 g = revs.get(pointIndex++);

                    if ((chartModel.g1() == true) && (g.f() == false)) {
                        continue;
                    }

                    double value[] = new double[1];
                    readNumericValue(g, value);
                    ChartPoint point = axis.D().c(valueIndex++);
                    point.o(value[0]);
                    point.I(g.a);
                    point.c(EnumMapper.j(g.g));
                    String fmt = g.c;
                    if (((fmt == null) || ("".equals(fmt))) && (g.b != 0)) {
                        fmt = context.B2().H0().t(g.b);
                    }
                    point.n(fmt);
                    point.M(false);

                    if (g.g == 2) {
                        point.z(true);
                    }

                    // A blank X value with f1() 0 sets j(true), and so does kind 2. Kinds 5 and 6
                    // are text values, and any one of them marks the whole series as untyped.
                    if ((g.e == true) && (chartModel.f1() == 0)) {
                        point.j(true);
                    } else if ((g.g == 5) || (g.g == 6)) {
                        untyped = true;
                    } else if (g.g == 2) {
                        point.j(true);
                    }
                }
            } else {
                untyped = true;
            }

            if (untyped == true) {
                // trailing points of kind 3 keep their values
                boolean trailing = axis.D().c(axis.D().getCount() - 1).v() == 3;
                // For points whose v() values are 0, 0, 3, 3, the last two keep their X values and
                // the first two get 2 and 1. When the last point's v() is not 3, every point gets
                // its 1-based position.
                for (int i = axis.D().getCount() - 1; i >= 0; i--) {
                    ChartPoint point = axis.D().c(i);

                    if ((trailing == false) || (point.v() != 3)) {
                        point.j(false);
                        point.z(false);
                        point.o((i + 1));
                        trailing = false;
                    }
                }

                // For the ChartTypes.s family, untyped X values also set the top axis settings' t0
                // to 1.0.
                if (ChartTypes.s(series.getChartTypeId())) {
                    builder.getTopSettings().t0(1.0D);
                }
            }
        }

        // Bubble sizes are paired with existing points in order, under the same hidden-reference
        // filter as the values. The axis also receives P(), l0() and the mapped m0().
        if ((ChartTypes.s(series.getChartTypeId()) == true) && (series.getBubbleSizesFormula() != null)) {
            ChartPoint point = null;

            axis.P(series.P());
            axis.X(series.l0());
            axis.T1(EnumMapper.q(series.m0()));

            boolean[] updated = new boolean[1];
            updated[0] = referenceChanged[0];
            ArrayList<CellReference2> references = series.getBubbleSizesFormula().collect(true, hasCustomName || forceText, updated, false);
            referenceChanged[0] = updated[0];

            series.getBubbleSizesFormula().setValues(references);

            int j = 0;
            for (int i = 0; (i < references.size()) && (j < axis.D().getCount()); ) {
                CellReference2 g = references.get(i++);

                if ((chartModel.g1() == true) && (g.f() == false)) {
                    continue;
                }

                double value[] = new double[1];
                readNumericValue(g, value);
                point = axis.D().c(j++);
                point.t0(value[0]);
                String fmt = g.c;
                if (((fmt == null) || ("".equals(fmt))) && (g.b != 0)) {
                    fmt = context.B2().H0().t(g.b);
                }
                point.x1(fmt);
                point.V(false);
            }
        }

        if (isSpecialType(series.getChartTypeId()) == true) {
            applyTitle(series.getDataLabelFormat(), axis.r());
        }

        // The fill comes from the series' area format, else the chart group's Y(). In native
        // layout with g(), if both are missing, the style fill applies to the series and to each
        // point.
        if (series.getAreaFormat() != null) {
            applyFillAndLine(series.getAreaFormat(), axis.m());
            // With skipHidden, the series fill's t() flag comes from the area format's d() at the
            // series' w() value.
            if (skipHidden) {
                axis.m().t(series.getAreaFormat().d(series.w()));
            }
        } else {
            if (series.getChartGroup().Y() != null) {
                applyFillAndLine(series.getChartGroup().Y(), axis.m());
            } else {
                if (nativeLayout && (chartModel.g() == true)) {
                    applyFillAndLine(chartModel.r().e().e(), axis.m());
                    for (int i = 0; i < axis.D().getCount(); i++) {
                        applyFillAndLine(chartModel.r().e().e(), axis.D().c(i).Q0());
                    }
                }
            }
        }

        // The line follows the same series, group, style order. For chart types 79 and 75, a
        // format without its own width (V() false) is forced to width 3.0.
        if (series.getDataPointFormat() != null) {
            applyFormatting(series.getDataPointFormat(), axis.k(), false);

            if ((chartModel.getChartType() == 79) || (chartModel.getChartType() == 75)) {
                if (series.getDataPointFormat().V() == false) {
                    axis.k().a().o(3.0);
                }
            }
        } else if (series.getChartGroup().V() == null) {
            if (nativeLayout && (chartModel.g() == true)) {
                if ((chartModel.r().e().c() != null) && (chartModel.r().e().c().N() == false)) {
                    applyFormatting(chartModel.r().e().c(), axis.k(), false);
                    for (int i = 0; i < axis.D().getCount(); i++) {
                        applyFormatting(chartModel.r().e().c(), axis.D().c(i).S0(), false);
                    }
                }
            }
        } else {
            applyFormatting(series.getChartGroup().V(), axis.k(), false);

            if ((chartModel.getChartType() == 79) || (chartModel.getChartType() == 75)) {
                if (series.getChartGroup().V().V() == false) {
                    axis.k().a().o(3.0);
                }
            }
        }

        // Per-point formatting comes from the series' point list when one exists. Otherwise
        // applyPointFormat runs when any series-level format differs from default: a visible line,
        // a non-zero area kind, or a non-zero label setting. Types 49 and 46 also format axis.b()
        // as an extra point at index count.
        boolean pointsSpecified = false;

        if (series.getPointList() != null) {
            for (int i = 0; i < axis.D().getCount(); i++) {
                applyDataPointFormat(series, axis.D().c(i), i);
            }

            if ((series.getChartTypeId() == 49) || (series.getChartTypeId() == 46)) {
                applyDataPointFormat(series, axis.b(), axis.D().getCount());
            }

            pointsSpecified = true;
        } else {
            if ((series.getDataPointFormat() != null) && (series.getDataPointFormat().Q() == false) || ((series.getAreaFormat() != null) && (series.getAreaFormat().o() != 0)) || ((series.getDataLabelFormat() != null) && (series.getDataLabelFormat().s() != 0)) || ((series.getDataLabelFormat() != null) && (series.getDataLabelFormat().o().E() != 0)) || ((series.getDataLabelFormat() != null) && (series.getDataLabelFormat().l().o() != 0))) {
                for (int i = 0; i < axis.D().getCount(); i++) {
                    applyPointFormat(series, axis.D().c(i), i);
                }

                if ((series.getChartTypeId() == 49) || (series.getChartTypeId() == 46)) {
                    applyPointFormat(series, axis.b(), axis.D().getCount());
                }

                pointsSpecified = true;
            }
        }

        // When no per-point pass ran, types 49 and 46 still get their extra point formatted from
        // the series defaults.
        if ((pointsSpecified == false) && ((series.getChartTypeId() == 49) || (series.getChartTypeId() == 46))) {
            applyPointFormat(series, axis.b(), axis.D().getCount());
        }

        // Unless axis.r().f() is 1, H() 62 becomes 61 and 64 becomes 63. Other values are left as
        // they are.
        if (axis.r().f() != 1) {
            int pos = axis.H();
            if (pos == 62) {
                pos = 61;
                axis.l(pos);
            } else if (pos == 64) {
                pos = 63;
                axis.l(pos);
            }
        }

        axis.h(series.isOnSecondaryAxis());
        axis.t(series.E0());

        // The series label always goes to axis.e() with index 0. Per-point labels are added here
        // only when no per-point pass ran, because applyPointFormat and applyDataPointFormat
        // already call applyDataLabel themselves.
        if (series.getDataTable() != null) {
            applyDataLabel(series.getDataTable(), axis.e(), series.getChartTypeId(), 0);

            if (pointsSpecified == false) {
                for (int i = 0; i < axis.D().getCount(); i++) {
                    ChartPoint target = axis.D().c(i);
                    applyDataLabel(series.getDataTable(), target.b1(), series.getChartTypeId(), i);
                }
            }
        }

        if (series.getXErrorBars() != null) {
            applyGlyphLabels(series.getXErrorBars(), axis.i());
        }

        if (series.getYErrorBars() != null) {
            applyGlyphLabels(series.getYErrorBars(), axis.f());
        }

        // Each optional element is switched by its flag, and its line format is copied only when
        // the flag holds.
        axis.j(series.n0());
        axis.z(series.x0());
        if (series.x0()) {
            applyFormatting(series.U(), axis.x(), false);
        }

        axis.T(series.y0());
        if (series.y0()) {
            applyFormatting(series.Z(), axis.J(), false);
        }

        axis.U(series.z0());
        if (series.z0()) {
            applyFormatting(series.b0(), axis.y(), false);
        }

        axis.M(series.B0());
        if (series.B0()) {
            applyEffects(series.s0(), axis.K());
            applyEffects(series.T(), axis.L());
        }

        axis.A(series.X());
        axis.u(series.e0());

        axis.B(series.W());
        axis.E(series.S());

        axis.W(series.h0());

        if (series.b() == false) {
            axis.O(series.V());
        }

        // When D0() is false the marker-style fields come from o0() and p0(), and S is copied only
        // for o0() 3. When D0() holds, k2 is 0.
        if (series.D0() == false) {
            axis.k2(EnumMapper.i(series.o0()));

            axis.o(series.p0());

            if (series.o0() == 3) {
                axis.S(series.a());
            }
        } else {
            axis.k2(0);
        }

        axis.V(series.A0());
        if (series.A0()) {
            applyFormatting(series.i0(), axis.C(), false);
        }

        // c() takes w() first. A non-negative p field overwrites it further down.
        axis.c(series.w());
        axis.d(series.indexInCollection());
        if (nativeLayout == false) {
            axis.a0(series.g());
        }

        axis.c0(series.j0());
        if (axis.G()) {
            axis.Z(series.k0().n().l().i());
        }

        // The axis text s() is split with the chart's default text format, and the runs are
        // written into axis.Q() with the frame's font, color and border settings.
        ArrayList<Token> tags = MathUtil2.J(axis.s(), 1, chartModel.M0().T(), false);
        MathUtil2.M(tags, axis.Q(), builder.getFrameSurface().H0(), builder.getFrameSurface().S0(), builder.getFrameSurface().O1());

        // For type 78, each index listed in a0().u() marks that point with a0(true), and indices
        // at or past the point count are ignored.
        if ((series.getChartTypeId() == 78) && (series.a0().u().length > 0)) {
            for (int i = 0; i < series.a0().u().length; i++) {
                int index = series.a0().u()[i];
                if (index < axis.D().getCount()) {
                    axis.D().c(index).a0(true);
                }
            }
        }

        axis.A1(series.a0());

        axis.z0(series.isSmoothLines());

        if (series.p >= 0) {
            axis.c(series.p);
        }

        // A smooth setting below zero is raised to 1 before being passed to G2.
        if (series.isSmoothLines()) {
            int smooth = series.C;
            if (smooth < 0)
                smooth = 1;
            axis.G2(smooth);
        }

        if (series.k() != null) {
            applyFormatting(series.j(), axis.R(), false);
        }
    }

    /**
     * Fills in theme font names only on a text format with no V0() entries yet. X0 and W0 get the
     * palette's two names, each falling back to the format's own R() when null. When both palette
     * names are null, nothing changes.
     */
    private void applyThemeFonts(DateEvaluator tf) {
        if ((tf != null) && (tf.V0().getCount() == 0)) {
            StyleBundle pal = chartModel.p();
            PivotDefinitionEntry jf = pal.h.c;

            if ((jf.a != null) || (jf.b != null)) {
                String thme = tf.R();
                String ms = jf.a;
                if (ms == null)
                    ms = thme;
                tf.X0(ms);
                ms = jf.b;
                if (ms == null)
                    ms = thme;
                tf.W0(ms);
            }
        }
    }

    /**
     * Copies a title definition onto a widget: line and fill, font and color, position, rotation,
     * text, alignment, and text runs when none exist. chart is true for the chart title
     * (applyPlotSettings) and false for axis titles (applyAxisProps).
     */
    private void applyTitleText(SeriesShape ts, BaseWidget title, boolean chart) {
        applyFormatting(ts.P(), title.getGraphic().F0(), false);
        applyFillAndLine(ts.M(), title.getGraphic().b());

        // A font is set when the title names one (m0() or r0() other than -1). Without one, it is
        // set only in native layout when the chart's default text also lacks either value.
        if ((ts.m0() == null) && (ts.r0() == -1)) {
            if (nativeLayout && ((ts.Q().M0().m0() == null) || (ts.Q().M0().r0() == -1))) {
                title.getGraphic().u0(MathUtil2.createFont("", ts.T(), settings));
            }
        } else {
            title.getGraphic().u0(MathUtil2.createFont("", ts.T(), settings));

            if (needsFormatOverride(ts.T())) {
                applyBorderAndFill(ts.T(), title.getGraphic().O1());
            }

            if (ts.T().p().m()) {
                Color2 m = Color2.empty();
                title.getGraphic().A0(m);
            } else if (ts.T().g0()) {

            } else if (!ts.T().P().O()) {
                if (ts.T().P().o() == 0) {
                    // A color whose o() is 0 is made opaque by OR-ing 0xFF000000 into its Q()
                    // value before Color2.l.
                    title.getGraphic().A0(Color2.l(ts.T().P().Q() | 0xFF000000));
                } else {
                    title.getGraphic().A0(ts.T().P());
                }
            }
        }

        // In native layout, the position is copied unless s0() holds, and automatic adjustment is
        // on when C() or F() holds. Non-native layout uses the b/c position pairs, as
        // applyDataLabel does.
        if (nativeLayout) {
            if (!ts.s0()) {
                title.getGraphic().c(ts.C0());
                title.getGraphic().d(ts.D0());
            }
            boolean fillAutoAdjust = ts.C() || ts.F();
            title.getGraphic().T(fillAutoAdjust);
            title.t(ts.y1());
        } else {
            if (!ts.s0()) {
                if (ts.b()) {
                    title.getGraphic().T(true);
                    title.getGraphic().c(ts.X());
                    title.getGraphic().d(ts.Y());
                } else if (ts.c()) {
                    title.getGraphic().T(false);
                    title.getGraphic().c(ts.d());
                    title.getGraphic().d(ts.e());
                }
            }
        }
        title.getGraphic().t(true);

        title.setRotation(ts.Z0());

        if (ts.d1()) {
            String text;
            if (chart) {
                if (nativeLayout) {
                    // For the native chart title with auto text, the first series' name is used if
                    // its title text exists and seriesName returns non-null. There must be exactly
                    // one series and g() must be false, or the chart type must pass ChartTypes.e.
                    // Otherwise a default text from the workbook is used.
                    if ((((chartModel.getSeries().getCount() == 1) && (chartModel.g() == false)) || (ChartTypes.e(chartModel.getChartType()))) && (chartModel.getSeries().getCount() >= 1) && (chartModel.getSeries().get(0).hasTitleText())
                            && ((text = seriesName(chartModel.getSeries().get(0), true)) != null)) {
                        if (text.length() > 255) {
                            // Names longer than 255 characters are cut, so a 300-character name
                            // keeps its first 255.
                            text = text.substring(0, 255);
                        }
                        // The name goes to builder.getLabelWidget(), the widget applyPlotSettings
                        // passes in for the chart title. In non-native layout the chart-title case
                        // sets no text here, so text already placed on the widget survives.
                        builder.getLabelWidget().setText(text);
                    } else {
                        text = chartModel.z1().u3().B2().c2().f().d();
                        title.setText(text);
                    }
                }
            } else {
                // An axis title with auto text gets the workbook default from f().b(), but only
                // when its f0 field is non-null.
                if (ts.f0 != null) {
                    text = chartModel.z1().u3().B2().c2().f().b();
                    title.setText(text);
                }
            }
        } else {
            // A widget holding no text gets "". Otherwise the title's own text J0() replaces it,
            // and rich runs and the first token's format follow, as in applyDataLabel.
            if (title.getText() == null) {
                title.setText("");
            } else {
                title.setText(ts.J0());

                boolean parsed = false;
                if (ts.O0() != null) {
                    if (ts.O0().size() > 1) {
                        parsed = applyRichText(ts.O0(), ts.J0(), ts.Y0(), title.getRuns());
                    }

                    if ((parsed == true) || (ts.O0().size() == 1)) {
                        Token tag = (Token) ts.O0().get(0);
                        title.getGraphic().u0(MathUtil2.createFont("", tag.i(), settings));

                        if (tag.i().p().m()) {
                            Color2 m = Color2.empty();
                            title.getGraphic().A0(m);
                        } else if (tag.i().P().O()) {
                        } else {
                            Color2 textColor;
                            if (tag.i().P().o() == 0) {
                                textColor = Color2.l(tag.i().P().Q() | 0xFF000000);
                                title.getGraphic().A0(textColor);
                            } else {
                                textColor = tag.i().P();
                                title.getGraphic().A0(textColor);
                            }
                        }
                    }
                }
            }
        }

        title.d(EnumMapper.A(ts.b1()));

        title.l(EnumMapper.A(ts.c1()));
        title.h(ts.M0());
        title.setVerticalMode(ts.Y0());

        title.j(ts.N0());
        // N0() overrides the rotation and vertical mode set just above, giving 0 and 2.
        if (ts.N0()) {
            title.setRotation(0);
            title.setVerticalMode(2);
        }

        // When no runs were produced, the whole text is split with the title's own format, so the
        // widget always ends with runs for its text.
        if (title.getRuns().getCount() == 0) {
            ArrayList<Token> split = MathUtil2.J(title.getText(), ts.Y0(), ts.T(), false);
            MathUtil2.M(split, title.getRuns(), title.getGraphic().H0(), title.getGraphic().S0(), title.getGraphic().O1());
        }
    }

    /**
     * Fill first, then the line from y(). Each step is skipped by its helper when the source is
     * null.
     */
    private void applyAxisTitle(MarkerSpec aat, SheetContext2 title) {
        applyFillAndLine(aat, title.b());
        applyFormatting(aat.y(), title.a(), false);
    }

    /**
     * Copies a trendline label onto its target: the common chart format, alignment, then an N0()
     * override to rotation 0 and mode 2. Text is copied only when non-empty. The position comes
     * from the b() pair (with size) or the c() pair.
     */
    private void applyTrendlineStyle(ColumnLayout trendline, LayoutSink ti) {
        applyChartFormat(trendline, ti.e());

        ti.p(EnumMapper.A(trendline.b1()));
        ti.A(EnumMapper.A(trendline.c1()));

        ti.l(trendline.Z0());
        ti.j(trendline.M0());

        ti.u(trendline.Y0());
        ti.t(trendline.N0());
        if (trendline.N0()) {
            ti.l(0);
            ti.u(2);
        }

        if (StringUtil.isEmpty(trendline.J0()) == false) {
            ti.n(trendline.J0());
        }

        if (trendline.b()) {
            ti.e().T(true);
            ti.e().c(trendline.X());
            ti.e().d(trendline.Y());
            ti.e().l(trendline.W());
            ti.e().p(trendline.U());
        } else if (trendline.c()) {
            ti.e().T(false);
            ti.e().c(trendline.d());
            ti.e().d(trendline.e());
        }
    }

    /**
     * Fills the builder's color palette. Native layout takes up to 12 theme colors, from the
     * chart's palette or from the workbook's when the chart's is null, empty or has a null entry.
     * Non-native layout rotates the workbook's accent list.
     */
    private void applyColorPalette(Context2 graphProps) {
        if (nativeLayout) {
            StyleBundle colors = chartModel.p();
            if (isPaletteEmpty(colors)) {
                colors = graphProps.t1();
            }

            StyleSnapshot[] array = colors.g;
            int paletteCount = 6;

            Color2[] colorArray = new Color2[12];

            for (int i = 0; (i < 12) && (i < array.length); i++) {
                colorArray[i] = array[i].a();
            }

            // With a style (g()), each style id whose text after its sixth character parses to 1
            // through 6 puts theme entry id+3 into slot i+4. For example, id value 2 at position 0
            // fills slot 4 from entry 5. Ids that are too short or not numeric keep -1 and leave
            // their slot unchanged.
            if (chartModel.g()) {
                int offset = 4;

                // paletteCount is the number of style ids, or 6 when there are none. It is passed
                // to p2 with the style's e() and d() values.
                paletteCount = (chartModel.q().a().size() > 0) ? chartModel.q().a().size() : 6;

                for (int i = 0; (i < chartModel.q().a().size()); i++) {
                    String rid = (String) chartModel.q().a().get(i);
                    int index = -1;

                    try {
                        index = Integer.parseInt(rid.substring(6));
                    } catch (Exception e) {
                    }

                    if ((index > 0) && (index < 7)) {
                        index = index + offset;
                        colorArray[i + offset] = array[index - 1].a();
                    }
                }
            }

            builder.p2(colorArray, chartModel.q().e(), paletteCount, chartModel.q().d());

        } else {
            // The accent list is rotated so entries from 16 on come first, followed by entries 0
            // to 15. Twenty entries give the order 16 to 19, then 0 to 15.
            Color2[] graphAccent = graphProps.H2().p4().d();

            Color2[] colorArray = new Color2[graphAccent.length];
            int offset = 16;
            int j = 0;

            for (int i = offset; (i < graphAccent.length); i++, j++) {
                colorArray[j] = graphAccent[i];
            }

            for (int i = 0; (i < offset); i++, j++) {
                colorArray[j] = graphAccent[i];
            }

            builder.p2(colorArray, 0, 6, null);
        }
    }

    /**
     * Resolves a series' name text, or null when it has no title formula. Cached text is returned
     * when the formula's P() is false or when useCache holds. Otherwise the referenced cells are
     * formatted and joined with single spaces. If the references keep changing, the walk moves
     * back through earlier series' title formulas.
     */
    private String seriesName(NumberUtil4 series, boolean forTitle) {
        FormulaRef source = series.titleText;
        String text = null;
        if (source == null) {
            return null;
        }

        String cached = source.I();
        if (!series.titleText.P() && (cached != null)) {
            return cached;
        }

        boolean useCache = hasCustomName || forceText;
        if (useCache && (cached != null)) {
            return cached;
        }

        boolean[] updated = {false};
        ArrayList references = source.collect(false, useCache, updated, true);
        boolean changed = updated[0];

        // walk back through the earlier series while the reference keeps changing
        if (changed && (source.b0() != null)) {
            // The walk stops at the first earlier formula whose collect reports no change.
            // Formulas without an f field or b0() are skipped, and so are formulas that already
            // have cached W() values when useCache holds.
            for (int i = series.indexInCollection() - 1; i >= 0; i--) {
                FormulaRef previous = series.getChartCollection().get(i).titleText;
                if ((previous != null) && (!useCache || (previous.W() == null) || (previous.W().size() <= 0)) && (previous.f != null) && (previous.b0() != null)) {
                    boolean[] previousUpdated = {changed};
                    references = previous.collect(false, useCache, previousUpdated, true);
                    changed = previousUpdated[0];
                    if (!changed) {
                        break;
                    }
                }
            }
        }

        if (!changed && ((references == null) || (references.size() != 0))) {
            if ((references != null) && (references.size() != 0)) {
                text = "";
                // An empty cell adds at most one space, and a space follows each value except the
                // last. Cells "North", "" and "2020" give "North 2020".
                for (int i = 0; i < references.size(); i++) {
                    String value = formatCellValue((CellReference2) references.get(i), context);
                    if (StringUtil.areEqual(value, "")) {
                        if ((text.length() > 0) && (text.charAt(text.length() - 1) != ' ')) {
                            text = text + " ";
                        }
                    } else {
                        text = text + value;
                    }

                    if ((i != references.size() - 1) && (text.length() > 0) && (text.charAt(text.length() - 1) != ' ')) {
                        text = text + " ";
                    }
                }

                // A native chart title never gets empty text: it gets " " instead. Other callers
                // get E() when the joined text is empty and M() is non-empty.
                if (nativeLayout && forTitle) {
                    return StringUtil.areEqual(text, "") ? " " : text;
                }

                if (StringUtil.areEqual(text, "") && (source.E() != null) && !StringUtil.isEmpty(source.M())) {
                    return source.E();
                }
            }
            return text;
        }

        // A still-changing reference, or an empty reference list, falls back to the formula's E()
        // text.
        return series.titleText.E();
    }

    /**
     * Copies each series overlay from q0() onto a view in axis.v(). The view is looked up by the
     * overlay's mapped type, and the data label is filled with index 0. Type 4 copies s0() into
     * c() and type 3 copies t0() into d(). Other types copy neither.
     */
    private void applyDataPoints(Axis axis, NumberUtil4 series) {
        for (SeriesOverlay overlay : (Iterable<SeriesOverlay>) series.q0()) {
            int type = EnumMapper.D(overlay.u0());
            int index = axis.v().d(type);
            OverlayView view = axis.v().c(index);

            view.t(overlay.v0());
            if (!overlay.v0()) {
                view.n(overlay.r0());
            }

            applyFormatting(overlay, view.a(), false);

            if (type == 4) {
                view.c(overlay.s0());
            } else if (type == 3) {
                view.d(overlay.t0());
            }

            view.Z(overlay.p0());
            view.o(overlay.l0());

            applyDataLabel(overlay.m0(), view.b(), series.getChartTypeId(), 0);

            if (overlay.i0()) {
                view.t0(overlay.q0());
            }

            view.h(overlay.n0());
            view.j(overlay.o0());
            view.l(overlay.j0());
        }
    }

    /**
     * Fill comes from e() only when c() is set, and line comes from f() only when a() is set. The
     * two checks are independent.
     */
    private void applyEffects(EffectFormat effect, ChartSeries2Target target) {
        if (effect.c() != null) {
            applyFillAndLine(effect.e(), target.b());
        }

        if (effect.a() != null) {
            applyFormatting(effect.f(), target.F0(), false);
        }
    }

    /**
     * Formats a referenced cell value as display text with the workbook's formatter. An empty
     * value or empty text returns getText() unchanged. The format string falls back to the
     * built-in format at formatIndex, and an empty string becomes null before formatting.
     */
    static String formatCellValue(CellReference2 g, Context2 context) {
        String text = null;

        if (g.valueType != 1) {
            if ((g.value == null) || ("".equals(g.getText()))) {
                return g.getText();
            }

            String format = g.formatString;
            if (((format == null) || ("".equals(format))) && (g.formatIndex != 0)) {
                format = context.B2().H0().t(g.formatIndex);
            }

            if ((format != null) && ("".equals(format))) {
                format = null;
            }

            // Values of any kind other than 1 are formatted as they are.
            text = context.B2().H0().i(format, g.value, false).w();
        } else {
            if ((g.value == null) || ("".equals(g.getText()))) {
                return g.getText();
            }

            double value = 0.0D;
            try {
                // Kind 1 values must be Double. A failed cast returns getText(). A successful one
                // is converted through CellReferences.m with the workbook's J1() setting before
                // formatting.
                value = (Double) g.value;
            } catch (Exception e) {
                return g.getText();
            }

            String fmt = g.formatString;
            if (((fmt == null) || ("".equals(fmt))) && (g.formatIndex != 0)) {
                fmt = context.B2().H0().t(g.formatIndex);
            }

            Object eq = CellReferences.m(value, context.B2().J1());
            if ((fmt != null) && ("".equals(fmt))) {
                fmt = null;
            }

            text = context.B2().H0().i(fmt, eq, false).w();
        }

        return text;
    }

    /**
     * Reorders a value list so it lines up with the category nodes, which sortCategoryNodes
     * reorders the same way later. It does nothing when there are no nodes, no values, or the axis
     * is not a category axis. xy makes a secondary series use the row coordinates.
     */
    private void sortCategories(boolean yAxis, ArrayList categories, boolean xy) {
        LegendSpecN l;
        if (yAxis)
            l = chartModel.k1();
        else
            l = chartModel.L0();

        CoordSource cat;
        if (yAxis && (xy == false))
            cat = builder.getTreeHost().getColCoords();
        else
            cat = builder.getTreeHost().getRowCoords();

        if (cat.getCount() == 0) {
            return;
        }

        if (categories.size() == 0) {
            return;
        }

        if (isCategoryAxis(l, cat) == false) {
            return;
        }

        // For flat native categories, the first min(nodes, values) entries are sorted by
        // CategorySortKey, built from each node's position and the type code ValueFormatter.j0
        // reports. The values are rearranged the same way, and the first endIndex entries are
        // replaced.
        boolean numeric = isFlat(cat);
        if (nativeLayout && (numeric == true)) {
            ArrayList<CategorySortKey> keyList = new ArrayList<CategorySortKey>();

            int endIndex = cat.getCount();
            if (cat.getCount() > categories.size()) {
                endIndex = categories.size();
            }

            for (int i = 0; i < endIndex; i++) {
                TreeNode2 pn = cat.c(i);

                int dataType[] = new int[1];
                ValueFormatter.j0(pn.a(), builder.r0(), dataType);

                CategorySortKey key = new CategorySortKey(i, dataType[0]);

                ListUtil.add(keyList, key);
            }

            Collections.sort(keyList);

            ArrayList<CellReference2> sorted = new ArrayList<CellReference2>();
            for (int i = 0; i < keyList.size(); i++) {
                CategorySortKey key = keyList.get(i);
                CellReference2 g = (CellReference2) categories.get(key.getIndex());
                ListUtil.add(sorted, g);
            }

            ListUtil.removeRange(categories, 0, endIndex);
            categories.addAll(0, sorted);
        } else {
            // Otherwise, after the first node marked k(), every later unmarked node's value moves
            // forward to that position. With flags false, true, true, false, false, values v0 to
            // v4 become v0, v3, v4, v1, v2.
            for (int i = 0; i < cat.getCount(); i++) {
                TreeNode2 pn = cat.c(i);

                if (pn.k() == false) {
                    continue;
                }

                for (int j = (i + 1); j < cat.getCount(); j++) {
                    TreeNode2 other = cat.c(j);

                    if (other.k() == false) {
                        if (categories.size() > j) {
                            CellReference2 category = (CellReference2) categories.get(j);
                            categories.remove(j);
                            categories.add(i, category);
                            i++;
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * True for type ids 6 to 11, 24 to 26, 31 to 33 and 53 to 55. buildSeries merges secondary
     * labels only when the first primary and first secondary series give the same result here.
     */
    private boolean isSupportedSeriesType(int iSeriesType) {
        boolean bValidSeries = false;

        switch (iSeriesType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                bValidSeries = true;
                break;

            case 24:
            case 25:
            case 26:
                bValidSeries = true;
                break;

            case 31:
            case 32:
            case 33:
                bValidSeries = true;
                break;

            case 53:
            case 54:
            case 55:
                bValidSeries = true;
                break;

            default:
                break;
        }

        return bValidSeries;
    }

    /**
     * Copies error bar settings onto their view: mapped value type, amount and direction. For
     * value type 0, plus values are used when the direction is 0 or 1 and minus values when it is
     * 0 or 3. A formula whose f0() holds switches the view's type to 1 instead of supplying
     * values.
     */
    private void applyGlyphLabels(ErrorBars gl, ChartSource2 glyphLabels) {
        glyphLabels.d(EnumMapper.w(gl.getValueType()));
        glyphLabels.o(gl.getAmount());
        glyphLabels.c(EnumMapper.v(gl.getDirection()));

        if (gl.getValueType() == 0) {
            ArrayList values;

            if (((gl.getDirection() == 0) || (gl.getDirection() == 1)) && (gl.getPlusValues() != null)) {
                FormulaRef src = gl.getPlusValues();
                if (src.f0()) {
                    glyphLabels.d(1);
                } else {
                    values = buildLabelValues(gl.getSeries(), src);
                    if (values != null) {
                        glyphLabels.e(values);
                    }
                }
            }

            if (((gl.getDirection() == 0) || (gl.getDirection() == 3)) && (gl.getMinusValues() != null)) {
                FormulaRef src = gl.getMinusValues();
                if (src.f0()) {
                    glyphLabels.d(1);
                } else {
                    values = buildLabelValues(gl.getSeries(), src);
                    if (values != null) {
                        glyphLabels.a(values);
                    }
                }
            }
        }

        glyphLabels.h(gl.h0());
        glyphLabels.j(gl.p0());

        applyFormatting(gl, glyphLabels.b(), false);
    }

    /**
     * True only when the axis j() is 1 and some tree child lies on the opposite side to the axis's
     * u0() and passes LayoutUtils.q on its H(). applyAxisProps then scales the axis bounds by 0.01
     * in native layout.
     */
    private boolean hasSeriesFlag(LegendSpecN l) {
        boolean row = false;
        if (l.j() == 1) {
            for (int i = 0; i < builder.getTreeHost().getCount(); i++) {
                Axis vc1 = builder.getTreeHost().getChild(i);
                if ((vc1.q() == false) && (l.u0() == true)) {
                    if (LayoutUtils.q(vc1.H())) {
                        row = true;
                        break;
                    }
                } else if ((vc1.q() == true) && (l.u0() == false)) {
                    if (LayoutUtils.q(vc1.H())) {
                        row = true;
                        break;
                    }
                }
            }
        }

        return row;
    }

    /**
     * Decides whether an axis shows categories. It is always false in non-native layout or when
     * E() is 1. E() 0 needs text categories. Any other E() also accepts an axis with no nodes.
     */
    private boolean isCategoryAxis(LegendSpecN l, CoordSource cat) {
        boolean isCat = false;

        if (nativeLayout == false) {
            return isCat;
        }

        if ((l.E() == 1)) {
            return false;
        }

        boolean bHasCat = hasTextCategories(cat, l.E());
        if (l.E() == 0) {
            if (bHasCat) {
                isCat = true;
            }
        } else {
            if ((bHasCat) || (cat.getCount() <= 0)) {
                isCat = true;
            }
        }

        return isCat;
    }

    /**
     * Builds the values for one side of the error bars. A single cell is repeated once per point,
     * so one cell holding 5 with four points gives 5, 5, 5, 5. Several cells give one value each,
     * in order.
     */
    private ArrayList buildLabelValues(NumberUtil4 series, FormulaRef src) {
        ArrayList list = null;
        boolean[] updated = new boolean[1];
        updated[0] = false;

        ArrayList<CellReference2> cells = src.collect(true, hasCustomName || forceText, updated, false);
        list = new ArrayList();

        if (cells.size() == 1) {
            int count = series.getOrCreatePointList().l();
            Object value = cells.get(0).a;
            for (int i = 0; i < count; i++) {
                ListUtil.add(list, value);
            }
        } else {
            for (int i = 0; i < cells.size(); i++) {
                ListUtil.add(list, cells.get(i).a);
            }
        }

        return list;
    }

    /**
     * Decides whether secondary-axis labels can share the primary axis. It is false when the axis
     * m0() holds or hasSeriesOfType is false. Otherwise it is true unless the first flag holds
     * while the second does not, and false for a series passing ChartTypes.e.
     */
    private boolean canSplitLabels(LegendSpecN legendSpec, boolean yAxisCategories, boolean yAxisSeries, NumberUtil4 series) {
        boolean split = false;

        if (legendSpec.m0() == true) {
            return split;
        }

        if (!hasSeriesOfType()) {
            return split;
        }

        if ((yAxisCategories == false) || (yAxisCategories == true) && (yAxisSeries == true)) {
            split = true;
            if (ChartTypes.e(series.getChartTypeId())) {
                split = false;
            }
        }

        return split;
    }

    /**
     * Compares red, green and blue only, so two colors differing only in alpha count as equal.
     */
    private boolean colorsEqual(Color2 x, Color2 y) {
        if (x.getRed() != y.getRed()) {
            return false;
        }

        if (x.getGreen() != y.getGreen()) {
            return false;
        }

        if (x.getBlue() != y.getBlue()) {
            return false;
        }

        return true;
    }

    /**
     * True when underline or strike (d0 or e0) comes with a non-zero T(), when N() is non-zero, or
     * when b0() holds. These are the settings applyBorderAndFill and applyBorderRules copy.
     */
    private boolean needsFormatOverride(TextRun formatText) {
        if ((formatText.d0() || formatText.e0()) && (formatText.T() != 0)) {
            return true;
        }

        if (formatText.N() != 0) {
            return true;
        }

        if (formatText.b0()) {
            return true;
        }

        return false;
    }

    /**
     * Two fonts match when their k() names agree under StringUtil.areEqual and the five values l,
     * f, j, n and p are equal.
     */
    private boolean sameTextFormat(DrawingFont x, DrawingFont y) {
        if (StringUtil.areEqual(x.k(), y.k()) == false) {
            return false;
        }

        if (x.l() != y.l()) {
            return false;
        }

        if (x.f() != y.f()) {
            return false;
        }

        if (x.j() != y.j()) {
            return false;
        }
        if (x.n() != y.n()) {
            return false;
        }
        if (x.p() != y.p()) {
            return false;
        }

        return true;
    }

    /**
     * Copies a fill onto a target, and does nothing for null. j(true) is set unless the fill
     * belongs to a ChartBorder2. Fill kind 2 copies two colors with alpha 0xFF*r()/100, so r() 40
     * gives 102. Gradient stops follow when f() holds.
     */
    private void applyFillAndLine(ActorHandle shape, ScheduleState target) {
        if (shape == null) {
            return;
        }

        if (!(shape.owner instanceof ChartBorder2)) {
            target.j(true);
        }

        target.c(EnumMapper.x(shape.o()));

        if (shape.o() == 2) {
            if (shape.l().O() == false) {
                Color2 color = shape.l();
                color = new Color2(0xFF * shape.r() / 100, color);
                target.A0(color);

                // Each extra color reference is forwarded only when present and L() holds.
                // Otherwise only the resolved color is used.
                if ((shape.i() != null) && (shape.i().L() == true)) {
                    target.f0(shape.i());
                }
            }
            if (shape.n().O() == false) {
                Color2 color = shape.n();
                color = new Color2(0xFF * shape.r() / 100, color);
                target.o0(color);

                if ((shape.j() != null) && (shape.j().L() == true)) {
                    target.D1(shape.j());
                }
            }
        }

        if (shape.f()) {
            applyGradientStops(shape.m(), target);
        }

        target.h(shape.p());
    }

    /**
     * True when the nodes carry text categories. The first node not marked k() decides whether to
     * inspect at all, unless iRule is 2. Every node not marked k() or p() and with n() other than
     * 2 must then hold a non-empty value of type code 3, 9, 14 or 16, or an empty value with j()
     * set.
     */
    private boolean hasTextCategories(CoordSource node, int iRule) {
        if (node.getCount() > 0) {
            TreeNode2 child = node.c(0);

            //Find out first label
            for (int i = 0; i < node.getCount(); i++) {
                TreeNode2 c = node.c(i);
                if (c.k() == false) {
                    child = c;
                    break;
                }
            }

            boolean inspectNodes = false;
            if (needsTextSource(child) || (iRule == 2)) {
                inspectNodes = true;
            }

            if (!inspectNodes) {
                return false;
            }

            boolean noneChecked = true;
            for (int i = 0; i < node.getCount(); i++) {
                SeriesEntry2 t = (SeriesEntry2) node.c(i);

                if (t.k() || t.p() || (t.n() == 2))
                    continue;

                if ((t.a() == null || t.a().equals("")) == false) {
                    int code = TypeCodes.a(t.a().getClass());

                    boolean knownType = (code == 3) || (code == 9) || (code == 14) || (code == 16);
                    // With rule 0, a value that is not marked j() must also be accepted by
                    // TextRenderer.d with the node's h() format. One failure returns false.
                    if (!knownType
                            || ((iRule == 0) && (t.j() == false) && !TextRenderer.d(context.B2().H0(), t.h(), t.a()))) {
                        return false;
                    }
                } else if (t.j() == false) {
                    return false;
                }

                noneChecked = false;
            }

            // True only when at least one node was checked, so a list made up entirely of skipped
            // nodes counts as having no text categories.
            return !noneChecked;
        }
        return false;
    }

    /**
     * Copies a picture fill: c() from the gradient's m(), then either the s() set of four numbers
     * and two mapped enums when v() holds, or the r() set when it does not. A null picture source
     * stops after c().
     */
    private void applyPictureFill(GradientSpec tex, FillSource pf, FillTarget fill) {
        fill.c(tex.m());

        if (pf == null) {
            return;
        }

        fill.h(pf.v());
        if (pf.v()) {
            fill.o(pf.s().e());
            fill.Z(pf.s().f());
            fill.t0(pf.s().g());
            fill.d2(pf.s().h());

            fill.d(EnumMapper.f(pf.s().c()));
            fill.l(EnumMapper.g(pf.s().d()));
        } else {
            fill.p(EnumMapper.h(pf.r().w()));
            fill.q2(pf.r().s());
            fill.I0(pf.r().t());
            fill.W0(pf.r().v());

            fill.k1(pf.r().r());
            fill.z1(pf.r().u());
        }
    }

    /**
     * A null value or the empty string counts as blank. Any other object, including whitespace
     * text, does not.
     */
    private boolean isBlankValue(CellReference2 g) {
        Object value = g.value;
        if (value == null) {
            return true;
        }

        if ((value instanceof String) && "".equals((String) value)) {
            return true;
        }

        return false;
    }

    /**
     * Reads a reference as a number into value[0], which starts at 0, and returns whether it holds
     * a usable value. Kind 0 converts with failures treated as 0. Kinds 2, 5 and 6 give 0 as a
     * valid value. Kind 3 gives 0 as missing. Kinds 1 and 4 convert only non-empty text, and a
     * failure there is not caught.
     */
    static boolean readNumericValue(CellReference2 g, double value[]) {
        boolean hasValie = true;

        value[0] = 0;
        switch (g.valueType) {
            case 0:
                try {
                    value[0] = AngleMath.toDouble(g.value);
                } catch (Exception e) {
                    value[0] = 0;
                }
                break;
            case 2:
                value[0] = 0;
                break;
            case 3:
                value[0] = 0;
                hasValie = false;
                break;
            case 1:
            case 4:
                if ("".equals(g.getText()) == false) {
                    value[0] = AngleMath.toDouble(g.value);
                } else {
                    value[0] = 0;
                    hasValie = false;
                }
                break;
            case 6:
            case 5:
                value[0] = 0;
                break;
        }

        return hasValie;
    }

    /**
     * Null, a null entry array, an empty array, or any single null entry all count as empty, and
     * applyColorPalette then uses the workbook palette.
     */
    private boolean isPaletteEmpty(StyleBundle palette) {
        if ((palette == null) || (palette.g == null) || (palette.g.length == 0)) {
            return true;
        } else {
            for (int i = 0; i < palette.g.length; i++) {
                if (palette.g[i] == null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the node has one of four flags (k, j, n() 2 or 4) and TextRenderer.d accepts its
     * value with its h() format.
     */
    private boolean needsTextSource(TreeNode2 pn) {
        return (pn.k() || pn.j() || (pn.n() == 2) || (pn.n() == 4))
                && TextRenderer.d(context.B2().H0(), pn.h(), pn.a());
    }

    /**
     * Values above 1 are returned unchanged. For smaller values whose digit count from
     * countDecimalDigits exceeds 15, the value is scaled by 10 to the power of (count minus 16),
     * rounded by PowerMath.round with 15, then scaled back. A count of 18 multiplies by 100,
     * rounds, and divides by 100.
     */
    private double roundToPrecision(double dValue) {
        double dResult = dValue;
        int precisionLimit = 15;
        if (dValue > 1) {
            return dResult;
        }

        int precision = countDecimalDigits(dValue);
        if (precision > precisionLimit) {
            double oValue = PowerMath.round(dValue * Math.pow(10, precision - precisionLimit - 1), precisionLimit);
            dResult = oValue * Math.pow(10, (precisionLimit + 1 - precision));
        }

        return dResult;
    }

    /**
     * applyRichText uses this so that a run holding any of these seven placeholders stops the
     * label being treated as one uniform format.
     */
    private boolean containsPlaceholder(String label) {
        if (label.indexOf("[SERIES NAME]") >= 0) {
            return true;
        } else if (label.indexOf("[CATEGORY NAME]") >= 0) {
            return true;
        } else if (label.indexOf("[VALUE]") >= 0) {
            return true;
        } else if (label.indexOf("[XVALUE]") >= 0) {
            return true;
        } else if (label.indexOf("[YVALUE]") >= 0) {
            return true;
        } else if (label.indexOf("[CELLRANGE]") >= 0) {
            return true;
        } else if (label.indexOf("[PERCENTAGE]") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the list is non-empty and every series passes ChartTypes.n. An empty list
     * gives false.
     */
    private boolean onlyCategoryType(ArrayList series) {
        boolean categoryfound = false;
        boolean notcategory = false;

        for (Iterator i = series.iterator(); i.hasNext(); ) {
            NumberUtil4 s = (NumberUtil4) i.next();
            if (ChartTypes.n(s.getChartTypeId())) {
                categoryfound = true;
            } else {
                notcategory = true;
            }
        }

        if ((categoryfound == true) && (notcategory == false)) {
            return true;
        }

        return false;
    }

    /**
     * Copies axis tick-label settings. Font and color are set only when d() holds. The number
     * format is set only when r() is false. Alignment and flags follow, then the theme-filled text
     * format and the l() override.
     */
    private void applyAxisLabel(LegendSpecN legendSpec, AxisSpec text, ChartModelFb ttp) {
        if (text.d()) {
            ttp.u0(MathUtil2.createFont("", text.p(), settings));

            if (text.p().p().m()) {
                Color2 m = Color2.empty();
                ttp.A0(m);
            } else if (text.p().P().O()) {
            } else {
                ttp.A0(toGrayColor(text.p().P()));
            }

            ttp.p(text.p().J());
        }

        ttp.h(text.r());
        if (text.r() == false) {
            int oribda = text.q();
            String def = text.i;

            // Built-in index 0 with the k flag means the custom string i is used, and "m/d/yyyy"
            // in any letter case becomes built-in format 14. Any other index, or 0 without k, uses
            // the built-in format at that index.
            if ((oribda == 0) && text.k) {
                if (StringUtil.isEmpty(def) == false) {
                    ttp.n(def);

                    int fdi = dateFormatIndex(ttp.w0());
                    if (fdi != 0) {
                        String s = context.B2().H0().t(fdi);
                        ttp.n(s);
                    }
                }
            } else {
                String s = context.B2().H0().t(oribda);
                ttp.n(s);
            }
        }

        ttp.c(text.s());

        if (text.w() == false) {
            ttp.d(text.u());
        }

        ttp.j(text.k());
        ttp.l(text.t());

        DateEvaluator fcb = new DateEvaluator(chartModel.L1(), chartModel);
        fcb.f(text.p(), new CopyContext());
        applyThemeFonts(fcb);
        ttp.I(fcb);

        ttp.t(text.l());
        // When l() holds, the d() value and l() value set above are overridden with 0 and 2.
        if (text.l() == true) {
            ttp.d(0);
            ttp.l(2);
        }
    }

    /**
     * Applies a fill's gradient, picture or pattern part by fill kind o(). Kind 5 copies two
     * colors unless the pattern id t().o() is 0 or 50, which fall back to kind 0. Kind 4 stores
     * the picture bytes. Kind 3 copies picture stops. Other kinds change nothing.
     */
    private void applyGradientStops(GradientSpec gf, ScheduleState im) {
        PathSink wd = im.s0();

        switch (gf.o()) {
            case 5:
                im.c(5);
                if ((gf.t().o() != 0) && (gf.t().o() != 50)) {
                    Color2 preset1 = withTransparency(gf.t().n(), gf.t().i());
                    Color2 preset2 = withTransparency(gf.t().l(), gf.t().j());

                    wd.h1(preset1, preset2, EnumMapper.n(gf.t().s()));

                    if ((gf.t().f != null) && (gf.t().f.L() == true)) {
                        wd.D1(gf.t().f);
                    }

                    if ((gf.t().h() != null) && (gf.t().h().L() == true)) {
                        wd.f0(gf.t().h());
                    }

                    return;
                }
                im.c(0);
                break;
            case 4:
                if (gf.w().q() != null) {
                    // Kind 4 is set before the copy. If applyPictureFill or b0 throws, the
                    // exception is dropped and the kind is reset to 0. A picture without bytes
                    // also ends as kind 0.
                    try {
                        im.c(4);
                        byte[] imgBytes = gf.w().q();
                        applyPictureFill(gf, gf.w(), wd.m());
                        wd.m().b0(imgBytes);
                        return;
                    } catch (Exception e) {
                    }
                }
                im.c(0);
                break;
            case 3:
                im.c(3);
                applyPictureData(gf.q(), wd.k());
                break;
            default:
                return;
        }
    }

    /**
     * Builds each anchored embedded chart (D1() 5) with its own CanvasSnapshot sharing settings.
     * The parent's g0 and h0 flags are copied in first. The child builder loses its w() value, is
     * placed at the anchor's q1()/U1() position, and is added to the parent builder's h0().
     */
    private void buildChildCharts(boolean isThumbnail) {
        for (SheetContext anchor : (Iterable<SheetContext>) chartModel.n1()) {
            if (anchor.D1() == 5) {
                ChartModel seriesModel = ((ChartProvider) anchor).x3();
                seriesModel.g0 = chartModel.g0;
                seriesModel.h0 = chartModel.h0;

                CanvasSnapshot worker = new CanvasSnapshot(settings);
                FormatInfo builder = worker.buildChart(seriesModel, isThumbnail);
                builder.w(null);
                builder.c(anchor.q1());
                builder.d(anchor.U1());

                this.builder.h0().B1(builder);
            }

        }
    }

    /**
     * True when every level from start onward is blank at every position from currentIndex to its
     * end.
     */
    private boolean allBlankFrom(ArrayList series[], int start, int currentIndex) {
        for (int i = start; (i >= start) && (i < series.length); i++) {
            ArrayList specificSeries = series[i];
            for (int j = currentIndex; j < specificSeries.size(); j++) {
                CellReference2 eq = (CellReference2) specificSeries.get(j);
                if (isBlankValue(eq) == false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fills category nodes in cat from a category formula. One level creates one node per
     * reference. Several levels either build a node tree (when l.b0() holds) or join each
     * category's texts into one multi-line node. The return value holds the created nodes per
     * level only in the tree case, and is null otherwise.
     */
    private ArrayList[] buildCategories(boolean yAxisCategory, FormulaRef src, ArrayList referenceList, CoordSource cat) {
        boolean preservePoints = false;

        ArrayList[] funcData = null;

        LegendSpecN l;
        if (yAxisCategory) {
            l = chartModel.k1();
        } else {
            l = chartModel.L0();
        }

        preservePoints = l.b0();

        boolean bHasPlotSpec = false;

        // Any series on the same axis side whose H() formula reports e0() turns on the second
        // argument of n. That argument and the xy size out-value shape the returned list.
        for (int i = 0; i < chartModel.getSeries().getCount(); i++) {
            NumberUtil4 series = chartModel.getSeries().get(i);
            FormulaRef cats = chartModel.getSeries().get(i).H0();
            if ((series.isOnSecondaryAxis() == yAxisCategory) && (cats != null) && (cats.e0())) {
                bHasPlotSpec = true;
                break;
            }
        }

        int[] pnDim = {1};
        boolean[] updated = new boolean[1];
        ArrayList list = src.n(referenceList, bHasPlotSpec, (hasCustomName || forceText), builder.l1(), pnDim, updated);
        int dim = pnDim[0];

        // The raw list is stored back on the formula through L before any filtering.
        src.L(list);

        if (list == null || list.size() == 0) {
            return funcData;
        }

        if (dim == 1) {
            // When some visible non-blank reference of kind 5 has text, every value is formatted
            // to text with its own format string before becoming a node label.
            boolean isCategory = hasCustomLabels(list);

            for (int i = 0; i < list.size(); i++) {
                CellReference2 g = (CellReference2) list.get(i);

                if ((chartModel.g1() == true) && (g.f() == false)) {
                    continue;
                }

                Object value = g.a;
                if ((isCategory) && (value != null)) {
                    String format = g.c;
                    if ((format != null) && ("".equals(format))) {
                        format = null;
                    }

                    value = context.B2().H0().i(format, g.a, false).w();
                }

                TreeNode2 label = cat.p1(value);
                label.i(g.e);
                label.d(g.c);
                label.b(EnumMapper.j(g.g));
                // Kind 1 copies the f flag. Kind 5 with f set and empty text becomes a blank node
                // carrying f.
                if (g.g == 1) {
                    label.f(g.f);
                } else if (g.g == 5) {
                    if ((g.f == true) && StringUtil.isEmpty(g.g())) {
                        label.i(true);
                        label.f(g.f);
                    }
                }

                // A non-zero built-in format index replaces the format string d() set just above.
                if (g.b != 0) {
                    label.d(context.B2().H0().t(g.b));
                }
            }

            // An empty result still gets one blank "" node, so the axis always has at least one
            // category.
            if (cat.getCount() == 0) {
                TreeNode2 category = cat.p1("");
                category.i(true);
            }
            return funcData;
        } else {
            if (preservePoints) {
                // keep only the last level once a hidden entry has been passed
                boolean skipped = false;
                // With four levels where level 2's first entry is hidden, the backward scan passes
                // 3, marks the skip at 2, and keeps only level 1.
                for (int i = list.size() - 1; i >= 0; i--) {
                    ArrayList entries = (ArrayList) list.get(i);
                    CellReference2 g = (CellReference2) entries.get(0);

                    if ((chartModel.g1() == true) && (g.f() == false)) {
                        if (i != (list.size() - 1)) {
                            skipped = true;
                        }
                    } else if (skipped) {
                        list.clear();
                        ListUtil.add(list, entries);
                        break;
                    }
                }

                int seriesLength = list.size();

                funcData = new ArrayList[seriesLength];
                if (list.size() == 0) {
                    return funcData;
                }
                ArrayList[] nodeLevels = new ArrayList[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    nodeLevels[i] = (ArrayList) list.get(i);
                    funcData[i] = new ArrayList();
                }
                nodeLevels[nodeLevels.length - 1] = (ArrayList) list.get(nodeLevels.length - 1);
                int count = nodeLevels[0].size();

                // temp remembers a top-level node created for a deeper level that had no parent
                // yet. When the next node at that level finds a parent, the parked node is moved
                // in as that parent's first child and removed from the top.
                int temp = -1;
                for (int i = 0; i < count; i++) {
                    boolean hasValue = false;
                    for (int j = 0; j < seriesLength; j++) {
                        CellReference2 g = (CellReference2) nodeLevels[j].get(i);

                        if ((chartModel.g1() == true) && (g.f() == false)) {
                            continue;
                        } else if ((i != 0) && (hasValue == false) && (j != (seriesLength - 1)) && isBlankValue(g)) {
                            boolean blankFlag = false;
                            boolean blankFlag2 = false;

                            blankFlag = allBlankFrom(nodeLevels, j, i + 1);
                            if (i == count - 1) {
                                blankFlag2 = allBlankFrom(nodeLevels, j, count - 1);
                            } else {
                                blankFlag2 = true;
                            }

                            if (blankFlag == false || blankFlag2 == false) {
                                continue;
                            }
                        }

                        TreeNode2 label;

                        if (j == 0) {
                            label = cat.p1(g.a);
                        } else {
                            ArrayList parentList = funcData[j - 1];
                            if (parentList.size() > 0) {
                                TreeNode2 parent = (TreeNode2) parentList.get(parentList.size() - 1);

                                if (temp != -1) {
                                    if (parent != cat.c(temp)) {
                                        parent.l().F1(0, cat.c(temp));
                                        cat.d(temp);
                                    }
                                    temp = -1;
                                }
                                label = parent.l().p1(g.a);
                            } else {
                                label = cat.p1(g.a);
                                temp = cat.getCount() - 1;
                            }
                        }
                        // The g field marks nodes whose reference is visible and not an error.
                        // Only those, or nodes with such descendants, survive the pruning below.
                        label.g = ((g.f() == true) && (g.isError == false));

                        label.i(g.e);
                        label.d(g.c);
                        label.b(EnumMapper.j(g.g));
                        if (g.g == 1) {
                            label.f(g.f);
                        }

                        if (g.b != 0) {
                            label.d(context.B2().H0().t(g.b));
                        }

                        ListUtil.add(funcData[j], label);
                        hasValue = true;
                    }
                }

                // Top nodes are checked from last to first so removal does not shift unvisited
                // nodes. A node with no g flag and no kept child is removed. The per-level lists
                // are then pruned the same way.
                for (int i = cat.getCount() - 1; i >= 0; i--) {
                    TreeNode2 label = cat.c(i);
                    boolean preserve = pruneEmptyChildren(label);
                    if ((label.g == false) && (preserve == false)) {
                        cat.d(i);
                    }
                }

                for (int i = 0; i < seriesLength; i++) {
                    ArrayList levels = funcData[i];
                    for (int j = levels.size() - 1; j >= 0; j--) {
                        TreeNode2 level = (TreeNode2) levels.get(j);
                        boolean preserve = pruneEmptyChildren(level);
                        if ((level.g == false) && (preserve == false)) {
                            levels.remove(j);
                        }
                    }
                }

            } else {
                int seriesLength = list.size();

                ArrayList[] emptyLevels = new ArrayList[seriesLength];
                ArrayList[] nodeLevels = new ArrayList[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    nodeLevels[i] = (ArrayList) list.get(i);
                    emptyLevels[i] = new ArrayList();
                }

                nodeLevels[nodeLevels.length - 1] = (ArrayList) list.get(nodeLevels.length - 1);
                int count = (int) nodeLevels[0].size();

                // join the levels of each category into one multi-line label
                for (int i = 0; i < count; i++) {
                    String existingLabel = null;

                    // Levels are joined from the last to the first with line breaks, skipping
                    // empty texts. Level 0 "Q1" and level 1 "Jan" give "Jan\nQ1". Null references
                    // are skipped.
                    for (int j = (seriesLength - 1); j >= 0; j--) {
                        CellReference2 g = (CellReference2) nodeLevels[j].get(i);

                        if (g == null) {
                            continue;
                        }

                        if (StringUtil.isEmpty(existingLabel)) {
                            existingLabel = g.g();
                        } else {
                            if (StringUtil.isEmpty(g.g()) == false) {
                                existingLabel = existingLabel + "\n" + g.g();
                            }
                        }
                    }

                    cat.p1(existingLabel);
                }
            }
        }
        return funcData;
    }

    /**
     * Returns 1 plus the number of characters after the locale's decimal separator in
     * NumberText.k's text for the value. Exponent notation is first rewritten in plain form. The
     * text "1.25E-3" becomes "0.00125", which gives 6.
     */
    private int countDecimalDigits(double dValue) {
        int nResult = 1;
        char cSeparator = java.text.DecimalFormatSymbols.getInstance().getDecimalSeparator();
        String strTemp = NumberText.k(dValue);
        int nPos = strTemp.indexOf("E");
        int nNegPos = strTemp.indexOf("e");
        if ((nPos > 0) || (nNegPos > 0)) //Scientific notation
        {
            String[] oNumberParts = StringUtil.split(strTemp, (nPos > 0) ? 'E' : 'e');
            if (oNumberParts[0].charAt(0) == '-') {
                oNumberParts[0] = oNumberParts[0].substring(1);
            }

            nPos = oNumberParts[0].indexOf(cSeparator);
            int nTimes = Integer.parseInt(oNumberParts[1]);
            nTimes = Math.abs(nTimes);
            if (nPos > 0) {
                strTemp = oNumberParts[0].substring(0, 0 + nPos) + oNumberParts[0].substring(nPos + 1);
                if (oNumberParts[1].charAt(0) == '-') {
                    // A negative exponent larger than the integer digits adds leading zeros and
                    // puts the separator after the first. A smaller one moves the separator left
                    // inside the digits.
                    nTimes = nTimes - (nPos - 1);
                    if (nTimes > 0) {
                        //Increase nTime zeros
                        for (int i = 0; i < nTimes; i++) {
                            strTemp = "0" + strTemp;
                        }
                        strTemp = Character.toString(strTemp.charAt(0)) + cSeparator + strTemp.substring(1);
                    } else if (nTimes < 0) {
                        strTemp = strTemp.substring(0, 0 + nPos + nTimes) + cSeparator + strTemp.substring(nPos + nTimes);
                    }
                } else {
                    for (int i = 0; i < nTimes; i++) {
                        strTemp += "0";
                    }
                }
            } else {
                strTemp = oNumberParts[0];
                if (oNumberParts[1].charAt(0) == '-') {
                    nTimes = nTimes - (strTemp.length() - 1);
                    if (nTimes > 0) {
                        for (int i = 0; i < nTimes; i++) {
                            strTemp = "0" + strTemp;
                        }
                        strTemp = Character.toString(strTemp.charAt(0)) + cSeparator + strTemp.substring(1);
                    } else if (nTimes < 0) {
                        strTemp = strTemp.substring(0, 0 + strTemp.length() + nTimes) + cSeparator + strTemp.substring(strTemp.length() + nTimes);
                    }
                } else {
                    for (int i = 0; i < nTimes; i++) {
                        strTemp += "0";
                    }
                }
            }
        }
        // Text with no separator after its first character leaves the count at 1.
        nPos = strTemp.indexOf(cSeparator, 0);
        if (nPos > 0) {
            for (int i = nPos + 1; i < strTemp.length(); i++) {
                nResult++;
            }
        }
        return nResult;
    }


    /**
     * Four axes are filled from the model's four definitions: L0 onto the top settings with the
     * row nodes, w1 onto the right, k1 onto the bottom with the column nodes, and l1 onto the
     * corner. The right and corner get no nodes, so their date-axis adjustment never runs.
     */
    private void applyAxesBlock() {
        applyAxisProps(chartModel.L0(), builder.getTopSettings(), builder.getTreeHost().getRowCoords());

        applyAxisProps(chartModel.w1(), builder.getRightSettings(), null);

        applyAxisProps(chartModel.k1(), builder.getBottomSettings(), builder.getTreeHost().getColCoords());

        applyAxisProps(chartModel.l1(), builder.getCornerSettings(), null);

        for (int i = 0; i < chartModel.D.getCount(); i++) {
            ShapeInfo eg = chartModel.D.M2(i);
            // For groups passing ChartTypes.q that are not marked m(), T1(3) is set on the bottom
            // settings when m0() holds and on the top settings otherwise.
            if (ChartTypes.q(eg.e0())) {
                boolean y2 = eg.m0();
                boolean y = eg.m();

                ScrollBar vc1;
                if (y2) {
                    if (y) {
                        continue;
                    }
                    vc1 = builder.getBottomSettings();
                } else {
                    if (y) {
                        continue;
                    }
                    vc1 = builder.getTopSettings();
                }

                vc1.T1(3);
            }

        }

        // Only the six axis chart types fill the left settings, from m1().
        if (isAxisChart(chartModel)) {
            applyAxisProps(chartModel.m1(), builder.getLeftSettings(), null);
        }
    }

    /**
     * Returns 14 for "m/d/yyyy" in any letter case, so "M/D/YYYY" also gives 14, and 0 for
     * anything else. Callers then use the built-in format at that index in place of the custom
     * text.
     */
    private int dateFormatIndex(String str) {
        String format = str.toLowerCase();
        if ("m/d/yyyy".equals(format)) {
            return 14;
        } else {
            return 0;
        }
    }

    /**
     * Keeps red, green and blue and sets alpha to 255. Alpha 128 with 10, 20, 30 becomes 255 with
     * 10, 20, 30.
     */
    private Color2 toGrayColor(Color2 color) {
        int red = color.getRed() & 0xFF;
        int green = color.getGreen() & 0xFF;
        int blue = color.getBlue() & 0xFF;
        return Color2.argb(0xFF, red, green, blue);
    }

    /**
     * Fill first, then the line from y(), on the two parts of the frame.
     */
    private void applyLabelFrame(TextBoxSpec source, ChartBorderUq frame) {
        applyFillAndLine(source, frame.f());
        applyFormatting(source.y(), frame.b(), false);
    }

    /**
     * Builds a new BorderSpec from a text run using the same mapping applyBorderAndFill writes
     * onto a FontSpec, without the c1() step. j is true only for V() 1, T for N() 2 and M for N()
     * 1.
     */
    private BorderSpec applyBorderRules(TextRun formatText) {
        BorderSpec params = new BorderSpec();

        params.h(formatText.c0());

        params.j(formatText.V() == 1);

        params.t(formatText.e0());
        params.z(formatText.d0());
        params.o(formatText.T());

        params.T(formatText.N() == 2);
        params.M(formatText.N() == 1);
        params.U(formatText.b0());

        return params;
    }

    /**
     * Copies one axis definition onto its settings: visibility, kind, lines, tick style, bounds,
     * units, gridlines, title, labels, trend display and fill. cat supplies the category nodes for
     * the date-axis adjustment at the end. The right and corner axes pass null.
     */
    private void applyAxisProps(LegendSpecN source, ScrollBar target, CoordSource cat) {
        target.z(source.m0());

        target.n(source.f);

        target.h(source.B());

        // Non-native layout forces h(true) for an axis whose j() is 2, overriding B().
        if ((nativeLayout == false) && (source.j() == 2)) {
            target.h(true);
        }

        if (source.c0() != null) {
            applyFormatting(source.C(), target.k(), false);
        }

        target.p(EnumMapper.t(source.E()));

        if (source.E() != 1) {
            target.T(source.i0());

            if (source.i0() == false) {
                target.l(EnumMapper.r(source.D()));
            }

            target.E(EnumMapper.r(source.O()));
            target.P(EnumMapper.r(source.U()));
        }

        // With the gap-width flag in native layout, each bound just written is read back and
        // multiplied by 0.01, so F() 150 ends as 1.5.
        boolean hasGapWidth = hasSeriesFlag(source);
        target.c0(hasGapWidth);
        target.A(EnumMapper.s(source.G()));
        target.u(target.H());

        // Style 3 copies F(). Style 0 uses 1.0 only when k0() holds. Other styles leave o()
        // unchanged.
        if (source.G() == 3) {
            target.o(source.F());
            if ((hasGapWidth) && nativeLayout) {
                target.o(target.M2() * 0.01);
            }
        } else if (source.G() == 0) {
            if (source.k0()) {
                target.o(1.0D);
            }
        }

        target.j(source.k0());
        target.Z(source.K());

        target.t(source.l0());

        // The bounds and units are copied only when their automatic flag is off, each rounded
        // through roundToPrecision. A CalendarDate bound is first converted through
        // CellReferences.n with the workbook's J1() setting.
        target.X(source.z());
        if (source.z() == false) {
            target.t0(roundToPrecision(source.N()));
            if ((hasGapWidth) && nativeLayout) {
                target.t0(target.W2() * 0.01);
            }
        }

        target.a0(source.a0());
        if (source.a0() == false) {
            target.q2(roundToPrecision(source.T()));
            if (hasGapWidth && nativeLayout) {
                target.q2(target.g() * 0.01);
            }
        }

        target.U(source.x());

        if (source.x() == false) {
            if (source.P() instanceof CalendarDate) {
                CalendarDate ttl = (CalendarDate) source.P();
                target.d2(CellReferences.n(ttl, chartModel.M1().L2().W0.q4().B2().J1()));
            } else {
                target.d2(roundToPrecision((Double) source.P()));
            }
            if ((hasGapWidth) && nativeLayout) {
                target.d2(target.Y2() * 0.01);
            }
        }

        target.V(source.v());
        if (source.v() == false) {
            if (source.Q() instanceof CalendarDate) {
                CalendarDate ttl = (CalendarDate) source.Q();
                target.I0(CellReferences.n(ttl, chartModel.M1().L2().W0.q4().B2().J1()));
            } else {
                target.I0(roundToPrecision((Double) source.Q()));
            }
            if ((hasGapWidth) && nativeLayout) {
                target.I0(target.o0() * 0.01);
            }
        }

        // A missing gridline definition sets its kind to 0, so the settings never keep gridlines
        // from another source.
        if (source.s0() != null) {
            applyFormatting(source.L(), target.T2(), false);
        } else {
            target.T2().b(0);
        }

        if (source.t0() != null) {
            applyFormatting(source.R(), target.U2(), false);
        } else {
            target.U2().b(0);
        }

        // An axis title is built only when q0() exists and its text is non-empty or automatic.
        if (source.q0() != null && (StringUtil.isEmpty(source.Z().J0()) == false || source.Z().d1() == true)) {
            applyTitleText(source.Z(), target.Q0(), false);
        }

        if (source.n0()) {
            target.B(EnumMapper.C(source.M()));
            target.W(EnumMapper.C(source.S()));
            target.T1(EnumMapper.B(source.V()));

            target.M(source.d0());
            // With automatic major units on a native "dateAx" axis whose b1() is false, the unit
            // is converted from the stored W2() value and marked not automatic.
            if (source.d0() == false) {
                target.b2(source.W());
            } else if (nativeLayout && (target.b1() == false) && ("dateAx".equals(source.f))) {
                target.b2(app.layout.common.core.Convert.s(target.W2()));
                target.M(false);
            }

            target.k2(source.Y());

            if (source.o0() != null) {
                applyAxisLabel(source, source.X(), target.w0());
            }
        }

        if (source.I() != 0) {
            target.p1().c(EnumMapper.m(source.I()));
            // A mapped kind of -11 also copies H() into d(). The style text is applied only when
            // j0() holds.
            if (target.p1().f() == -11) {
                target.p1().d(source.H());
            }

            if (source.j0()) {
                target.p1().z(true);
                applyTrendlineStyle(source.J(), target.p1());
            } else {
                target.p1().z(false);
            }
        }

        if (source.s() != null) {
            applyFillAndLine(source.A(), target.m());
        }

        // On a native "dateAx" with j() 0 that is not treated as a category axis, b2 and k2 are
        // replaced by Convert.s of the raw N() and T(), but only where those bounds are not
        // automatic. This overrides the values written above.
        if (nativeLayout && source.j() == 0 && (cat != null) && ("dateAx".equals(source.f))) {
            boolean category = isCategoryAxis(source, cat);
            if (category == false) {
                if (source.z() == false) {
                    target.b2(app.layout.common.core.Convert.s(source.N()));
                }

                if (source.a0() == false) {
                    target.k2(app.layout.common.core.Convert.s(source.T()));
                }
            }
        }
    }

    /**
     * Writes the chart-wide builder settings, palette and type, then frame, plot area, floating
     * shapes, legend and title in this order. A final block for ChartTypes.c charts follows.
     * applyLayoutSize comes after the palette and context so its format steps can use them.
     */
    private void applyPlotSettings() {

        builder.M0(chartModel.O0().x2());
        builder.U0(chartModel.L1().q4().B2().H0());
        builder.P(chartModel.x());
        builder.u1(chartModel.f1());
        builder.u2(chartModel.g1());
        builder.z0(chartModel.Q0());
        // When the builder reports -1 after x() is written, 2 is used instead.
        if (builder.l0() == -1) {
            builder.P(2);
        }

        builder.n(chartModel.z1().u3().B2().c2().f().h());

        applyColorPalette(chartModel.L1().q4());

        builder.W(EnumMapper.u(chartModel.getChartType()));
        builder.T(chartModel.D1());
        builder.X(chartModel.H1());
        builder.setContext(chartModel);

        applyLayoutSize();

        applyPlotArea();

        applyAxes();

        applyLegend();

        if (nativeLayout) {
            if (chartModel.j2() != null) {
                if ((chartModel.u1().u1() == false) || (StringUtil.isEmpty(chartModel.u1().J0()) == false)) {
                    applyTitleText(chartModel.u1(), builder.getLabelWidget(), true);
                }
            }
        } else {
            // Non-native charts with no title object still show a single series' name as plain
            // label text, with no title formatting.
            if (chartModel.j2() == null) {
                if ((chartModel.getSeries().getCount() == 1) && chartModel.getSeries().get(0).hasTitleText()) {
                    String text = seriesName(chartModel.getSeries().get(0), true);
                    if (text != null) {
                        builder.getLabelWidget().setText(text);
                    }
                }
            } else {
                if (StringUtil.isEmpty(chartModel.u1().J0())) {

                    // An automatic title is formatted only when it gets text here: the single or
                    // ChartTypes.e series name, or the workbook default for type 14 with more than
                    // two series. The text is set first and applyTitleText keeps it in this
                    // layout.
                    if (chartModel.u1().d1()) {
                        String text = null;
                        if (((chartModel.getSeries().getCount() == 1) || (ChartTypes.e(chartModel.getChartType())))
                                && (chartModel.getSeries().getCount() > 0) && (chartModel.getSeries().get(0).hasTitleText())) {

                            text = seriesName(chartModel.getSeries().get(0), true);
                            if (text != null) {
                                builder.getLabelWidget().setText(text);
                                applyTitleText(chartModel.u1(), builder.getLabelWidget(), true);
                            }

                        } else if ((chartModel.getChartType() == 14) && (chartModel.getSeries().getCount() > 2)) {
                            text = chartModel.z1().W0.q4().B2().c2().f().d();
                            if (text != null) {
                                builder.getLabelWidget().setText(text);
                                applyTitleText(chartModel.u1(), builder.getLabelWidget(), true);
                            }
                        }
                    }
                } else {
                    if ("".equals(chartModel.u1().J0()) == false) {
                        applyTitleText(chartModel.u1(), builder.getLabelWidget(), true);
                    }
                }
            }
        }

        // ChartTypes.c charts also copy eight view values, a label frame, and three axis titles.
        // Titles missing b() or d() fall back to the x1() format whenever a() exists.
        if (ChartTypes.c(chartModel.getChartType())) {
            builder.p(chartModel.T0());
            builder.A(chartModel.U0());
            builder.u(chartModel.R0());
            builder.E(chartModel.j1());
            builder.h(chartModel.J0());
            builder.j(chartModel.i1());
            builder.l(chartModel.P0());
            builder.B(chartModel.V0());

            if (chartModel.o2() != null) {
                applyLabelFrame(chartModel.S0(), builder.F());
            }
            if (chartModel.a() != null) {
                applyAxisTitle(chartModel.x1(), builder.D0());
            }

            if (chartModel.b() != null) {
                applyAxisTitle(chartModel.K0(), builder.g0());
            } else if (chartModel.a() != null) {
                applyAxisTitle(chartModel.x1(), builder.g0());
            }

            if (chartModel.d() != null) {
                applyAxisTitle(chartModel.q1(), builder.k0());
            } else if (chartModel.a() != null) {
                applyAxisTitle(chartModel.x1(), builder.k0());
            }
        }
    }

    /**
     * Formats one point from series-level settings, each falling back to the chart group's. It
     * mirrors the branch of applyDataPointFormat for points without their own entry, but fills the
     * series label at index for every point.
     */
    private void applyPointFormat(NumberUtil4 series, ChartPoint dataPoint, int index) {
        ChartElement2 pointFormat = null;
        if (series.getDataPointFormat() == null) {
            pointFormat = series.getChartGroup().V();
        } else {
            pointFormat = series.getDataPointFormat();
        }

        if (pointFormat != null) {
            applyFormatting(pointFormat, dataPoint.S0(), false);

            if ((chartModel.getChartType() == 79) || (chartModel.getChartType() == 75)) {
                if (pointFormat.V() == false) {
                    dataPoint.S0().a().o(3.0);
                }
            }
        }

        ActorHandle areaFormat = null;
        if (series.getAreaFormat() == null) {
            areaFormat = series.getChartGroup().Y();
        } else {
            areaFormat = series.getAreaFormat();
        }

        if (areaFormat != null) {
            applyFillAndLine(areaFormat, dataPoint.Q0());
        }

        TextProps textFormat = null;
        if (series.getDataLabelFormat() == null) {
            textFormat = series.getChartGroup().S();
        } else {
            textFormat = series.getDataLabelFormat();
        }

        if (textFormat != null) {
            applyTitle(textFormat, dataPoint.r());
        }

        CellValueFormat seriesLabel = series.getDataTable();
        if (seriesLabel != null) {
            applyDataLabel(seriesLabel, dataPoint.b1(), series.getChartTypeId(), index);
        }

        dataPoint.X(series.j0());
    }

    /**
     * Reorders category nodes after all series are built, limited to maxSeriesCount or, for a
     * non-u0 axis that is not merged, maxCategoryCount. It uses the same two rules sortCategories
     * applied to each value list, so values and nodes stay aligned.
     */
    private void sortCategoryNodes(LegendSpecN source, CoordSource cat, boolean stacked) {
        if (cat.getCount() == 0)
            return;

        boolean category = isCategoryAxis(source, cat);
        if (category == false) {
            return;
        }

        int size = maxSeriesCount;
        if (!source.u0() && (stacked == false)) {
            size = maxCategoryCount;
        }

        int seriesCount = size;

        boolean numeric = isFlat(cat);
        if (nativeLayout && (numeric == true)) {
            ArrayList<CategorySortKey> keyList = new ArrayList<CategorySortKey>();

            // endIndex is the smaller of the limit and the node count. For example, a limit of 4
            // with 6 nodes sorts the first 4 and leaves the rest in place.
            int endIndex = size;
            if (cat.getCount() <= seriesCount) {
                endIndex = cat.getCount();
            }

            for (int i = 0; i < endIndex; i++) {
                TreeNode2 pn = cat.c(i);

                int dataType[] = new int[1];
                ValueFormatter.j0(pn.a(), builder.r0(), dataType);

                CategorySortKey key = new CategorySortKey(i, dataType[0]);

                ListUtil.add(keyList, key);
            }

            Collections.sort(keyList);

            ArrayList<TreeNode2> sorted = new ArrayList<TreeNode2>();
            for (int i = 0; i < keyList.size(); i++) {
                CategorySortKey key = keyList.get(i);
                TreeNode2 pn = cat.c(key.getIndex());
                ListUtil.add(sorted, pn);
            }

            cat.g(0, endIndex);
            cat.y0(0, sorted);

        } else {
            // After the first node marked k(), each later unmarked node before the limit is moved
            // forward. With flags false, true, false, the third node moves to position 1.
            for (int i = 0; i < cat.getCount(); i++) {
                TreeNode2 pn = cat.c(i);
                if (pn.k() == false) {
                    continue;
                }

                for (int j = (i + 1); j < cat.getCount(); j++) {
                    TreeNode2 next = cat.c(j);
                    if ((next.k() == false) && (j < seriesCount)) {
                        cat.d(j);
                        cat.F1(i, next);
                        i++;
                    }
                }

                break;
            }
        }
    }

    /**
     * Types 39 and 42 make applySeries ignore blank flags on their values.
     */
    private boolean skipsBlankFlags(int seriesType) {
        if ((seriesType == 39) || (seriesType == 42)) {
            return true;
        }

        return false;
    }

    /**
     * Fills each user text box in the shape options' A1() list, keyed by its g() value. Each box
     * gets a theme-filled text format, font, optional border settings, a color under the same
     * empty, automatic or opaque rule, and h() from k().
     */
    private void applyUserShapes() {
        ShapeOptions tag = chartModel.Y0();
        ChartShapeInfo chart = builder.d0();

        for (int i = 0; i < tag.A1().getCount(); i++) {
            ChartSeriesN ss = tag.A1().M2(i);

            BaseAnnotation textBox = chart.y0().c(ss.g());
            DateEvaluator ttp = new DateEvaluator(chartModel.L1(), chartModel);
            ttp.f(ss.j(), new CopyContext());
            applyThemeFonts(ttp);
            textBox.g(ttp);

            textBox.u0(MathUtil2.createFont("", ss.j(), settings));
            if (needsFormatOverride(ss.j())) {
                applyBorderAndFill(ss.j(), textBox.o0());
            }

            if (ss.j().p().m()) {
                Color2 m = Color2.empty();
                textBox.A0(m);
            } else if (ss.j().P().O()) {
            } else {
                Color2 textColor;
                if (ss.j().P().o() == 0) {
                    textColor = Color2.l(ss.j().P().Q() | 0xFF000000);
                    textBox.A0(textColor);
                } else {
                    textColor = ss.j().P();
                    textBox.A0(textColor);
                }
            }

            textBox.h(ss.k());
        }
    }

    /**
     * Integer arithmetic gives alpha percent*255/100, so 50 gives 127, 100 gives 255 and 0 gives
     * 0.
     */
    private Color2 withTransparency(Color2 color, int percent) {
        return new Color2(percent * 255 / 100, color);
    }

    /**
     * In non-native layout, creates a label for each anchor that is not w2(), not x2() and not an
     * embedded chart. LabelConverter fills it, then it is scaled inward. It returns at once when
     * O1() is null or empty.
     */
    private void applyLabelOffsets(ChartModel m_chartModel, ImageChartBuilder sheetView) {
        if ((m_chartModel.O1() == null) || (m_chartModel.O1().getCount() == 0)) {
            return;
        }

        for (SheetContext anchor : (Iterable<SheetContext>) m_chartModel.n1()) {
            if (anchor.w2() || anchor.x2() || (anchor.D1() == 5)) {
                continue;
            }

            ChartLabel labelX = sheetView.r1().M2(LabelConverter.u(anchor.D1()));

            LabelConverter.k(anchor, labelX);

            // Each label shrinks by 10 units of the view size and shifts by 5. With a width of 200 the
            // factor is 0.95, so an R0() of 40 becomes 38 + 5 = 43. When X0() holds, the two
            // factors swap.
            float multiplierX = (float) (sheetView.getWidth() - 10) / sheetView.getWidth();

            float multiplierY = (float) (sheetView.getHeight() - 10) / sheetView.getHeight();

            int height;
            if (labelX.X0() == false) {
                int xPos = (int) ((labelX.R0() * multiplierX) + 5);
                int yPos = (int) ((labelX.S0() * multiplierY) + 5);
                labelX.Y1(xPos);
                labelX.K0(yPos);
                int width = (int) (labelX.O0() * multiplierX);
                labelX.p0(width);
                height = (int) (labelX.Q0() * multiplierY);
            } else {
                int xPos = (int) ((labelX.R0() * multiplierY) + 5);
                int yPos = (int) ((labelX.S0() * multiplierX) + 5);
                labelX.Y1(xPos);
                labelX.K0(yPos);
                int width = (int) (labelX.O0() * multiplierY);
                labelX.p0(width);
                height = (int) (labelX.Q0() * multiplierX);
            }
            labelX.Q1(height);
        }
    }

    /**
     * True when no node has children. Null nodes are ignored, and an empty list counts as flat.
     */
    private boolean isFlat(CoordSource node) {
        for (int i = 0; i < node.getCount(); i++) {
            TreeNode2 pn = node.c(i);

            if ((pn != null) && (pn.l().getCount() > 0)) {
                return false;
            }
        }

        return true;
    }

    /**
     * In native layout, converts each floating anchor (not w2(), not x2(), not an embedded chart)
     * into a shape from Q2(). The model's g0 and h0 flags are copied onto the anchor first, so
     * this must run before buildChart clears them.
     */
    private void applyUserShapeStyles(ChartModel m_chartModel, PageView pageView) {
        if ((m_chartModel.O1() == null) || (m_chartModel.O1().getCount() == 0)) {
            return;
        }

        for (SheetContext anchor : (Iterable<SheetContext>) m_chartModel.n1()) {
            if (anchor.w2() || anchor.x2() || (anchor.D1() == 5)) {
                continue;
            }

            Shape2 shapeX = pageView.Q2().M2(ShapeConverter.D(anchor.D1()));
            anchor.s = m_chartModel.g0;
            anchor.t = m_chartModel.h0;
            ShapeConverter.r(anchor, shapeX, settings);
        }
    }

    /**
     * Copies the same flags as applyBorderRules onto a FontSpec. When h0() holds, it also copies
     * c1(), casting the run to DateEvaluator to read it.
     */
    private void applyBorderAndFill(TextRun formatText, FontSpec fw) {
        fw.h(formatText.c0());

        fw.j(formatText.V() == 1);

        fw.t(formatText.e0());
        fw.z(formatText.d0());

        fw.o(formatText.T());
        fw.T(formatText.N() == 2);
        fw.M(formatText.N() == 1);
        fw.U(formatText.b0());

        if (formatText.h0()) {
            fw.c(((DateEvaluator) formatText).c1());
        }
    }

    /**
     * Removes, depth first, every child that has no g flag and no kept descendant. It returns
     * whether any child was kept. Children are visited from last to first so removals do not shift
     * unvisited ones. Children A (g set) and B (no g, no children) leave A and return true.
     */
    private boolean pruneEmptyChildren(TreeNode2 pn) {
        boolean hasValidChild = false;

        if (pn.l() == null || pn.l().getCount() == 0) {
            return false;
        }

        int index;

        for (int i = (pn.l().getCount() - 1); i >= 0; i--) {
            TreeNode2 child = pn.l().c(i);

            boolean preserve = child.g;

            if (pruneEmptyChildren(child)) {
                preserve = true;
            }

            if (preserve) {
                hasValidChild = true;
            } else {
                index = i;
                pn.l().d(index);
            }
        }

        return hasValidChild;
    }

    /**
     * True when some visible, non-blank reference of kind 5 has non-empty text. Hidden and blank
     * references are skipped.
     */
    private boolean hasCustomLabels(ArrayList cats) {
        boolean isCategory = false;

        for (int i = 0; i < cats.size(); i++) {
            CellReference2 eq = (CellReference2) cats.get(i);
            if ((chartModel.g1() == true) && (eq.f() == false)) {
                continue;
            }

            if (eq.e) {
                continue;
            }

            if (eq.g == 5) {
                if (eq.g().equals("") == false) {
                    isCategory = true;
                    break;
                }
            }
        }

        return isCategory;
    }

    /**
     * Copies picture or gradient stop data. For each stop, the color is resolved against the
     * context and chart, given alpha 0xFF*a()/100 (a() 50 gives 127), and added at position g().
     * The stop's color reference is also forwarded when L() holds.
     */
    private void applyPictureData(StructTags imgdata, ChartSource2Hk nls) {
        nls.O(imgdata.p());
        nls.c(EnumMapper.d(imgdata.r()));
        nls.d(EnumMapper.e(imgdata.q()));

        for (int i = 0; i < imgdata.v().getCount(); i++) {
            TimeValue ss = imgdata.v().get(i);
            Color2 color = ss.c.c(context, chartModel);
            color = new Color2((0xFF * ss.a()) / 100, color);
            nls.f().s1(color, (float) ss.g());

            if ((ss.c != null) && (ss.c.L() == true)) {
                nls.f().c(i).f0(ss.c);
            }
        }
    }

    /**
     * Returns 4, 8 or 0 for the three listed groups of chart types, and 1 for all others.
     * applyDataLabel passes the result to the label target's c().
     */
    private int defaultLabelPosition(int chartType) {

        int colorIndex = 1;

        switch (chartType) {
            case 6:
            case 9:
            case 14:
            case 17:
            case 18:
            case 21:
            case 24:
            case 27:
            case 28:
            case 31:
            case 34:
            case 50:
            case 53:
            case 56:
            case 75:
            case 78:
            case 79: {
                colorIndex = 4;
                break;
            }

            case 12:
            case 13:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64: {
                colorIndex = 8;
                break;
            }

            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49: {
                colorIndex = 0;
                break;
            }
        }
        return colorIndex;
    }

    /**
     * Only for ConnectorShape targets whose I() is 2, 3, 4 or 13, and only when the chart
     * palette's l() is non-null. The dash and join are copied when the matching s() entries exist,
     * and the width is dpi-scaled when V() holds.
     */
    private void applyTextFormat(ChartElement2 shape, ConnectorShape ni) {
        int target = ni.I();
        if ((target == 2) || (target == 3) || (target == 4) || (target == 13)) {
            if (chartModel.p().l() == null) {
                return;
            }
            if (shape.s().K2(2) != null) {
                ni.a().l(EnumMapper.J(shape.x()));
            }

            if (shape.s().K2(0) != null) {
                ni.a().c(EnumMapper.I(shape.z()));
            }

            if (shape.V()) {
                ni.a().o(shape.K() * UnitConverter2.getDpi() / 72.0);
            }
        }
    }

    /**
     * Orders the visible series, decides whether secondary-axis labels merge with the primary
     * ones, and fills one tree child per series. Category nodes are then reordered against the
     * final maxima. sortSeries runs first so the category nodes exist before applySeries compares
     * counts against them.
     */
    private void buildSeries() {
        sortSeries();

        ArrayList<SeriesOrder> nSeries = new ArrayList<SeriesOrder>();

        // With a chart style (g()), only the first visible series is built, at offset 0. Otherwise
        // every visible series is taken group by group, with offsets counting up across groups.
        if (chartModel.g()) {
            for (NumberUtil4 s : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                if (s.c1() == false) {
                    continue;
                }

                SeriesOrder o = new SeriesOrder(s);
                o.d(0);
                ListUtil.add(nSeries, o);
                break;
            }
        } else {
            int offset = 0;

            for (ShapeInfo tag : (Iterable<ShapeInfo>) chartModel.i2()) {
                for (NumberUtil4 s : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                    if (s.c1() == false) {
                        continue;
                    }

                    if (s.getChartGroup() != tag) {
                        continue;
                    }

                    SeriesOrder o = new SeriesOrder(s);
                    o.d(offset++);
                    ListUtil.add(nSeries, o);
                }
            }
        }

        Collections.sort(nSeries);

        ArrayList<NumberUtil4> series2 = new ArrayList<NumberUtil4>();
        ArrayList<NumberUtil4> series3 = new ArrayList<NumberUtil4>();
        NumberUtil4 s2 = null;
        NumberUtil4 s3 = null;

        // f0() splits the ordered series into two lists, and the first series of each list is kept
        // for the type comparison below.
        for (int i = 0; i < nSeries.size(); i++) {
            SeriesOrder o = nSeries.get(i);
            if (o.g().f0() == false) {
                ListUtil.add(series2, o.g());
                if (s2 == null) {
                    s2 = o.g();
                }
            } else {
                ListUtil.add(series3, o.g());
                if (s3 == null) {
                    s3 = o.g();
                }
            }
        }

        boolean no2ndAxisForLabelNeeded = false;
        if (series3.size() > 0) {
            boolean yAxisCategories = false;

            if (s2 == null) {
                yAxisCategories = false;
            } else {
                yAxisCategories = isSupportedSeriesType(s2.getChartTypeId());
            }

            boolean yAxisSeries = false;
            if (s3 == null) {
                yAxisSeries = false;
            } else {
                yAxisSeries = isSupportedSeriesType(s3.getChartTypeId());
            }

            boolean c = onlyCategoryType(series2);
            boolean d = onlyCategoryType(series3);

            // Labels merge only when canSplitLabels allows it and the first primary and first
            // secondary series agree under isSupportedSeriesType. The decision is passed to every
            // applySeries call as stacked.
            boolean canSplit = canSplitLabels(chartModel.k1(), c, d, s3);
            if ((canSplit == true) && (yAxisCategories == yAxisSeries)) {
                no2ndAxisForLabelNeeded = true;
            }
        }

        for (int i = 0; i < nSeries.size(); i++) {
            SeriesOrder o = nSeries.get(i);
            int yy = EnumMapper.u(o.g().r0());
            // The tree child is obtained through d() with the mapped type. A series that produced
            // no points has the child at the last index removed. One with overlays gets them
            // applied.
            Axis vc1 = builder.getTreeHost().d(yy);
            vc1.b2(o.a());
            applySeries(o.g(), vc1, no2ndAxisForLabelNeeded);
            if (vc1.D().getCount() == 0) {
                builder.getTreeHost().t1(builder.getTreeHost().getCount() - 1);
            } else if ((o.g().q0() != null) && (o.g().q0().getCount() > 0)) {
                applyDataPoints(vc1, o.g());
            }
        }

        sortCategoryNodes(chartModel.L0(), builder.getTreeHost().getRowCoords(), no2ndAxisForLabelNeeded);

        // With merged labels, only the row nodes are reordered, because the secondary series used
        // them too.
        if (no2ndAxisForLabelNeeded == false) {
            sortCategoryNodes(chartModel.k1(), builder.getTreeHost().getColCoords(), no2ndAxisForLabelNeeded);
        }
    }

    /**
     * True when every non-null node is marked k(). An empty list gives true.
     */
    private boolean allNodesEmpty(CoordSource node) {
        for (int i = 0; i < node.getCount(); i++) {
            TreeNode2 pn = node.c(i);

            if ((pn != null) && (pn.k() == false)) {
                return false;
            }

        }
        return true;
    }

    /**
     * False when any visible grouped series has type 57, 58 or 59. Otherwise true only when some
     * visible grouped series is on the secondary axis.
     */
    private boolean hasSeriesOfType() {
        for (ShapeInfo eg : (Iterable<ShapeInfo>) chartModel.i2()) {
            for (NumberUtil4 s : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                if (s.c1() && s.getChartGroup() == eg) {
                    if ((s.getChartTypeId() == 59) ||
                            (s.getChartTypeId() == 58) ||
                            (s.getChartTypeId() == 57)) {
                        return false;
                    }
                }
            }
        }


        for (ShapeInfo eg : (Iterable<ShapeInfo>) chartModel.i2()) {
            for (NumberUtil4 s : (Iterable<NumberUtil4>) chartModel.getSeries()) {
                if ((s.c1() == false) || (s.getChartGroup() != eg))
                    continue;
                if (s.isOnSecondaryAxis() == true) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Builds the chart and draws it onto canvas scaled into inBrand. An unsupported chart returns
     * without touching the canvas.
     */
    void renderToCanvas(ChartModel chart, Painter canvas, Rect3 inBrand) {
        if (!isChartSupported(chart))
            return;

        DocumentConverter evn = new DocumentConverter(1, 1);
        boolean isModified = false;
        int dpi = UnitConverter2.getDpi();
        int inputWidth = chart.O0().d2();
        int inputHeight = chart.O0().j1();

        // When CellReferences.f(evn) is false and evn.s() differs from UnitConverter2.getDpi(), the
        // model's size is scaled for the build by evn.s()/dpi (width) and evn.t()/dpi (height):
        // 400 at s() 144 and dpi 96 gives 600. The originals are kept in inputWidth and
        // inputHeight.
        if ((CellReferences.f(evn) == false) &&
                (evn.getHorizontalResolution() != dpi)) {
            int targetX = (int) ((inputWidth * evn.getHorizontalResolution() / dpi) + 0.5F);
            int tm_yarn = (int) ((inputHeight * evn.getVerticalResolution() / dpi) + 0.5F);

            chart.O0().p3(targetX);
            chart.O0().P2(tm_yarn);
            isModified = true;
        }

        evn.dispose();

        buildChart(chart, true);
        builder.setRenderSettings(settings);

        // The model size is restored before drawing. The builder has already laid out at the
        // scaled size, so only the model is affected.
        if (isModified == true) {
            chart.O0().p3(inputWidth);
            chart.O0().P2(inputHeight);
        }

        // The canvas is attached to the builder before the transform, and builder.o0() runs last,
        // after the matrix is set on the canvas.
        builder.I(canvas);
        // The reference rectangle starts at -1, -1 and is 2 larger than builder.getOuterSize() in d() and
        // f(), leaving one unit on each side. The matrix maps it onto inBrand.
        Rect3 current = new Rect3(-1.0F, -1.0F, builder.getOuterSize().d() + 2, builder.getOuterSize().f() + 2);

        // inBrand's x and y are raised to at least 2, changing the caller's rectangle. An x of 0
        // becomes 2.
        if (inBrand.getX() <= 2.0F) {
            inBrand.setX(2.0F);
        }

        if (inBrand.getY() <= 2.0F) {
            inBrand.setY(2.0F);
        }

        Matrix matrix = new Matrix();
        // The translation is inBrand's corner minus -1, and the scale is the width and height
        // ratio. An outer size of 400 by 300 into inBrand (10, 10, 402, 302) gives a shift of 11,
        // 11 and a scale of 1.0.
        matrix.n(inBrand.getX() - current.getX(), inBrand.getY() - current.getY());
        matrix.c(inBrand.getWidth() / current.getWidth(), inBrand.getHeight() / current.getHeight());
        canvas.j0(matrix);

        builder.o0();
    }

    /**
     * Formats one point from its own point-list entry, created on demand through
     * getOrCreatePointList. Each missing piece falls back to the series' setting and then the
     * chart group's. Without an entry, it behaves like applyPointFormat but returns before the
     * label when the series has no data table.
     */
    void applyDataPointFormat(NumberUtil4 series, ChartPoint target, int nDataPointIndex) {
        CellRef2 pdl = series.getOrCreatePointList().h(nDataPointIndex);

        CellValueFormat source = null;
        if (pdl == null) {
            target.X(series.j0());

            ChartElement2 pointFormat = series.getDataPointFormat();
            if (pointFormat == null) {
                pointFormat = series.getChartGroup().V();
            }

            if (pointFormat != null) {
                applyFormatting(pointFormat, target.S0(), false);

                if ((chartModel.getChartType() == 79) || (chartModel.getChartType() == 75)) {
                    if (pointFormat.V() == false) {
                        target.S0().a().o(3.0);
                    }
                }
            }

            ActorHandle areaFormat = series.getAreaFormat();
            if (areaFormat == null) {
                areaFormat = series.getChartGroup().Y();
            }

            if (areaFormat != null) {
                applyFillAndLine(areaFormat, target.Q0());
            }

            TextProps textFormat = series.getDataLabelFormat();
            if (textFormat == null) {
                textFormat = series.getChartGroup().S();
            }

            if (textFormat != null) {
                applyTitle(textFormat, target.r());
            }

            source = series.getDataTable();
            if (source == null) {
                return;
            }
        } else {
            // With an entry, X comes from the entry's x(), and O takes v() only when p() is false.
            target.X(pdl.x());
            if (pdl.p() == false) {
                target.O(pdl.v());
            }

            ChartElement2 pointFormat;
            if (pdl.r() == null) {
                pointFormat = series.getDataPointFormat();
            } else {
                pointFormat = pdl.r();
            }

            if (pointFormat == null) {
                pointFormat = series.getChartGroup().V();
            }

            if (pointFormat != null) {
                applyFormatting(pointFormat, target.S0(), false);

                if ((chartModel.getChartType() == 79) || (chartModel.getChartType() == 75)) {
                    if (pointFormat.V() == false) {
                        target.S0().a().o(3.0);
                    }
                }
            }

            ActorHandle areaFormat;
            if (pdl.z() == null) {
                areaFormat = series.getAreaFormat();
            } else {
                areaFormat = pdl.z();
            }

            if (areaFormat == null) {
                areaFormat = series.getChartGroup().Y();
            }

            if (areaFormat != null) {
                applyFillAndLine(areaFormat, target.Q0());
                // With skipHidden, the point's fill t() flag is read from the area format's d() at
                // this point's index.
                if (skipHidden == true) {
                    target.Q0().t(areaFormat.d(nDataPointIndex));
                }
            }

            TextProps textFrmat;
            if (pdl.A() == null) {
                textFrmat = series.getDataLabelFormat();
            } else {
                textFrmat = pdl.A();
            }

            if (textFrmat == null) {
                textFrmat = series.getChartGroup().S();
            }

            if (textFrmat != null) {
                applyTitle(textFrmat, target.r());
            }

            if (pdl.C() == null) {
                source = series.getDataTable();
            } else {
                source = pdl.C();
            }

            if (source == null) {
                return;
            }

            // A label source whose l0() is false is first linked to the series through J1, so its
            // later formatting can reach the series.
            if (source.l0() == false) {
                source.J1(series);
            }

            // When q2() is false and the target is a CellReferenceHolder reporting M2(), the label
            // is left unfilled.
            if ((source.q2() == false) && (target instanceof CellReferenceHolder)) {
                if (((CellReferenceHolder) target).M2()) {
                    return;
                }
            }
        }
        applyDataLabel(source, target.b1(), series.getChartTypeId(), nDataPointIndex);
    }

    /**
     * Renders the chart into stream with the format code from settings.q(), then calls y() on the
     * returned painter if there is one.
     */
    void renderToStream(ByteStream stream, ChartModel chart) {
        if (!isChartSupported(chart))
            return;

        Painter tnd = renderImage(chart, stream, settings.q());
        if (tnd != null) {
            tnd.y();
        }
    }

    /**
     * Replaces [CELLREF] in each run with the text of the next entry in order. The first such run
     * uses entry 0 and the next uses entry 1. A missing entry, or one without d(), stops the pass,
     * leaving later runs unchanged.
     */
    void replaceCellRefs(ExternalCellList aoef, int index, ChartSourceList src) {
        int n = 0;

        for (int i = 0; i < src.getCount(); i++) {
            ChartSource wt = src.c(i);
            String text = wt.b();

            if (text.indexOf("[CELLREF]") >= 0) {
                if ((aoef.K2(n) == null) || (aoef.K2(n).d() == null)) {
                    return;
                }

                String val = aoef.K2(n).d().M();
                wt.n(StringUtil.replace(wt.b(), "[CELLREF]", val));

                n = n + 1;
            }
        }
    }

    /**
     * Every run containing [CELLRANGE] gets the formatted cell at index. When index is past the
     * list, the whole run text becomes "". A null list or negative index changes nothing.
     */
    void replaceCellRanges(ArrayList referenceList, int index, ChartSourceList src) {
        if ((referenceList == null) || (index < 0)) {
            return;
        }

        for (int i = 0; i < src.getCount(); i++) {
            ChartSource wt = src.c(i);
            String text = wt.b();

            if (text.indexOf("[CELLRANGE]") >= 0) {
                String val;

                if (index < referenceList.size()) {
                    CellReference2 g = (CellReference2) referenceList.get(index);
                    String cr = CellFormatter.f(builder.K1(), g.a, g.c, false, builder.r0());
                    val = StringUtil.replace(wt.b(), "[CELLRANGE]", cr);
                } else {
                    val = "";
                }

                wt.n(val);
            }
        }
    }

    /**
     * Same effect as dispose.
     */
    public void release() {
        dispose();
    }

    /**
     * Runs releaseResources with false, which only marks the object as disposed and leaves both
     * views alone.
     */
    @Override
    protected void finalize() {
        releaseResources(false);
    }

    /**
     * Runs once: disposed is set on both paths, so a second call, or a finalize after dispose,
     * does nothing. Only the isDisposing path disposes the views and drops them.
     */
    protected void releaseResources(boolean isDisposing) {
        if (disposed == true) {
            return;
        }

        if (isDisposing) {
            if (sheetView != null) {
                sheetView.dispose();
                sheetView = null;
            }
            if (pageView != null) {
                // The page view is released through p0(), not dispose.
                pageView.p0();
                pageView = null;
            }
        }

        disposed = true;
    }

    /**
     * Appends the tokens of a label, split into text runs, to target. It returns true when there
     * are several tokens and all share one font, color (RGB only) and no border overrides or
     * placeholders. In that case the target is cleared, so the caller applies the first token's
     * format to the whole label.
     */
    boolean applyRichText(ArrayList tags, String source, int dpi, ChartSourceList target) {
        boolean isFormatted = true;
        if (tags.size() == 1) {
            isFormatted = false;
        }

        Color2 firstColor = Color2.empty();
        DrawingFont firstFormat = null;

        for (int i = 0; i < tags.size(); i++) {
            Token tag = (Token) tags.get(i);

            String text;

            // Tokens starting at or beyond the source length are skipped. With a five-character
            // source, a token starting at 5 adds nothing.
            if (tag.k() >= source.length()) {
                continue;
            }

            text = source.substring(tag.k(), tag.k() + tag.j());

            DrawingFont currentFormat = MathUtil2.createFont("", tag.i(), settings);
            BorderSpec params = applyBorderRules(tag.i());

            // The first token sets the reference font and color. Any later difference, override or
            // placeholder turns isFormatted off for good.
            if (i == 0) {
                firstFormat = currentFormat;
                firstColor = tag.i().P();
            } else {
                if (isFormatted) {
                    if (sameTextFormat(firstFormat, currentFormat) == false) {
                        isFormatted = false;
                    }

                    if (colorsEqual(firstColor, tag.i().P()) == false) {
                        isFormatted = false;
                    }

                    if (needsFormatOverride(tag.i())) {
                        isFormatted = false;
                    }

                    if (containsPlaceholder(text)) {
                        isFormatted = false;
                    }
                }
            }

            // The run color takes the token's color with alpha forced to 0xFF. Each sub-run from
            // MathUtil2.J is appended with mode 2, or the whole token text when J returns none.
            Color2 color = new Color2(0xFF, tag.i().P());
            ArrayList<Token> labelTags = MathUtil2.J(text, dpi, tag.i(), false);
            ItemCollection2 text2 = new ItemCollection2();
            MathUtil2.M(labelTags, text2, currentFormat, color, params);
            if (labelTags.size() > 0) {
                for (int m = 0; m < labelTags.size(); m++) {
                    target.w0(text2.c(m).b(), text2.c(m).e(), text2.c(m).f(), text2.c(m).i(), 2);
                }

            } else {
                target.w0(text, currentFormat, color, params, 2);
            }
        }

        if (isFormatted) {
            target.clear();
        }

        return isFormatted;
    }

    /**
     * Builds and renders the chart with dataType 7 and no stream, then calls a3() on the page view
     * and returns it. It returns null for unsupported charts.
     */
    PageView buildPageView(ChartModel m_chartModel) {
        if (!isChartSupported(m_chartModel))
            return null;

        renderImage(m_chartModel, null, 7);
        pageView.a3();
        return pageView;
    }

    /**
     * Releases the views through releaseResources with true, then tells ViewUtil to skip finalize
     * for this object.
     */
    @Override
    public void dispose() {
        releaseResources(true);
        ViewUtil.suppressFinalize(this);
    }

    /**
     * Builds the chart offset by x and y and renders it into a draw group, using the same size
     * scaling and restoring as renderToCanvas. An unsupported chart returns a new empty DrawGroup.
     */
    app.font.cff.DrawGroup buildDrawGroup(ChartModel m_chartModel, float x, float y) {
        if (!isChartSupported(m_chartModel))
            return new app.font.cff.DrawGroup();

        DocumentConverter evn = new DocumentConverter(1, 1);
        boolean isModified = false;
        int dpi = UnitConverter2.getDpi();
        int inputWidth = m_chartModel.O0().d2();
        int inputHeight = m_chartModel.O0().j1();

        if ((CellReferences.f(evn) == false) &&
                (evn.getHorizontalResolution() != dpi)) {
            int targetX = (int) ((inputWidth * evn.getHorizontalResolution() / dpi) + 0.5F);
            int tm_yarn = (int) ((inputHeight * evn.getVerticalResolution() / dpi) + 0.5F);

            m_chartModel.O0().p3(targetX);
            m_chartModel.O0().P2(tm_yarn);
            isModified = true;
        }

        evn.dispose();

        FormatInfo builder = buildChart(m_chartModel, true);

        builder.setRenderSettings(settings);
        builder.Q1(x);
        builder.Y1(y);

        // The renderer gets the outer size, the DefaultOptions.e() value, settings and a null
        // stream. The model size is restored only after this, so the renderer sees the built
        // layout.
        RenderTarget op = (RenderTarget) RendererFactory.a(2, builder.getOuterSize().d(), builder.getOuterSize().f(), DefaultOptions.e(), settings, null, builder, new RenderOptions());

        if (isModified == true) {
            m_chartModel.O0().p3(inputWidth);
            m_chartModel.O0().P2(inputHeight);
        }

        return op.N2();
    }

    /**
     * Builds the view without rendering. With isThumbnail false, chartModel.E1() is not called.
     */
    void prepare(ChartModel m_chartModel) {
        buildChart(m_chartModel, false);
    }

    /**
     * Non-native counterpart of buildPageView: after a render with dataType 7 and no stream, it
     * calls K2() on the sheet view and returns it. It returns null for unsupported charts.
     */
    ImageChartBuilder buildSheetView(ChartModel m_chartModel) {
        if (!isChartSupported(m_chartModel))
            return null;

        renderImage(m_chartModel, null, 7);
        sheetView.K2();
        return sheetView;
    }
}
