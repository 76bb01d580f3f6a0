/*
 * Holds a FillStyle model with a primary and a secondary View. Each is stored and returned exactly
 * as given, with no checks, so each reads back null until its setter is called.
 */
package app.layout;

import app.font.cff.FillStyle;
import app.layout.View;

class ModelBinding
{
    private FillStyle model;
    private View primaryView;
    private View secondaryView;
    
    FillStyle getModel() {
        return this.model;
    }
    
    void setModel(final FillStyle model) {
        this.model = model;
    }
    
    void setPrimaryView(final View primaryView) {
        this.primaryView = primaryView;
    }
    
    View getPrimaryView() {
        return this.primaryView;
    }
    
    void setSecondaryView(final View secondaryView) {
        this.secondaryView = secondaryView;
    }
    
    View getSecondaryView() {
        return this.secondaryView;
    }
}
