/*
 * Exposes sheet view settings as setters for grid, headers, zoom, freezing, scale, wrapping,
 * formula display and auto-fit, together with state queries such as printable, hidden, locked,
 * protected and right-to-left.
 */
package app.layout;

interface ViewOptions {
    void setGridVisible(boolean show);
    void setColumnHeaders(boolean show);
    void setRowHeaders(boolean show);
    boolean isPrintable();
    boolean isHidden();
    void setZoom(int value);
    boolean isLocked();
    boolean isSelected();
    void setFrozen(boolean freeze);
    double getScale();
    void setWrapped(boolean newMode);
    boolean isProtected();
    boolean isVisible();
    void setScale(double scale);
    boolean isRightToLeft();
    void setShowFormulas(boolean yes);
    void setAutoFit(boolean yes);
}
