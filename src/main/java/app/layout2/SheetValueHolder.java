package app.layout2;

/**
 * The task panes of the web extensions of a document (the taskpanes part), in the order they
 * were read.
 */
public class SheetValueHolder extends ItemList6<TaskPane> {

    public SheetValueHolder() {
    }
}
