/*
 * Holds a section's layout kind, margins and scale, and can record the kind and margins into
 * separate saved fields. The kind starts as AUTO and the margins start as a new DoubleExtent. The
 * scale stays 0.0 until setScale is called. The saved fields stay null until saveState or
 * setSavedLayoutKind is called.
 */
package app.layout2;

final class SectionLayoutState
{
    private PreferredWidth layoutKind;
    
    private DoubleExtent margins;
    
    private double scale;
    
    private DoubleExtent savedMargins;
    
    private PreferredWidth savedLayoutKind;
    
    SectionLayoutState() {
        this.layoutKind = PreferredWidth.AUTO;
        this.margins = new DoubleExtent();
    }
    
    final PreferredWidth getLayoutKind() {
        return this.layoutKind;
    }
    
    final void setLayoutKind(final PreferredWidth kind) {
        this.layoutKind = kind;
    }
    
    /**
     * Raises each margin dimension to at least 0.75, so a width of 0.5 becomes 0.75 while 1.2
     * stays 1.2.
     */
    final void clampMargins() {
        this.margins.setWidth(Math.max(this.margins.getWidth(), 0.75));
        this.margins.setHeight(Math.max(this.margins.getHeight(), 0.75));
    }
    
    final double getScale() {
        return this.scale;
    }
    
    final DoubleExtent getSavedMargins() {
        return this.savedMargins;
    }
    
    final PreferredWidth getSavedLayoutKind() {
        return this.savedLayoutKind;
    }
    
    final DoubleExtent getMargins() {
        return this.margins;
    }
    
    final void saveState() {
        this.savedLayoutKind = this.layoutKind;
        // Stores the result of margins.copy() rather than the live margins object, so later
        // changes through getMargins are meant to leave the snapshot alone.
        this.savedMargins = this.margins.copy();
    }
    
    final void setSavedLayoutKind(final PreferredWidth kind) {
        this.savedLayoutKind = kind;
    }
    
    final void setScale(final double value) {
        this.scale = value;
    }
}
