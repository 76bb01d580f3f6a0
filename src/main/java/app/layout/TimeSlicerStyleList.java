/*
 * Keeps timeline slicer styles for one workbook in the base item list, under a name that defaults
 * to TimeSlicerStyleLight1. Styles enter through addStyle or add, and are found by index or by
 * name with case ignored. createPresetStyle builds presets 0 to 11 for the owner workbook.
 * getBuiltIn caches each preset in a 12-slot array the first time it is asked for, and does not
 * put it in the item list.
 */
package app.layout;


class TimeSlicerStyleList extends AbstractItemList
{
    private String styleName;
    private Workbook2 owner;
    
    /**
     * Returns the size after the add, which is the new style's index plus one.
     */
    int addStyle(final TimeSlicerStyle style) {
        ListUtil.add(this.items, style);
        return this.items.size();
    }
    
    Workbook2 getOwner() {
        return this.owner;
    }
    
    public TimeSlicerStyle getStyle(final int index) {
        return (TimeSlicerStyle)this.items.get(index);
    }
    
    /**
     * Each call goes back to TimeSlicerStylePresets. Any index outside 0 to 11 gives null.
     */
    TimeSlicerStyle createPresetStyle(final int index) {
        switch (index) {
            case 0: {
                return TimeSlicerStylePresets.createPreset0(this.owner);
            }
            case 1: {
                return TimeSlicerStylePresets.createPreset1(this.owner);
            }
            case 2: {
                return TimeSlicerStylePresets.createPreset2(this.owner);
            }
            case 3: {
                return TimeSlicerStylePresets.createPreset3(this.owner);
            }
            case 4: {
                return TimeSlicerStylePresets.createPreset4(this.owner);
            }
            case 5: {
                return TimeSlicerStylePresets.createPreset5(this.owner);
            }
            case 6: {
                return TimeSlicerStylePresets.createPreset6(this.owner);
            }
            case 7: {
                return TimeSlicerStylePresets.createPreset7(this.owner);
            }
            case 8: {
                return TimeSlicerStylePresets.createPreset8(this.owner);
            }
            case 9: {
                return TimeSlicerStylePresets.createPreset9(this.owner);
            }
            case 10: {
                return TimeSlicerStylePresets.createPreset10(this.owner);
            }
            case 11: {
                return TimeSlicerStylePresets.createPreset11(this.owner);
            }
            default: {
                return null;
            }
        }
    }
    
    public TimeSlicerStyle findStyleByName(final String s) {
        // Both names are upper-cased before comparing, so "light1" finds "Light1". The first match
        // in list order wins, no match gives null, and a null argument throws.
        final String upperCase = s.toUpperCase();
        for (int i = 0; i < this.items.size(); ++i) {
            final TimeSlicerStyle style = this.getStyle(i);
            if (StringUtil.areEqual(style.getName().toUpperCase(), upperCase)) {
                return style;
            }
        }
        return null;
    }
    
    String getName() {
        return this.styleName;
    }

    /** The built-in styles made so far, by preset index. */
    private final SymbolKind[] builtIn = new SymbolKind[12];

    /** Same as findStyleByName, as the timeline style (PeriodColumn's name). */
    SymbolKind findByName(String name) {
        // The cast throws ClassCastException if the match is not a SymbolKind. A missing name
        // still returns null.
        return (SymbolKind) this.findStyleByName(name);
    }

    /** The built-in style at preset index (0 to 11; any other index gives 0), made once. */
    SymbolKind getBuiltIn(int index) {
        if (index < 0 || index >= this.builtIn.length) {
            index = 0;
        }
        // The slot is filled only on first use. If createPresetStyle ever returned null, the next
        // call would try again.
        if (this.builtIn[index] == null) {
            // The cached preset is not added to items, so findStyleByName and getStyle do not see
            // it.
            this.builtIn[index] = (SymbolKind) this.createPresetStyle(index);
        }
        return this.builtIn[index];
    }

    /** Same as addStyle, returning the new style's index. */
    int add(SymbolKind style) {
        // A first style gives a size of 1, so it returns 1 - 1 = 0.
        return this.addStyle(style) - 1;
    }
    
    @Override
    public Object get(final int index) {
        // Returns the same element as getStyle, widened to Object for the base list.
        return this.getStyle(index);
    }
    
    void setName(final String styleName) {
        this.styleName = styleName;
    }
    
    TimeSlicerStyleList(final Workbook2 owner) {
        this.styleName = "TimeSlicerStyleLight1";
        this.owner = owner;
    }
}
