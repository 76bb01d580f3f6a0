/*
 * Keeps scroll bar settings on top of a sheet context: value, minimum, maximum, small and large
 * change, wheel step and a pinned flag. Scroll enabled maps onto the base class's enabled flag.
 * The minimum, maximum and change setters check their argument against 0 to 30000. setMinimum and
 * setMaximum also keep minimum at or below maximum and pull the current value into range.
 */
package app.layout;

public class ScrollBarModel extends SheetContext
{
    private boolean pinned;
    int wheelStep;
    int value;
    int minimum;
    int maximum;
    int largeChange;
    int smallChange;
    
    /**
     * Accepts 0 to 30000 inclusive and throws IllegalArgumentException for anything else.
     */
    private void validateScroll(final int scrollValue) {
        if (scrollValue < 0 || scrollValue > 30000) {
            throw new IllegalArgumentException("Scroll value must be between 0 and 30000.");
        }
    }
    
    public int getValue() {
        return this.value;
    }
    
    public int getSmallChange() {
        return this.smallChange;
    }
    
    public int getMaximum() {
        return this.maximum;
    }
    
    /**
     * Stores the value as given. Only setMinimum and setMaximum move it back into range.
     */
    void setValue(final int value) {
        this.value = value;
    }
    
    public int getMinimum() {
        return this.minimum;
    }
    
    public boolean isScrollEnabled() {
        return this.isEnabled();
    }
    
    public boolean isPinned() {
        return this.pinned;
    }
    
    public void setPinned(final boolean pinned) {
        this.pinned = pinned;
    }
    
    public void setSmallChange(final int smallChange) {
        this.validateScroll(smallChange);
        this.smallChange = smallChange;
    }
    
    public void setMaximum(final int maximum) {
        this.validateScroll(maximum);
        // The minimum and value are read through 0xFFFF as unsigned 16-bit numbers. For fields
        // already within 0 to 30000, the mask changes nothing.
        if (maximum < (0xFFFF & this.minimum)) {
            throw new IllegalArgumentException("The scroll value maximum cannot be less than the scroll value minmum");
        }
        this.maximum = maximum;
        // A value above the new maximum is lowered to it: maximum 100 with value 250 leaves value
        // 100. A stored -1 reads as 65535, so it is lowered as well.
        if ((0xFFFF & this.value) > maximum) {
            this.value = maximum;
        }
    }
    
    public void setMinimum(final int minimum) {
        this.validateScroll(minimum);
        if (minimum > (0xFFFF & this.maximum)) {
            throw new IllegalArgumentException("The scroll value maximum cannot be less than the scroll value minmum");
        }
        this.minimum = minimum;
        // A value below the new minimum is raised to it: minimum 50 with value 10 gives value 50.
        if ((0xFFFF & this.value) < minimum) {
            this.value = minimum;
        }
    }
    
    public void setScrollEnabled(final boolean enabled) {
        this.setEnabled(enabled);
    }
    
    int getLargeChange() {
        return this.largeChange;
    }
    
    /**
     * Copies all seven scroll fields, then has the base class copy its own state through the
     * reference mapper.
     */
    void copyFrom(final ScrollBarModel scrollBarModel, final ReferenceMapper referenceMapper) {
        this.wheelStep = scrollBarModel.wheelStep;
        this.pinned = scrollBarModel.pinned;
        this.minimum = scrollBarModel.minimum;
        this.maximum = scrollBarModel.maximum;
        this.largeChange = scrollBarModel.largeChange;
        this.smallChange = scrollBarModel.smallChange;
        this.value = scrollBarModel.value;
        super.copyBaseFrom(scrollBarModel, referenceMapper);
    }
    
    void setLargeChange(final int largeChange) {
        this.validateScroll(largeChange);
        this.largeChange = largeChange;
    }
    
    /**
     * Defaults are value 0, range 0 to 30000, small change 1, large change 10, wheel step 15, not
     * pinned, and enabled. The container is passed to the base twice, together with 16.
     */
    ScrollBarModel(final Container container) {
        super(container, 16, container);
        this.pinned = false;
        this.wheelStep = 15;
        this.value = 0;
        this.minimum = 0;
        this.maximum = 30000;
        this.smallChange = 1;
        this.largeChange = 10;
        this.setEnabled(true);
    }
}
