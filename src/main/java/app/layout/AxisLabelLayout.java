/*
 * Positions a list of measured axis labels. measure folds the items into extent (the largest
 * yOffset) and totalSize (the sum of kind), and layoutAligned relies on those values. layout
 * routes on the text rotation: 0, 255, 90 and -90 go to layoutAligned, which sets each item's
 * width and xOffset from the area size, padding and layout type. Any other angle goes to
 * layoutRotated, which staggers items along the slant. Both write into the shared items list and
 * the inherited extent, totalSize and type fields.
 */
package app.layout;

import java.util.ArrayList;

abstract class AxisLabelLayout extends LabelBlock {
    AxisLabelLayout(StyleSet style, float offsetX, float offsetY, float size, double[] bounds) {
        super(style, offsetX, offsetY, size, bounds);
    }

    /**
     * Gives each item a running position in width and, in xOffset, the summed kind of all earlier
     * items, so items follow one another along the rotated baseline. The step to the next position
     * depends on this.type and on sin, cos and tan of the angle.
     */
    private void layoutRotated(StyleSet style) {
        int rotation = style.getTextStyle().getRotation();
        // Converts degrees to radians: a rotation of 45 gives 0.25 * PI.
        double angle = (double)((float)rotation / 180.0F) * Math.PI;
        int index = 0;
        float position = 0.0F;
        float maxExtent = 0.0F;

        for (int i = 0; i < this.items.size(); ++i) {
            TextMeasure item = (TextMeasure)this.items.get(i);
            float itemExtent = item.yOffset;
            if (itemExtent > maxExtent) {
                float itemKind = item.kind;
                maxExtent = itemExtent;
            }
        }

        // Positive angles move later items forward; negative angles, handled below with the angle
        // negated, move them back.
        if (rotation > 0) {
            float sin = (float)Math.sin(angle);
            float cos = (float)Math.cos(angle);
            float tan = (float)Math.tan(angle);
            float offset = 0.0F;
            while (index < this.items.size()) {
                TextMeasure item = (TextMeasure)this.items.get(index);
                item.width = position;
                item.xOffset = offset;
                // The last item gets its values, but no step is computed because there is no next
                // item.
                if (index == this.items.size() - 1) {
                    return;
                }

                // xOffset of item k is the sum of kind over items before it: with kinds 10 and 12,
                // the second item gets 10.
                offset += item.kind;
                ++index;
                TextMeasure next = (TextMeasure)this.items.get(index);
                int layoutType = this.type;
                if (layoutType != 257) {
                    if (layoutType == 259) {
                        // Type 259 adds the yOffset difference between neighbours and steps by the
                        // current item's kind rather than the next one's.
                        position += item.yOffset - next.yOffset + item.kind / tan;
                        continue;
                    }

                    if (layoutType == 1802) {
                        // Type 1802 adjusts the step by half the difference between the projected
                        // spans of the next and current items.
                        float itemSpan = item.yOffset * sin + item.kind * cos;
                        float nextExtent = next.yOffset * sin;
                        float nextKind = next.kind;
                        position = position + nextKind / tan - (nextExtent + nextKind * cos - itemSpan) * 0.5F / sin;
                        continue;
                    }
                }

                // Plain step for 257 and other types: at 45 degrees tan is 1, so a next item of
                // kind 12 moves position by 12.
                position += next.kind / tan;
            }
            return;
        }

        if (rotation < 0) {
            double negated = -angle;
            float sin = (float)Math.sin(negated);
            float cos = (float)Math.cos(negated);
            float tan = (float)Math.tan(negated);
            float offset = 0.0F;
            while (index < this.items.size()) {
                TextMeasure item = (TextMeasure)this.items.get(index);
                item.width = position;
                item.xOffset = offset;
                if (index == this.items.size() - 1) {
                    return;
                }

                offset += item.kind;
                ++index;
                TextMeasure next = (TextMeasure)this.items.get(index);
                int layoutType = this.type;
                if (layoutType != 257) {
                    if (layoutType != 259 && layoutType == 1802) {
                        float itemExtent = item.yOffset * sin;
                        float itemKind = item.kind;
                        position = position - itemKind / tan - (next.yOffset * sin + next.kind * cos - (itemExtent + itemKind * cos)) * 0.5F / sin;
                        continue;
                    }

                    // Under negative rotation, types other than 257 and 1802 step back by the
                    // yOffset difference plus the next item's kind over tan.
                    position -= next.yOffset - item.yOffset + next.kind / tan;
                    continue;
                }

                // Type 257 steps back by the current item's kind over tan.
                position -= item.kind / tan;
            }
            return;
        }
    }

    /**
     * Lays out items for horizontal or vertical text. extent grows by the style padding, or
     * becomes the area width scaled by 72 over pointScale when auto-sized; available is the area
     * height on the same scale.
     */
    private void layoutAligned(StyleSet style) {
        this.extent += style.getPadding();
        if (this.isAutoSized()) {
            this.extent = this.areaWidth / LabelBlock.pointScale * 72.0F;
        }

        float available = this.areaHeight / LabelBlock.pointScale * 72.0F;
        float shift = 0.0F;
        float gap = 0.0F;
        // For format codes 807 and 1821, items are stretched or squeezed to fill available when
        // the overflow is under a sixth of totalSize, since ratio * totalSize / size reduces to
        // totalSize / 6. Example: three items totalling 90 with 100 available get a gap of 5; a
        // total of 120 overflows by 20, which is not under 20, so nothing changes.
        if ((this.formatCode == 807 || this.formatCode == 1821) && this.items.size() > 0) {
            float ratio = (float)this.items.size() / 6.0F;
            if (this.totalSize - available < ratio * this.totalSize / (float)this.items.size()) {
                if (this.items.size() > 1) {
                    gap = (available - this.totalSize) / (float)(this.items.size() - 1);
                } else if (this.items.size() == 1) {
                    shift += (available - this.totalSize) / 2.0F;
                }

                this.totalSize = available;
            }
        }

        // Walks from the last item to the first, so each item's xOffset drops by the initial shift
        // plus the kind and gap of every item after it.
        for (int i = this.items.size() - 1; i >= 0; --i) {
            TextMeasure item = (TextMeasure)this.items.get(i);
            item.xOffset -= shift;
            shift += item.kind + gap;
            float position;
            // Types 257 and 259 align to an edge with padding + 1, on opposite sides for the same
            // isReversed value. Types 1286 and 1802 centre the item, 807 and 1821 set width 1 and
            // spread children by padding, and any other type leaves width unchanged.
            if (this.type != 257) {
                if (this.type != 259) {
                    if (this.type != 807) {
                        if (this.type != 1286 && this.type != 1802) {
                            if (this.type != 1821) {
                                continue;
                            }

                            item.width = 1.0F;
                            this.extent = this.areaWidth / LabelBlock.pointScale * 72.0F;
                            // Children are spread only when the item's flag is not set.
                            if (item.children.size() >= 2 && !item.flag) {
                                item.padding = (this.extent - 2.0F - item.yOffset) / (float)(item.children.size() - 1);
                            }

                            // A non-negative padding on the last item is reset to 0; a negative
                            // one is kept.
                            if (item.padding < 0.0F || i != this.items.size() - 1) {
                                continue;
                            }

                            item.padding = 0.0F;
                            continue;
                        }
                    } else {
                        item.width = 1.0F;
                        this.extent = this.areaWidth / LabelBlock.pointScale * 72.0F;
                        if (item.children.size() >= 2) {
                            // A leading gap adds two slots. Example: extent 200, yOffset 50 and
                            // four children give padding (200 - 2 - 50) / 3, about 49.3, or / 5,
                            // 29.6, with the gap.
                            int slots = this.hasLeadingGap() ? item.children.size() + 1 : item.children.size() - 1;
                            item.padding = (this.extent - 2.0F - item.yOffset) / (float)slots;
                            continue;
                        }

                        // A single child is centred; with no children, width stays 1.
                        if (item.children.size() != 1) {
                            continue;
                        }
                    }

                    position = (this.extent - item.yOffset) / 2.0F;
                } else {
                    // Inverted type 259 items only get width 1 and no edge position.
                    if (this.inverted) {
                        item.width = 1.0F;
                        continue;
                    }

                    if (style.isReversed()) {
                        position = style.getPadding() + 1.0F;
                    } else {
                        position = this.extent - item.yOffset - 1.0F - style.getPadding();
                    }
                }
            } else if (!style.isReversed()) {
                position = style.getPadding() + 1.0F;
            } else {
                position = this.extent - item.yOffset - 1.0F - style.getPadding();
            }

            item.width = position;
        }

    }

    @Override
    protected void layout(StyleSet style) {
        int rotation = style.getTextStyle().getRotation();
        // Only these four values take the aligned path; angles such as 45 or -30 go to
        // layoutRotated.
        if (rotation == 0 || rotation == 255 || rotation == 90 || rotation == -90) {
            this.layoutAligned(style);
        } else {
            this.layoutRotated(style);
        }

    }

    @Override
    protected void measure() {
        // Only raises extent and adds to totalSize, resetting neither, so the results build on
        // what the fields held before the call.
        for (TextMeasure item : (ArrayList<TextMeasure>) this.items) {
            if (this.extent < item.yOffset) {
                this.extent = item.yOffset;
            }

            this.totalSize += item.kind;
        }

    }

    /**
     * True only when there are items, the chart has a plot area and an axis format with a brush of
     * style 3 or 4, and the chart mode is not 4.
     */
    protected boolean isAutoSized() {
        if (this.items.size() == 0) {
            return false;
        } else if (this.chart.getPlotArea() != null && this.chart.getAxisFormat() != null && this.chart.getAxisFormat().getBrush() != null) {
            LabelFill brush = this.chart.getAxisFormat().getBrush();
            return !(brush.getStyle() != 3 && brush.getStyle() != 4) && this.chart.getMode() != 4;
        } else {
            return false;
        }
    }

    protected boolean hasLeadingGap() {
        // Calls getAxisFormat without a null check, so an axis format must exist. Also requires
        // its offset flag, non-null settings and indent 2.
        return this.chart.getAxisFormat().isOffset() && this.settings != null && this.settings.getIndent() == 2;
    }
}
