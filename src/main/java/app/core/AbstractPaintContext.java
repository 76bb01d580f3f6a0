/*
 * Base for paint contexts that keeps a draw state together with a record list and a device context
 * built over that same list, so getState returns the list the builder writes into.
 */
package app.core;

abstract class AbstractPaintContext implements PaintContext
{
    private DrawState2 state;
    protected boolean strict;
    protected RecordList stateHolder;
    protected DeviceContext builder;

    protected AbstractPaintContext(final DrawState2 state, final boolean placeable, final boolean strict)
    {
        this.state = state;
        this.strict = strict;
        this.stateHolder = new RecordList(placeable);
        // Placeable lists are seeded with the stock objects; the others get one empty slot for
        // each record the owner reports.
        if (placeable) {
            this.stateHolder.addStockObjects();
        } else {
            this.stateHolder.addEmptySlots(state.getOwner().getRecordCount());
        }
        this.builder = new DeviceContext(this.stateHolder, state.getOwner(), placeable, state);
    }

    @Override
    public final RecordList getState()
    {
        return this.stateHolder;
    }

    @Override
    public final DrawingContext getBuilder()
    {
        return this.builder;
    }

    @Override
    public final DrawState2 getContext()
    {
        return this.state;
    }
}
