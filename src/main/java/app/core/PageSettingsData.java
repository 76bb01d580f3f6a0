package app.core;

/**
 * The page settings values of a sheet (visibility, default width, margin) as one snapshot.
 */
public final class PageSettingsData {
    private boolean visible;
    private int defaultWidth;
    private int margin;

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getDefaultWidth() {
        return this.defaultWidth;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }
}
