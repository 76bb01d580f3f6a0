package app.layout2;

/**
 * Syncs a constraint with what its entries agree on (TabStopSet.getFill gives their extremum);
 * the log calls it "Parent sync".
 */
final class ParentSyncChange extends AbstractShape {
    ParentSyncChange(float value, ValueControl control) {
        super(value, control);
    }

    @Override
    public final void apply() {
        // The constraint takes the synced value.
        this.getBounds().setValue(this.getWidth());
    }
}
