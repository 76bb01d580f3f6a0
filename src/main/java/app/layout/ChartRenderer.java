/*
 * Draws a pie-style chart for a page from its first data node. renderChart colours each point,
 * takes absolute values, and builds each label through formatLabel from the point's share of the
 * total. It then fits the plot rectangle with layoutPlot and hands everything to a RadialLayout.
 * Point scales above 1 are halved only for the draw and restored afterwards, and the canvas state
 * is saved and restored around it. adjustPlotArea is a separate step that insets a caller's plot
 * rectangle for two chart types.
 */
package app.layout;

import app.core.Color2;

import java.util.ArrayList;

final class ChartRenderer {

    /**
     * Returns the label text for point index, where value is that point's fraction of the total.
     * Category, value and percent texts are all formatted first, then joined by the format's flags
     * or substituted into its custom format.
     */
    private static String formatLabel(ElementNode2 dataNode, int index, double value) {
        PageView page = dataNode.getContext();
        SpacingKind pt = dataNode.getRunQueue().pointAt(index);
        ArrayList labels = page.getChildren().getItems();
        CanvasBase xAxis = page.getHorizontalBar();

        // A hidden point gets an empty label before anything is formatted.
        if (GeometryUtil2.isHidden(pt)) return "";

        CellFormat f = pt.getShadowFormat();
        String seriesName = dataNode.getLabel();

        // Category name (x-axis)
        String categoryName = "";
        {
            // With auto width or currency, the category text and flag come from the page's label
            // list; otherwise the format's display text and date flag are used.
            boolean autoWidth = f.isAutoWidth();
            if (f.isCurrency()) autoWidth = true;
            String formatStr = "";
            if (!f.isCurrency()) formatStr = f.getDisplayText();
            if (autoWidth) {
                String text = "";
                // An out-of-range index gives empty text and false, and an index outside the
                // x-axis list falls back to the page name.
                if (index >= 0 && index < labels.size()) {
                    text = ((ChartLabel)labels.get(index)).getText();
                }
                boolean b = false;
                if (index >= 0 && index < labels.size()) {
                    b = ((ChartLabel)labels.get(index)).isFlagged();
                }
                if (index >= 0 && index < xAxis.childList.size()) {
                    categoryName = FormatHelper.format(page.getLocale(), xAxis.childList.get(index), text, b, page.getFormatOptions());
                } else {
                    categoryName = page.getName();
                }
            } else {
                // Here only -1 falls back to the page name; any other index is looked up in the
                // x-axis list directly.
                if (index != -1) {
                    categoryName = FormatHelper.format(page.getLocale(), xAxis.childList.get(index), formatStr, f.isDate(), page.getFormatOptions());
                } else {
                    categoryName = page.getName();
                }
            }
        }

        // Value (y-axis)
        String valueName = "";
        {
            // This is the same switch as for the category. When it is set, the point's own format
            // text and visibility flag are used; otherwise the display text and read-only flag are
            // used.
            boolean isCurrency = f.isAutoWidth();
            if (f.isCurrency()) isCurrency = true;
            String formatStr = "";
            if (!f.isCurrency()) {
                formatStr = f.getDisplayText();
            }
            if (isCurrency) {
                valueName = FormatHelper.format(page.getLocale(), pt.getValue(), pt.getFormatText(), pt.isVisible(), page.getFormatOptions());
            } else {
                valueName = FormatHelper.format(page.getLocale(), pt.getValue(), formatStr, f.isReadOnly(), page.getFormatOptions());
            }
        }

        // Percentage
        String percent = "";
        {
            boolean isPercent = f.isAutoWidth();
            String fmt = "0%";

            // The fixed 0% pattern is used when auto width is on or the display text is empty or
            // General; any other display text becomes the pattern.
            if (isPercent || "".equals(f.getDisplayText()) || "General".equals(f.getDisplayText())) {
                percent = FormatHelper.format(page.getLocale(), value, "0%", false, page.getFormatOptions());
            } else {
                if (!"".equals(f.getDisplayText())) {
                    fmt = f.getDisplayText();
                }
                percent = FormatHelper.format(page.getLocale(), value, fmt, f.isReadOnly(), page.getFormatOptions());
            }
        }

        String result = "";
        String separator = f.getSeparatorText();

        // Parts are added in the fixed order series, category, value, percent, each only when its
        // flag is set. The separator goes in only after a non-empty result, so with the date and
        // boolean flags and separator ", " the label is the category, then ", ", then the value.
        if (f.getCustomFormat() == null) {
            // No custom format — build from series/category/value/percent flags
            if (f.isFormula()) result += seriesName;
            if (f.isDate()) {
                if (!"".equals(result)) result += separator;
                result += categoryName;
            }
            if (f.isBoolean()) {
                if (!"".equals(result)) result += separator;
                result += valueName;
            }
            if (f.isCurrency()) {
                if (!"".equals(result)) result += separator;
                result += percent;
            }
        } else {
            // Custom format with placeholders
            if (f.hasValidations()) {
                // Each validation entry has the first placeholder found, in this order, replaced.
                // The replaced text is stored back into the entry, so the placeholder is gone from
                // it afterwards, and all entry names are concatenated.
                for (int k = 0; k < f.getValidation().getCount(); k++) {
                    ChartSource v = f.getValidation().get(k);
                    if (v.getName().indexOf("[SERIES NAME]") >= 0) {
                        String replaced = StringUtil.replace(v.getName(), "[SERIES NAME]", seriesName);
                        v.setName(replaced);
                    } else if (v.getName().indexOf("[CATEGORY NAME]") >= 0) {
                        String replaced = StringUtil.replace(v.getName(), "[CATEGORY NAME]", categoryName);
                        v.setName(replaced);
                    } else if (v.getName().indexOf("[VALUE]") >= 0) {
                        String replaced = StringUtil.replace(v.getName(), "[VALUE]", valueName);
                        v.setName(replaced);
                    } else if (v.getName().indexOf("[PERCENTAGE]") >= 0) {
                        String replaced = StringUtil.replace(v.getName(), "[PERCENTAGE]", percent);
                        v.setName(replaced);
                    }
                    result += v.getName();
                }
            } else {
                // An empty custom format gives no label. Only the first placeholder kind found is
                // replaced, so for "[VALUE] [PERCENTAGE]" only [VALUE] is substituted. [XVALUE]
                // takes the category text and [YVALUE] the value text.
                result = f.getCustomFormat();
                if ("".equals(result)) return "";
                if (result.indexOf("[SERIES NAME]") >= 0) {
                    result = StringUtil.replace(result, "[SERIES NAME]", seriesName);
                } else if (result.indexOf("[CATEGORY NAME]") >= 0) {
                    result = StringUtil.replace(result, "[CATEGORY NAME]", categoryName);
                } else if (result.indexOf("[VALUE]") >= 0) {
                    result = StringUtil.replace(result, "[VALUE]", valueName);
                } else if (result.indexOf("[XVALUE]") >= 0) {
                    result = StringUtil.replace(result, "[XVALUE]", categoryName);
                } else if (result.indexOf("[YVALUE]") >= 0) {
                    result = StringUtil.replace(result, "[YVALUE]", valueName);
                }
            }
        }

        return result;
    }

    /**
     * Insets plotArea[0] in place, and only for chart types 45 and 48 with an active side panel
     * and a positive size. It first moves each side in by 4. Then, when the data node has a
     * pending run of queue type 4 or 0, it moves each side in by round(padding/100*6) more; with
     * paddingX 50 that is round(3.0) = 3, so the width loses 6 more.
     */
    static void adjustPlotArea(PageView page, Rect2[] plotArea, ElementNode2 dataNode) {
        if (plotArea[0].getWidth() <= 0 || plotArea[0].getHeight() <= 0) return;
        if (page.getChartType() != 45 && page.getChartType() != 48) return;

        if (!page.getSidePanel().isActive()) return;

        plotArea[0].setX(plotArea[0].getX() + 4);
        plotArea[0].setY(plotArea[0].getY() + 4);
        plotArea[0].setWidth(plotArea[0].getWidth() - 8);
        plotArea[0].setHeight(plotArea[0].getHeight() - 8);

        // The first 4-pixel inset stays in place even when this check returns.
        if (!dataNode.hasPendingRun()) return;
        if (dataNode.getQueue().getType() != 4 &&
            dataNode.getQueue().getType() != 0) return;

        int lineThick = MathUtil2.round((page.getPaddingX() / 100.0F) * 6);
        int fillWidth = MathUtil2.round((page.getPaddingY() / 100.0F) * 6);

        plotArea[0].setX(plotArea[0].getX() + lineThick);
        plotArea[0].setY(plotArea[0].getY() + fillWidth);
        plotArea[0].setWidth(plotArea[0].getWidth() - lineThick * 2);
        plotArea[0].setHeight(plotArea[0].getHeight() - fillWidth * 2);
    }

    static void renderChart(Canvas2 canvas, PageView page) {
        // First data node
        ElementNode2 dataNode = (ElementNode2)page.getChildren().getNodes().get(0);
        DataSeries2 queue = dataNode.getRunQueue();

        // Colors
        Color2[] colors = new Color2[queue.getCount()];
        Color2[] palette = page.getRenderer().getColorScheme().createColors(page.getBaseColor(), queue.getCount());
        for (int i = 0; i < queue.getCount(); i++) {
            SpacingKind pt = queue.pointAt(i);
            // A closed node gives each point its own palette colour; otherwise every point takes
            // the marker colour. The colour is written into the point's text format and read back,
            // so the points keep it after drawing.
            if (dataNode.isClosed()) {
                pt.getTextFormat().setColor(palette[i]);
            } else {
                pt.getTextFormat().setColor(dataNode.getMarkers().getColor());
            }
            colors[i] = pt.getTextFormat().getColor();
        }

        // Values
        double[] pieValue = new double[queue.getCount()];
        for (int i = 0; i < queue.getCount(); i++) {
            // Slices are sized by magnitude, so a value of -3 counts as 3.
            pieValue[i] = Math.abs(queue.pointAt(i).getValue());
        }

        // Labels
        String[] pieName = new String[queue.getCount()];
        double totalValue = 0.0;
        double percent = 0.0;

        for (int i = 0; i < queue.getCount(); i++) {
            totalValue += Math.abs(queue.getPoint(i).getValue());
        }

        // An all-zero total draws nothing. This return comes before the canvas state is saved, so
        // nothing needs restoring.
        if (totalValue == 0.0) return;

        for (int i = 0; i < queue.getCount(); i++) {
            double val = Math.abs(queue.pointAt(i).getValue());

            if (totalValue != 0.0) {
                // For values 1 and 3 the total is 4, so the fractions are 0.25 and 0.75.
                percent = val / totalValue;
            }

            pieName[i] = formatLabel(dataNode, i, percent);
            percent = 0.0;
        }

        // Geometry from side panel
        Rect2[] plotArea = new Rect2[1];
        Rect2 panel = page.getSidePanel().bounds;
        // This is a copy, so layoutPlot shrinks it and not the side panel's own bounds.
        plotArea[0] = new Rect2(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());

        // This must run before RadialLayout is built, because it sets the page rotation that the
        // layout is given.
        layoutPlot(plotArea, page);
        Rect2 geom = plotArea[0];

        // Halve scales greater than 1
        for (int i = 0; i < queue.getCount(); i++) {
            SpacingKind pt = queue.pointAt(i);
            if (pt.getParaFormat().isEnabled() &&
                pt.getParaFormat().getScaleInfo().getScale() > 1.0) {
                // The original scale is kept in savedScale, so a scale of 3.0 is saved and drawn
                // as 1.5.
                pt.getParaFormat().getScaleInfo().savedScale =
                    pt.getParaFormat().getScaleInfo().getScale();
                pt.getParaFormat().getScaleInfo().setScale(
                    pt.getParaFormat().getScaleInfo().getScale() * 0.5);
            }
        }

        GraphicsState state = canvas.saveState();
        // Render mode 4 holds only until the state saved here is restored at the end.
        canvas.setRenderMode(4, true);

        RadialLayout pieStyle = new RadialLayout(
            geom.getX(), geom.getY(),
            geom.getWidth(), geom.getHeight(),
            pieValue, colors,
            page.getRotation(),
            pieName, queue);
        try {
            pieStyle.update(dataNode);
            pieStyle.draw(canvas);
            pieStyle.renderLabels(canvas, dataNode);
        } finally {
            // refresh runs even when update, draw or renderLabels throws.
            pieStyle.refresh();
        }

        // Restore saved scales
        for (int i = 0; i < queue.getCount(); i++) {
            SpacingKind pt = queue.pointAt(i);
            // Any point with a non-zero savedScale gets that scale back, which undoes the halving
            // above.
            if (pt.getParaFormat().isEnabled() &&
                pt.getParaFormat().getScaleInfo().savedScale != 0.0) {
                pt.getParaFormat().getScaleInfo().setScale(
                    pt.getParaFormat().getScaleInfo().savedScale);
            }
        }

        canvas.restoreState(state);
    }

    /**
     * Shrinks geometry[0] to the pie's area and then sets the page rotation from it. The padding
     * is 3/400 of each dimension per side, so a 400-wide area loses round(3) = 3 on each side.
     */
    private static void layoutPlot(Rect2[] geometry, PageView page) {
        // Pie padding: padX = round(width/400*3), padY = round(height/400*3)
        int padX = MathUtil2.round((geometry[0].getWidth() / 400.0F) * 3);
        int padY = MathUtil2.round((geometry[0].getHeight() / 400.0F) * 3);

        geometry[0].setX(geometry[0].getX() + padX);
        geometry[0].setY(geometry[0].getY() + padY);
        geometry[0].setWidth(geometry[0].getWidth() - padX * 2);
        geometry[0].setHeight(geometry[0].getHeight() - padY * 2);

        // 1/7 divided by cos(10 degrees)
        double depthFactor = 0.1428571492433548 / Math.cos(0.17453292519943295);
        // The page margin is read as an angle in degrees.
        double rotationInRad = page.getMargin() * Math.PI / 180.0;

        // Both candidates use k = sin(angle) + depth%*depthFactor/100*cos(angle). The width times
        // k is a candidate height, and the height divided by k is a candidate width.
        double pieAreaW = geometry[0].getWidth() *
            (Math.sin(rotationInRad) + (page.getDepthPercent() * depthFactor / 100.0) * Math.cos(rotationInRad));
        double pieAreaH = geometry[0].getHeight() /
            (Math.sin(rotationInRad) + (page.getDepthPercent() * depthFactor / 100.0) * Math.cos(rotationInRad));

        // The candidate that fits is centred. After padding, width 200, height 150, margin 30 and
        // depth 100 give k of about 0.5 + 0.126 = 0.626 and a candidate height of 125.1, which is
        // at most 150. So y moves down by 75 - 62.6 = 12.4, and the height is set from
        // limit(125.1).
        if (pieAreaW <= geometry[0].getHeight()) {
            geometry[0].setY(MathUtil2.limit(geometry[0].getY() +
                (geometry[0].getHeight() / 2.0F) - pieAreaW / 2.0));
            geometry[0].setHeight(MathUtil2.limit(pieAreaW));
        } else {
            geometry[0].setX(MathUtil2.limit(geometry[0].getX() +
                (geometry[0].getWidth() / 2.0F) - pieAreaH / 2.0));
            geometry[0].setWidth(MathUtil2.limit(pieAreaH));
        }

        // The rotation is width*depthFactor*depth%/100*cos(angle)/height; for the example,
        // 200*0.145*1*0.866/125.1 is about 0.2.
        page.setRotation((float)(geometry[0].getWidth() * depthFactor * page.getDepthPercent() / 100.0 *
            Math.cos(rotationInRad) / geometry[0].getHeight()));
    }
}
