/*
 * Works out how far text moves at a tab. forAlignmentSlot measures against an aligned stop in the
 * run; forBlockAt seeks the next entry in the style's frame, falling back to the content edge or a
 * default tab interval. Each result holds a distance from the current offset, an alignment kind, a
 * table index and a flag that is true only when a slot or frame entry gave the distance.
 */
package app.layout2;

final class AlignmentInfo {
    public int offset;
    public int alignment;
    public int tableIndex;
    public boolean fitsWithin;

    private AlignmentInfo(int offset, int alignment, int tableIndex, boolean fitsWithin) {
        this.offset = offset;
        this.alignment = alignment;
        this.tableIndex = tableIndex;
        this.fitsWithin = fitsWithin;
    }

    private static int alignUp(int value, int step) {
        if (value <= 0) {
            return 0;
        }

        // Gives the distance from step to the next multiple of value, or a whole value when step
        // already is one: value 720 with step 1000 gives 440, with step 1440 or 0 it gives 720.
        int padding = (int)Math.ceil(step / (double)value) * value - step;

        return padding != 0 ? padding : value;
    }

    private static int findBreakIndex(int limit, boolean checkBoundary, boolean forceMatch, TextStyle2 textStyle2) {
        if (forceMatch) {
            return textStyle2.getFrame().getIndex();
        }

        // With checkBoundary, a first entry already at or past limit selects index 0 whatever its
        // offsets value.
        if (textStyle2.getFrame().getIdCount() > 0 && textStyle2.getFrame().getIds()[0] >= limit && checkBoundary) {
            return 0;
        }

        for (int i = 0; i < textStyle2.getFrame().getIdCount(); i++) {
            int token = textStyle2.getFrame().getIds()[i];
            // Otherwise the first entry strictly past limit wins, skipping entries whose offsets
            // value is 4 and the frame's own index; -1 means none.
            if (token > limit && textStyle2.getFrame().getOffsets()[i] != 4 && i != textStyle2.getFrame().getIndex()) {
                return i;
            }
        }

        return -1;
    }

    static AlignmentInfo forAlignmentSlot(LayoutRun layoutRun, TabStop2 tabStop, int offset) {
        int position;
        int threshold;

        switch (tabStop.getAlignment2()) {
            case 0 -> {
                position = layoutRun.getPosition();
                threshold = 0;
            }

            case 1 -> {
                if (tabStop.getIndentMode() == 0) {
                    // The centre lies halfway between the run position and the bounds width, less
                    // half of any positive margin when the run has a parent.
                    position = (layoutRun.getBounds().getWidth() + layoutRun.getPosition()) / 2;
                    if (layoutRun.getParent() != null && ((ContainerBox)layoutRun.getSession()).computeMarginWidth() > 0) {
                        position -= ((ContainerBox)layoutRun.getSession()).computeMarginWidth() / 2;
                    }
                }
                else {
                    position = layoutRun.getBounds().getWidth() / 2;
                }
                threshold = tabStop.getMinWidth();
            }

            case 2 -> {
                position = Math.min(getAvailableSpace(layoutRun), layoutRun.getBounds().getWidth());
                threshold = tabStop.getMinWidth() + tabStop.getPadding();
            }

            default -> {
                throw new IllegalStateException("Unexpected alignment value.");
            }
        }

        // A distance below the threshold becomes 0 for the tab stop found from the start run, and
        // Integer.MAX_VALUE, tested by isOffsetMax, for any other stop.
        int distance = position - offset;
        if (distance < threshold) {
            distance = NodeCursor.findTabStop(layoutRun.getStartRun()) != tabStop ? Integer.MAX_VALUE : 0;
        }

        return new AlignmentInfo(distance, tabStop.getAlignment2(), tabStop.getMinimumCount(), true);
    }

    static AlignmentInfo forBlockAt(LayoutRun layoutRun, Span span, int offset, int measureAdjust) {
        boolean token = span.getFontAlign() == 5121;
        int spanIndent = span.getMinimumCount();
        int position = offset + spanIndent;

        var style2 = (TextStyle2)((ContainerBox)layoutRun.getSession()).getStyle();
        boolean forceMatch = style2.getFrame().hasIndex() && token;

        // Padding to the next multiple of the state's rank past position; a rank of 0 or less
        // gives 0.
        int tabPadding = alignUp(layoutRun.getState().getRank(), position);

        int breakIndex = findBreakIndex(position, token, forceMatch, style2);

        int gap = breakIndex < 0 ? -1 : style2.getFrame().getIds()[breakIndex] - position;

        int indent = ((ContainerBox)layoutRun.getSession()).computeMarginWidth();
        // The content edge is considered only for runs with a parent and a negative margin width,
        // and only when the font alignment is 5121 or the span is visible.
        if (layoutRun.getParent() != null && indent < 0 && (token || !span.isHidden())) {
            if (!token || !layoutRun.getState().hasHangingIndent()) {
                indent += measureAdjust;
            }

            int remaining = ((ContainerBox) layoutRun.getSession()).computeContentWidth() + spanIndent - indent - position;
            if (forceMatch) {
                return new AlignmentInfo(Math.max(gap, remaining), 0, 0, false);
            }
            // A positive remaining width, or zero when token is set, ends the tab at the content
            // edge: in relaxed mode only if no frame entry exists and it is below the default
            // padding, otherwise if no entry exists or it is nearer than the entry.
            if (remaining > 0 || token && remaining == 0) {
                var paragraphStyle = layoutRun.getState();
                boolean relaxed = paragraphStyle.alignsToDefaultTabs() || style2.allowsOverflow() && paragraphStyle.alignsTabsAfterIndent() && token;
                boolean noBreak = breakIndex < 0;
                if (relaxed) {
                    if (noBreak && remaining < tabPadding) {
                        return new AlignmentInfo(remaining, 0, 0, false);
                    }
                }
                else {
                    if (noBreak || remaining < gap) {
                        return new AlignmentInfo(remaining, 0, 0, false);
                    }
                }
            }
        }

        if (breakIndex < 0) {
            // Without a frame entry the tab advances by the span indent plus the default padding.
            return new AlignmentInfo(spanIndent + tabPadding, 0, 0, false);
        }

        int kind = 0;
        if (!token) {
            kind = style2.getFrame().getOffsets()[breakIndex];
        }

        return new AlignmentInfo(style2.getFrame().getIds()[breakIndex] - offset, kind, style2.getFrame().getRuns()[breakIndex], true);
    }

    private static int getAvailableSpace(LayoutRun run) {
        if (run.hasFixedWidth()) {
            return run.getBounds().getWidth() - run.getPosition();
        }
        return run.getAvailableWidth();
    }

    final boolean isOffsetMax() {
        return offset == Integer.MAX_VALUE;
    }


}
