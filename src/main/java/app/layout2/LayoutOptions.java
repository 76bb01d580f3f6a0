package app.layout2;

/**
 * How the document is shown when it is opened (w:settings): the view (w:view), the zoom
 * (w:zoom val and percent), whether page boundaries are hidden (w:doNotDisplayPageBoundaries),
 * whether the background shape is shown (w:displayBackgroundShape) and whether the document opens
 * in forms design mode (w:formsDesign).
 */
final class LayoutOptions implements Cloneable {
    private int view;
    /** 0 is none: the zoom is given by its percent only. */
    private int zoomType;
    private int zoomPercent = 100;
    private boolean hidePageBoundaries;
    private boolean displayBackgroundShape;
    private boolean formsDesign;

    final int getView() {
        return this.view;
    }

    final void setView(int value) {
        this.view = value;
    }

    final int getZoomType() {
        return this.zoomType;
    }

    final void setZoomType(int value) {
        this.zoomType = value;
    }

    final int getZoomPercent() {
        return this.zoomPercent;
    }

    final void setZoomPercent(int value) {
        this.zoomPercent = value;
    }

    final boolean hidesPageBoundaries() {
        return this.hidePageBoundaries;
    }

    final void setHidePageBoundaries(boolean value) {
        this.hidePageBoundaries = value;
    }

    final boolean showsBackgroundShape() {
        return this.displayBackgroundShape;
    }

    final void setDisplayBackgroundShape(boolean value) {
        this.displayBackgroundShape = value;
    }

    final boolean isFormsDesign() {
        return this.formsDesign;
    }

    final void setFormsDesign(boolean value) {
        this.formsDesign = value;
    }

    final LayoutOptions copy() {
        try {
            return (LayoutOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
