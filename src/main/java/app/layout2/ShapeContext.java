package app.layout2;

final class ShapeContext
{
    private LayoutBox3 store;
    private StyleCollection2 owner;

    /**
     * Returns the store, creating it on first use.
     */
    final LayoutBox3 getStore()
    {
        // Created on first use, so setting null makes the next get build a new PathCommand.
        if (this.store == null)
            this.store = new PathCommand();

        return this.store;
    }

    final void setStore(LayoutBox3 value) { this.store = value; }

    final void setOwner(StyleCollection2 value) { this.owner = value; }

    final StyleCollection2 getOwner() { return this.owner; }

    /** The fill of a diagram background (dgm:bg); same as getStore. */
    final LayoutBox3 getStyle() { return this.getStore(); }

    /** The effects of a diagram background (dgm:bg); same as getOwner. */
    final StyleCollection2 getEffects() { return this.owner; }
}
