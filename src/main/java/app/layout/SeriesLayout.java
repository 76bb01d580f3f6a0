/*
 * Lays out a series' points in a plot rectangle. Each point's x is mapped to a slot position along
 * one axis, and its y to an offset from the baseline. Size and error-bar extents are recorded on
 * the element's row sources, and label anchor points are collected. After the per-point pass,
 * layoutPoints hands the anchors to AxisPointLayout.placePoints and then clampPoints, which moves
 * auto-positioned labels onto anchors inside the plot.
 */
package app.layout;

import java.util.ArrayList;
import java.util.List;

final class SeriesLayout {
    /**
     * Returns the label entries, or null when skipOutput is set. With skipOutput only the extents
     * are recorded. Only queue points with index below count are visited.
     */
    static ArrayList layoutPoints(Canvas2 drawTarget, ElementNode2 iWindowsElement, Rect2 rect2D, float baseline, double minValue, int count, boolean skipOutput) {
        PageView d = iWindowsElement.getContext();
        ScrollBar categoryAxis;
        ScrollBar depthAxis;
        // Element state 1 takes the horizontal and title bars; any other state takes the vertical
        // and footer bars.
        if (iWindowsElement.getState() == 1) {
            categoryAxis = d.getHorizontalBar();
            depthAxis = d.getTitleBar();
        } else {
            categoryAxis = d.getVerticalBar();
            depthAxis = d.getFooterBar();
        }

        // Axis type 2 is handled wholly by AxisPointLayout, and none of the code below runs for
        // it.
        if(categoryAxis.getAxisType() == 2) {
            return AxisPointLayout.layoutForAxisType(drawTarget, iWindowsElement, rect2D, baseline, minValue, skipOutput);
        } else {
            // Log-scale axes are turned into scaled values here, so the slot and offset arithmetic
            // below stays linear.
            double categoryMin = depthAxis.isLogScale()?depthAxis.scaleValue(depthAxis.getMin()):depthAxis.getMin();
            double categoryMax = depthAxis.isLogScale()?depthAxis.scaleValue(depthAxis.getMax()):depthAxis.getMax();
            double baselineVal = depthAxis.isLogScale()?depthAxis.scaleValue(minValue):minValue;
            double valueAxisMin = categoryAxis.isLogScale()?categoryAxis.scaleValue(categoryAxis.getMin()):categoryAxis.getMin();
            double valueAxisMax = categoryAxis.isLogScale()?categoryAxis.scaleValue(categoryAxis.getMax()):categoryAxis.getMax();
            // When the context is enabled and the bar asks for clipping, the x range is narrowed
            // to lie within the y range; it is never widened.
            if(d.getContext().isEnabled() && categoryAxis.clipToRange) {
                if(valueAxisMin < categoryMin) {
                    valueAxisMin = categoryMin;
                }

                if(valueAxisMax > categoryMax) {
                    valueAxisMax = categoryMax;
                }
            }

            iWindowsElement.isTagged();
            iWindowsElement.getFooterStyles();
            iWindowsElement.getRowStyles();
            iWindowsElement.getHeaderRun();
            iWindowsElement.getFooterRun();
            ArrayList labels = new ArrayList();
            double slotHeight = valueAxisMax - valueAxisMin;
            double slots = slotHeight;
            // On a discrete axis without a fixed range, placing points between ticks adds one slot
            // and half padding adds half a slot. For example, min 0 and max 4 between ticks gives
            // 5 slots.
            if(categoryAxis.discrete && !categoryAxis.fixedRange) {
                if(categoryAxis.isBetweenTicks()) {
                    slots = slotHeight + 1.0D;
                }

                if(categoryAxis.halfPadding && !categoryAxis.isBetweenTicks()) {
                    slots += 0.5D;
                }
            }

            // Pixel width of one slot: 5 slots over a width of 500 gives 100.
            double slotHeightScaled = rect2D.getWidth() / slots;
            ArrayList points = new ArrayList();
            IntStack xValues = new IntStack();
            DataSeries2 dataQueue = iWindowsElement.getRunQueue();
            int i = 0;

            // When output is produced, each index below count adds one entry to both points and
            // xValues, so both lists stay aligned with the point index.
            while(i < count) {
                SpacingKind shape = dataQueue.pointAt(i);
                if(shape != null && !shape.isHidden() && !shape.isBlank()) {
                    double index = shape.getX();
                    DataSeries rowSource = iWindowsElement.getRowSourceLazy();
                    if(categoryAxis.getAxisType() == 2) {
                        index = AxisIndexMapper.mapIndex(categoryAxis.getUnit(), (int)index, d.getIndexBase());
                    }

                    float slotWidth = (float)slotHeightScaled;
                    // With 100 per slot and a minimum of 0, x = 2 gives 200, or 250 between ticks
                    // where points sit at slot centres. A reversed axis measures this offset from
                    // the right edge.
                    double xOffset = slotWidth * (index - valueAxisMin);
                    if(categoryAxis.isBetweenTicks()) {
                        xOffset += slotWidth / 2.0F;
                    }

                    double centerX;
                    if(categoryAxis.isReversed()) {
                        centerX = rect2D.getLeft() + rect2D.getWidth() - xOffset;
                    } else {
                        centerX = rect2D.getLeft() + xOffset;
                    }

                    if(rowSource.getRowCount() != 1) {
                        rowSource.getRowCount();
                    }

                    // The y offset scales the value's distance from the baseline value by height
                    // over the y range. Height 200, value 30, baseline 10 and range 100 give 40,
                    // limited to ten heights either way.
                    double value = shape.getY();
                    double valueRange = categoryMax - categoryMin;
                    int height = rect2D.getHeight();
                    // Offset from the baseline, limited to ten times the plot height either way
                    double yOffset = Math.max(-rect2D.getHeight() * 10, Math.min(height * ((value - baselineVal) / valueRange), rect2D.getHeight() * 10));
                    float pointX = (float)centerX;
                    Point point = new Point(pointX, baseline);
                    float primaryExtent;
                    float secondaryExtent;
                    if(rowSource != null) {
                        double primary;
                        double secondary;
                        // Mode 0 reads per-point values from the primary and secondary item lists,
                        // using 0 when a list is too short. Mode 1 uses the fixed scale for both.
                        // Mode 2 takes the scale as a percentage of the point's x. Any other mode
                        // gives 0.
                        switch(rowSource.getColumns()) {
                            case 0:
                                if(rowSource.getPrimaryItems().size() > i) {
                                    primary = rowSource.numericValue(rowSource.getPrimaryItems().get(i));
                                } else {
                                    primary = 0.0D;
                                }

                                if(rowSource.getSecondaryItems().size() > i) {
                                    secondary = rowSource.numericValue(rowSource.getSecondaryItems().get(i));
                                } else {
                                    secondary = 0.0D;
                                }
                                break;
                            case 1:
                                primary = rowSource.getScale();
                                secondary = primary;
                                break;
                            case 2:
                                primary = rowSource.getScale() * shape.getX() / 100.0D;
                                secondary = primary;
                                break;
                            default:
                                primary = 0.0D;
                                secondary = 0.0D;
                                break;
                        }

                        double extent = rect2D.getWidth();
                        // A row count of 3 drops one slot width from the extent. Extents are the
                        // value over the x span times that extent, so 1 over a span of 4 across
                        // 500 gives 125.
                        if(rowSource.getRowCount() == 3) {
                            extent -= slotHeightScaled;
                        }

                        primaryExtent = (float)(primary / slotHeight * extent);
                        secondaryExtent = (float)(extent * (secondary / slotHeight));
                        // The offset is subtracted from y unless the depth axis is reversed, the
                        // same rule the label point uses below.
                        point.setY(!depthAxis.isReversed() ? point.getY() - (float)yOffset : point.getY() + (float)yOffset);
                    } else {
                        primaryExtent = 0.0F;
                        secondaryExtent = 0.0F;
                    }

                    rowSource.addShape(point, primaryExtent, secondaryExtent);
                    DataSeries errorSource = iWindowsElement.getRowSource();
                    float lowerExtent;
                    float upperExtent;
                    // Error extents are skipped for row count 2 and for points that opt out.
                    // ErrorBarCalculator fills the one-element lower and upper arrays.
                    if(errorSource != null && errorSource.getRowCount() != 2 && !shape.skipsErrorBars()) {
                        double[] lower = new double[]{0.0D};
                        double[] upper = new double[]{0.0D};
                        DataSeries2 runs = iWindowsElement.getRunQueue();
                        ErrorBarCalculator.compute(depthAxis, errorSource, value, i, runs, count, lower, upper);
                        double lowerValue = lower[0];
                        double upperValue = upper[0];
                        // On a linear axis each bound converts to pixels directly. On a log axis
                        // the bounds become distances from the value's own pixel extent, so a
                        // lower bound under the value gives a positive lower extent.
                        if(!depthAxis.isLogScale()) {
                            float range = (float)valueRange;
                            lowerExtent = (float)lowerValue / range * rect2D.getHeight();
                            upperExtent = rect2D.getHeight() * ((float)upperValue / range);
                        } else {
                            float range = (float)valueRange;
                            float valueExtent = (float)value / range * rect2D.getHeight();
                            lowerExtent = valueExtent - (float)lowerValue / range * rect2D.getHeight();
                            upperExtent = (float)upperValue / range * rect2D.getHeight() - valueExtent;
                        }
                    } else {
                        upperExtent = 0.0F;
                        lowerExtent = 0.0F;
                    }

                    errorSource.addShape(point, lowerExtent, upperExtent);
                    if(!skipOutput) {
                        double labelY = !depthAxis.isReversed() ? baseline - yOffset : baseline + yOffset;
                        Point labelPoint = new Point(pointX, (float)labelY);
                        ListUtil.add(points, labelPoint);
                        xValues.push(i);
                        CellFormat format = shape.getShadowFormat();
                        int xDecimals;
                        // Decimal places come from the raw value only on log axes, where the range
                        // checks compare rounded values; linear axes compare unrounded values.
                        if(shape.getXValue() instanceof Double && categoryAxis.isLogScale()) {
                            xDecimals = MathUtil2.decimalPlaces((Double)shape.getXValue());
                        } else {
                            xDecimals = 0;
                        }

                        int yDecimals;
                        if(shape.getYValue() instanceof Double && depthAxis.isLogScale()) {
                            yDecimals = MathUtil2.decimalPlaces((Double)shape.getYValue());
                        } else {
                            yDecimals = 0;
                        }

                        // Discrete axes accept points up to half a slot beyond either end
                        boolean outsideX;
                        if(categoryAxis.discrete) {
                            if(categoryAxis.isLogScale()) {
                                // Both sides are transformed, then rounded to the same decimals,
                                // so a point equal to a bound after rounding counts as inside.
                                outsideX = !(MathUtil2.round(categoryAxis.transformValue(shape.getX()), xDecimals) <= MathUtil2.round(categoryAxis.transformValue(valueAxisMax + 0.5D), xDecimals))
                                        || !(MathUtil2.round(categoryAxis.transformValue(shape.getX()), xDecimals) >= MathUtil2.round(categoryAxis.transformValue(valueAxisMin - 0.5D), xDecimals));
                            } else {
                                outsideX = !(shape.getX() <= valueAxisMax + 0.5D) || !(shape.getX() >= valueAxisMin - 0.5D);
                            }
                        } else if(categoryAxis.isLogScale()) {
                            outsideX = !(MathUtil2.round(categoryAxis.transformValue(shape.getX()), xDecimals) <= MathUtil2.round(categoryAxis.transformValue(valueAxisMax), xDecimals))
                                    || !(MathUtil2.round(categoryAxis.transformValue(shape.getX()), xDecimals) >= MathUtil2.round(categoryAxis.transformValue(valueAxisMin), xDecimals));
                        } else {
                            outsideX = !(shape.getX() <= valueAxisMax) || !(shape.getX() >= valueAxisMin);
                        }

                        boolean outsideY;
                        if(depthAxis.isLogScale()) {
                            outsideY = !(MathUtil2.round(depthAxis.transformValue(shape.getY()), yDecimals) <= MathUtil2.round(depthAxis.transformValue(categoryMax), yDecimals))
                                    || !(MathUtil2.round(depthAxis.transformValue(shape.getY()), yDecimals) >= MathUtil2.round(depthAxis.transformValue(categoryMin), yDecimals));
                        } else {
                            outsideY = !(shape.getY() <= categoryMax) || !(shape.getY() >= categoryMin);
                        }

                        // Each entry holds the element index, the point index, the anchor and the
                        // x axis. An entry is kept only when its format is shown and the point
                        // lies inside both ranges, or when the view includes out-of-range points.
                        if(format.isShown() && (d.includesOutOfRange() || !outsideX && !outsideY)) {
                            ListUtil.add(labels, new Object[]{iWindowsElement.getIndex(), i, labelPoint, categoryAxis});
                        }
                    }
                } else {
                    // Missing, hidden or blank points keep a null entry, so later indexes still
                    // match the queue.
                    ListUtil.add(points, null);
                    xValues.push(i);
                }

                ++i;
            }

            if(skipOutput) {
                return null;
            } else {
                // The anchors go to placePoints and then to clampPoints before the label entries
                // are returned.
                AxisPointLayout.placePoints(drawTarget, iWindowsElement, points, xValues, rect2D);
                clampPoints(drawTarget, iWindowsElement, points, rect2D);
                return labels;
            }
        }
    }

    /**
     * For each non-null anchor whose shape is visible, the label is moved onto the anchor. This
     * happens only when the anchor lies within the inflated bounds and the label is
     * auto-positioned; other labels stay where they are.
     */
    static void clampPoints(Canvas2 gfxRect, ElementNode2 iWindowsElement, List pts, Rect2 rect2D) {
        Rect2 clipBounds = new Rect2(rect2D.getLeft(), rect2D.getTop(), rect2D.getWidth(), rect2D.getHeight());
        // Inflating by one in each direction lets anchors lying on the rectangle's border still
        // count as inside.
        clipBounds.inflate(1, 1);
        int i = 0;

        for(int cnt = pts.size(); i < cnt; ++i) {
            Object theobj = pts.get(i);
            if(theobj != null) {
                SpacingKind shape = iWindowsElement.getRunQueue().pointAt(i);
                // Shapes that are invisible, filtered or placeholders keep their labels unchanged.
                if(shape == null || !shape.isInvisible() && !shape.isFiltered() && !shape.isPlaceholder()) {
                    Point pt = (Point)theobj;
                    if(!(pt.getX() < clipBounds.getLeft()) && !(pt.getY() < clipBounds.getTop()) && !(pt.getX() > clipBounds.getRight()) && !(pt.getY() > clipBounds.getBottom()) && shape.getLabel().isAutoPosition()) {
                        shape.getLabel().setPosition(pt.getX(), pt.getY());
                    }
                }
            }
        }

    }
}
