/*
 * Holds a format's level, page setup and lazily created frame, shading and tabs on top of
 * ListHolder's items. copy clones the object and swaps each part that is set, and the item list,
 * for copies.
 */
package app.layout2;

final class PivotFormat extends ListHolder implements Cloneable {
    private ChartDataLabel pageSetup;
    private int level;
    private ChartMarker frame;
    private FormatState2 shading;
    private SectionState2 tabs;
    private ColumnSource source;

    PivotFormat(ColumnSource src) {
        super();
        source = src;
    }

    /**
     * Rethrows the checked clone exception as an unchecked one, so copy needs no throws clause.
     */
    private Object cloneShallow() {
        try {
            Object c = clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    final int getLevel() {
        return level;
    }

    /**
     * The frame is built from source on first use, so a format whose frame was never asked for has
     * none to copy.
     */
    final ChartMarker getFrame() {
        if (frame == null) {
            frame = new ChartMarker(source);
        }
        return frame;
    }

    final void setLevel(int level) {
        this.level = level;
    }

    final SectionState2 getTabs() {
        if (tabs == null) {
            tabs = new SectionState2();
        }
        return tabs;
    }

    final FormatState2 getShading() {
        if (shading == null) {
            shading = new FormatState2();
        }
        return shading;
    }

    final void setPageSetup(ChartDataLabel pageSetup) {
        this.pageSetup = pageSetup;
    }

    final ChartDataLabel getPageSetup() {
        return pageSetup;
    }

    final PivotFormat copy() {
        // create a shallow copy, then copy the shading, page setup, frame and tabs
        PivotFormat result = (PivotFormat) cloneShallow();
        // A part left null stays null in the copy and is made fresh on its first get.
        if (shading != null) {
            result.shading = shading.copy();
        }

        if (pageSetup != null) {
            result.pageSetup = pageSetup.copy();
        }
        if (frame != null) {
            result.frame = frame.copy();
        }
        if (tabs != null) {
            result.tabs = tabs.copy();
        }

        // Replaces the item list the clone took from this format with the one copyOfItems returns.
        result.setItems(copyOfItems());
        return result;
    }
}
