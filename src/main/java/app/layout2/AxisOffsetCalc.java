/*
 * Computes three integer offsets for a text block node laid out by a WrapLayout, all from a
 * CellBoundsCalculator over the node's box. The constructor does all the work. The primary and
 * secondary offsets come from the first bounds and the range, and are signed by the bottom-to-top
 * direction. The main offset comes from computeOffset, which builds an outer and inner edge pair
 * for the rotation code and then applies spacing and gap adjustments. The getters only return the
 * stored values.
 */
package app.layout2;

final class AxisOffsetCalc {
    private int primaryOffset;

    private int secondaryOffset;

    private int offset;

    AxisOffsetCalc(final WrapLayout layout, final int rotation) {
        LayoutBox box = (LayoutBox) ((TextBlockNode) layout.getSource()).getBox();
        CellBoundsCalculator calc = new CellBoundsCalculator(box);
        int margin = 0;
        // Bottom-to-top blocks use negated sizes and other blocks use offsets. With no valid
        // depth, or when the range size reaches the quarter line gap, the margin becomes the
        // negated larger of the two: size 3 with gap 5 and no depth gives -5, and size 8 gives -8.
        if (((TextBlockNode) layout.getSource()).getFormat().isBottomToTop()) {
            primaryOffset = -calc.getFirstBounds().getOuter().getSize();
            margin = calc.getRange().getSize();
            if (!calc.hasValidDepth() || margin >= WrapLayout.quarterLineGap) {
                margin = -Math.max(margin, WrapLayout.quarterLineGap);
            }
        } else {
            primaryOffset = calc.getFirstBounds().getOuter().getOffset();
            margin = calc.getRange().getOffset();
        }

        secondaryOffset = margin;
        offset = computeOffset(layout, rotation, calc);
    }

    private static int computeOffset(final WrapLayout layout, final int rotation,
                                     final CellBoundsCalculator calc) {
        EdgePair axis = buildAxisData(calc, rotation);
        TextBlockNode node = (TextBlockNode) layout.getSource();
        boolean bottomToTop = node.getFormat().isBottomToTop();
        boolean spacingApplies = layout.getSpacing().getRule() == 1;
        boolean multipleLinesAdjust = false;
        // The quarter-line adjustment needs no valid depth and table props that are not hidden,
        // and it only takes effect for rotation 3.
        if ((spacingApplies || bottomToTop) && !calc.hasValidDepth()
                && !node.getTableProps2().isHidden()) {
            multipleLinesAdjust = true;
        }

        int btmAdjust = 0;
        if (multipleLinesAdjust && rotation == 3) {
            btmAdjust = WrapLayout.quarterLineGap;
        }

        int startAdjust = 0;
        int bottom = 0;
        Span2 bounds = axis.getOuter();
        if (bottomToTop) {
            startAdjust = -bounds.getSize();
            bottom = -Math.max(axis.getInner().getSize(), btmAdjust);
        } else {
            startAdjust = bounds.getOffset();
            bottom = axis.getInner().getOffset() - btmAdjust;
        }

        // Hidden table props cancel the start adjustment for every rotation.
        if (node.getTableProps2().isHidden()) {
            startAdjust = 0;
        }

        int offset = 0;
        // Rotation 1 adds the spacing before it, and the inner end position when top-to-bottom.
        // Rotation 3 subtracts the spacing after it, and the outer end position when
        // top-to-bottom. Spacing only counts when its rule is 1.
        switch (rotation) {
            case 1:
                offset = -startAdjust;
                if (spacingApplies) {
                    offset += layout.getSpacing().getBefore();
                    if (!bottomToTop) {
                        offset += axis.getInner().getEndPosition();
                    }
                }
                break;
            case 2:
                // Midpoint between bottom and start: bottom -10 and startAdjust 4 give (-10 - 4) /
                // 2 = -7, because integer division rounds toward zero.
                offset = (bottom - startAdjust) / 2;
                break;
            case 3:
                offset = bottom;
                if (spacingApplies) {
                    offset -= layout.getSpacing().getAfter();
                    if (!bottomToTop) {
                        offset -= bounds.getEndPosition();
                    }
                }
                break;
            default:
                offset = -startAdjust;
                break;
        }

        return offset;
    }

    private static EdgePair buildAxisData(final CellBoundsCalculator calc, final int rotation) {
        EdgePair axis = new EdgePair();
        // Rotations 1 and 2 take the outer edge from the first bounds and rotation 3 takes it from
        // the overall bounds; the default case sets only the outer edge.
        switch (rotation) {
            case 1:
                axis.setOuter(calc.getFirstBounds().getOuter());
                axis.setInner(calc.getBounds().getInner());
                break;
            case 2:
                axis.setOuter(calc.getFirstBounds().getOuter());
                axis.setInner(calc.getRange());
                break;
            case 3:
                axis.setOuter(calc.getBounds().getOuter());
                axis.setInner(calc.getRange());
                break;
            default:
                axis.setOuter(calc.getFirstBounds().getOuter());
                break;
        }

        return axis;
    }

    final int getOffset() {
        return offset;
    }

    final int getSecondaryOffset() {
        return secondaryOffset;
    }

    final int getPrimaryOffset() {
        return primaryOffset;
    }
}
