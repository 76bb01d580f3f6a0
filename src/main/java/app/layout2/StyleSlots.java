/*
 * Holds eight DimensionHelper slots, all starting at DimensionHelper.DEFAULT, compared and hashed
 * by slot contents so that equal instances can be shared. copyOf copies each slot into an unfrozen
 * instance. canonicalize swaps an unfrozen, owned instance for the equal one already in its
 * owner's internTable, or registers it there. setSlot refuses changes once the instance is frozen.
 */
package app.layout2;

import app.core.MapUtil;
import app.core.MapUtils;

final class StyleSlots extends HashableModel
{
    private DimensionHelper[] slots;
    
    StyleSlots(final DocumentContext documentContext, final boolean frozen) {
        super(documentContext);
        this.slots = new DimensionHelper[] { DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT, DimensionHelper.DEFAULT };
        if (frozen) {
            this.freeze();
        }
    }
    
    static StyleSlots copyOf(final StyleSlots styleSlots) {
        // The copy keeps the same owner and starts unfrozen, so the setSlot calls below succeed.
        final StyleSlots styleSlots2 = new StyleSlots(styleSlots.getOwner(), false);
        styleSlots2.setSlot(0, DimensionHelper.copyOf(styleSlots.slots[0]));
        styleSlots2.setSlot(1, DimensionHelper.copyOf(styleSlots.slots[1]));
        styleSlots2.setSlot(2, DimensionHelper.copyOf(styleSlots.slots[2]));
        styleSlots2.setSlot(3, DimensionHelper.copyOf(styleSlots.slots[3]));
        styleSlots2.setSlot(4, DimensionHelper.copyOf(styleSlots.slots[4]));
        styleSlots2.setSlot(5, DimensionHelper.copyOf(styleSlots.slots[5]));
        styleSlots2.setSlot(6, DimensionHelper.copyOf(styleSlots.slots[6]));
        styleSlots2.setSlot(7, DimensionHelper.copyOf(styleSlots.slots[7]));
        return styleSlots2;
    }
    
    // Returns the shared instance equal to the given one, registering it if none exists yet.
    static StyleSlots canonicalize(StyleSlots styleSlots) {
        if (styleSlots == null) {
            // Null becomes a frozen instance with no owner, which the next check returns
            // unchanged.
            styleSlots = new StyleSlots(null, true);
        }
        // Only unfrozen instances that have an owner are interned. Ownerless or frozen ones come
        // back as given.
        if (styleSlots.getOwner() == null) {
            return styleSlots;
        }
        if (styleSlots.isFrozen()) {
            return styleSlots;
        }
        // The lookup uses equals and computeHash over the slots, so the first instance registered
        // for given slot values is returned for all later equal ones.
        final StyleSlots mapGetOrNull = MapUtils.mapGetOrNull(styleSlots.getOwner().internTable, styleSlots);
        if (mapGetOrNull == null) {
            MapUtil.add(styleSlots.getOwner().internTable, styleSlots, styleSlots);
        }
        else {
            styleSlots = mapGetOrNull;
        }
        return styleSlots;
    }
    
    @Override
    public final boolean equals(final Object o) {
        return o == this || (this.isSameKind(o) && HashableModel.objectArraysEqual(this.slots, ((StyleSlots)o).slots));
    }
    
    @Override
    protected final void computeHash() {
        this.hashElements(this.slots);
    }
    
    final void setSlot(final int n, final DimensionHelper dimensionHelper) {
        // Every write is guarded against a frozen instance, and n must be 0 to 7 or the array
        // index throws.
        this.checkNotFrozen();
        this.slots[n] = dimensionHelper;
    }
    
    final float getSlotWidth(final int n) {
        // The raw value is in thousandths; for example, raw 12500 gives 12.5f.
        return this.slots[n].getRawValue() / 1000.0f;
    }
    
    final DimensionHelper getSlot(final int n) {
        return this.slots[n];
    }
}
