/*
 * Static helpers that fill a paragraph format for one list level, storing the level as level minus
 * 1 and installing a fresh tab list.
 */
package app.layout2;

final class ShapeHelper {
    
    /**
     * Clears every setting to its unset state, such as kind 255 and zero indents. It then installs
     * a new tab list with a single stop at 360, after the spacing is cleared so the clear does not
     * wipe it.
     */
    static void reset(ParagraphFormat paraStyle, int level) {
        // Reset to unset.
        paraStyle.setLineSpacing(0);
        paraStyle.setKind(255);
        paraStyle.setName("");
        paraStyle.setOutlineLevel(0);
        paraStyle.setLeftIndent(0);
        paraStyle.setKeepTogether(false);
        paraStyle.setFirstLine(0);
        paraStyle.setRightIndent(0);
        paraStyle.setSuppressHyphen(false);
        paraStyle.dirty = false;
        paraStyle.setPageBreakBefore(false);
        paraStyle.setListLevel(level - 1);
        paraStyle.getTabStops().clear();
        paraStyle.getSpacing().clear();
        // Set reset values.
        TabList tabs = new TabList();
        paraStyle.getSpacing().setTabs(tabs);
        tabs.add(new TabStop(360, 6, 0));
    }
    
    /**
     * Uses mask 0x2FFF and a left indent of 0, so configure always adds the tab stop.
     */
    static void addShape(Element owner, int level, int kind, String name, int outlineLevel, int tab, int beforeSpacing, int afterSpacing) {
        addShapeWithMask(owner, level, kind, name, outlineLevel, tab, beforeSpacing, afterSpacing, 
            0x2FFF, 0);
    }
    
    static void addShapeWithMask(Element owner, int level, int kind, String name, int outlineLevel, int tab, int beforeSpacing, int afterSpacing, int mask, int leftIndent) {
        ParagraphFormat style = owner.getOwnerScope().get(level);
        configure(style, level, kind, name, outlineLevel, tab, beforeSpacing, afterSpacing, mask, 
            leftIndent);
    }
    
    /**
     * Sets up a label level. The number becomes the name, the first line is 360 with a hanging
     * indent of -360, normal gives the space before, and the label goes to the tab stops' font
     * name.
     */
    static void addLabel(Element owner, int level, String label, String number, int tab, int normal) {
        ParagraphFormat paraStyle = owner.getOwnerScope().get(level);
        paraStyle.setLineSpacing(1);
        paraStyle.setKind(23);
        paraStyle.setName(number);
        paraStyle.setOutlineLevel(0);
        paraStyle.setLeftIndent(0);
        paraStyle.setFirstLine(360);
        paraStyle.setSuppressHyphen(true);
        paraStyle.setStyleIndex(0x2FFF);
        paraStyle.setListLevel(level - 1);
        paraStyle.getSpacing().setSpaceBefore(normal);
        paraStyle.getSpacing().setHangingIndent(-360);
        TabList tabs = new TabList();
        tabs.setEnabled(true);
        paraStyle.getSpacing().setTabs(tabs);
        tabs.add(new TabStop(tab, 6, 0));
        paraStyle.getTabStops().setFontName(label);
    }
    
    /**
     * The first line is the negated afterSpacing and the hanging indent is afterSpacing; for
     * afterSpacing 360 these are -360 and 360. A tab stop is added only when leftIndent is 0.
     */
    static void configure(ParagraphFormat paraStyle, int level, int kind, String name, int outlineLevel, int tab, int beforeSpacing, int afterSpacing, int mask, int leftIndent) {
        paraStyle.setLineSpacing(1);
        paraStyle.setKind(kind);
        paraStyle.setName(name);
        paraStyle.setOutlineLevel(outlineLevel);
        paraStyle.setLeftIndent(leftIndent);
        paraStyle.setFirstLine(-afterSpacing);
        paraStyle.setSuppressHyphen(true);
        paraStyle.setStyleIndex(mask);
        paraStyle.setListLevel(level - 1);
        paraStyle.getSpacing().setSpaceBefore(beforeSpacing);
        paraStyle.getSpacing().setHangingIndent(afterSpacing);
        TabList tabs = new TabList();
        tabs.setEnabled(true);
        paraStyle.getSpacing().setTabs(tabs);
        if (leftIndent == 0) {
            tabs.add(new TabStop(tab, 6, 0));
        }
    }
}
