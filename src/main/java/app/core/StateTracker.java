package app.core;

/**
 * The drawing state of a Windows metafile followed record by record (the state the WMF player
 * keeps: objects, colours, mapping), for a pass that looks at the records without drawing them.
 * {@link #getState()} is this tracker: its text and background colours (the two colours a
 * monochrome bitmap is drawn with), the SaveDC depth and the mapping from logical units to the
 * player's output.
 */
final class StateTracker {
    private final SourceContext state;
    private final boolean countSaves;
    private int depth;

    /**
     * @param countSaves whether SaveDC / RestoreDC records change {@link #getDepth()} (else it
     *                   stays 0)
     */
    StateTracker(DrawState2 drawState, boolean countSaves) {
        this.state = new SourceContext(drawState);
        this.countSaves = countSaves;
    }

    /** Applies the record to the state. */
    final void update(PlayedRecord record) {
        if (countSaves) {
            switch (record.getKind()) {
                case 30: // META_SAVEDC
                    depth++;
                    break;
                case 295: // META_RESTOREDC: a negative level is relative
                    depth = Math.max(0, depth - 1);
                    break;
                default:
                    break;
            }
        }
        state.apply(record.getRecord());
    }

    /** The state as it stands (this tracker). */
    final StateTracker getState() {
        return this;
    }

    /** Same object: the device information is part of the state. */
    final StateTracker getInfo() {
        return this;
    }

    /** The text colour (the first colour of a monochrome bitmap). */
    final Color2 getMask() {
        return state.getHorizontalScale();
    }

    /** The background colour (the second colour of a monochrome bitmap). */
    final Color2 getAlpha() {
        return state.getVerticalScale();
    }

    /** How many SaveDC records are open. */
    final int getDepth() {
        return depth;
    }

    /** The mapping of logical units onto the player's output (window/viewport and transform). */
    final FloatMatrix getOutput() {
        return state.getRenderContext().getCanvas().getOutput();
    }
}
