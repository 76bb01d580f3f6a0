package app.core;

/**
 * How a viewer opens the written PDF: the page mode (0 none, 1 outlines, 2 thumbnails, 3 full
 * screen), the open action (mode 0 goes to the top of the first page at the zoom, other modes are
 * destination fit types) and the transform applied to hatch patterns.
 */
public final class ViewerSettings {
    private int pageMode;
    private boolean openAction;
    private int openActionMode;
    private float openActionZoom;
    private FloatMatrix transform;

    public final int getPageMode() {
        return pageMode;
    }

    public final boolean hasOpenAction() {
        return openAction;
    }

    public final int getOpenActionMode() {
        return openActionMode;
    }

    public final float getOpenActionZoom() {
        return openActionZoom;
    }

    /** The viewer transform, or null when none is set. */
    public final FloatMatrix getTransform() {
        return transform;
    }
}
