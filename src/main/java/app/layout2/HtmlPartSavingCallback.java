package app.layout2;

/**
 * Called by the HTML writer before each part of a split document is written: the callback may
 * rename the part's file and hand over a stream of its own for it.
 */
public interface HtmlPartSavingCallback {

    void onSave(HtmlPartSavingArgs args);
}
