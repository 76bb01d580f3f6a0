package app.layout2;

/**
 * One task pane of the document (a "wetp:taskpane" of the task panes part): where it is docked,
 * its size and the web extension it shows.
 */
public class TaskPane {

    private int dockState;

    private boolean locked;

    private boolean visible;

    private double width;

    private int row;

    private final PropertyContainer3 webExtension = new PropertyContainer3();

    public int getDockState() {
        return dockState;
    }

    public void setDockState(int value) {
        dockState = value;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean value) {
        locked = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisibility(boolean value) {
        visible = value;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double value) {
        width = value;
    }

    public int getRow() {
        return row;
    }

    /** The row is a whole number in the file; the reader hands it over as a double. */
    public void setRow(double value) {
        row = (int) value;
    }

    /** The web extension this pane shows (read from its "webextensionref"). */
    public PropertyContainer3 getWebExtension() {
        return webExtension;
    }

    /** The same web extension, as the reader fills it. */
    public PropertyContainer3 getReferences() {
        return webExtension;
    }
}
