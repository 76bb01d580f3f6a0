package app.layout2;

final class FrameStepper extends ListenerBase<ResultListener, FrameSelection> {

    private int totalFrames;
    private int frameIndex = 0;
    private int mode;
    /** The progress stage this stepper reports (1024 or 262144, see BufferLimits). */
    private final int stage;

    FrameStepper(DocumentNode2 document, ConfigSource settings, int modeFlags) {
        super(document, settings.getProgressListener(), modeFlags);
        this.stage = modeFlags;
        this.mode = settings.getProgressMode();
        // Queried once; totalFrames stays 0 unless active and flagged when constructed.
        if (hasListener() && isEnabled()) {
            // The document's paragraphs, all levels.
            totalFrames = document.getChildNodes(8, true).getCount();
        }
    }

    /**
     * The progress of this stage after index of total paragraphs, in percent (capped at 100); null
     * when there is nothing to count or the stage is not one the table weighs.
     */
    private WeightedIndex findMatch(int index, int total, DefaultStyleTable table) {
        if (total <= 0 || table.indexOfStage(this.stage) < 0) {
            return null;
        }
        return new WeightedIndex(this.stage, Math.min(100.0, index * 100.0 / total));
    }

    private void deliver(FrameSelection selection) {
        // Null means no match was found, so the listener is not called.
        if (selection == null) {
            return;
        }
        listener.onResult(selection);
    }

    @Override
    protected final boolean isEnabled() {
        // Needs both the inherited flag and the flag in the settings mode.
        return super.isEnabled() && FlagUtil.isSet(mode);
    }

    /**
     * Does nothing unless both flagged and active.
     */
    final void advance(boolean forward) {
        if (isEnabled() && hasListener()) {
            DefaultStyleTable tabData = new DefaultStyleTable();
            if (forward) {
                frameIndex = totalFrames;
            } else {
                frameIndex = frameIndex + 1;
            }
            WeightedIndex match = findMatch(
                frameIndex, totalFrames, tabData);
            FrameSelection selection = match != null ?
                new FrameSelection(match, tabData) :
                null;
            deliver(selection);
        }
    }
}
