package app.layout;

public class DefaultSheetSettings extends SheetSettings {
    public DefaultSheetSettings() {
        pageOrientation = 20;
        this.settings = new RenderSettings();
        this.settings.setKeepAspect(true);
        this.settings.setPageOrientation(pageOrientation);
    }

    /**
     * Returns the node itself when it already is a DefaultSheetSettings; otherwise new defaults,
     * never null.
     */
    static DefaultSheetSettings of(DocumentNode2 node) {
        return node instanceof DefaultSheetSettings ? (DefaultSheetSettings) node : new DefaultSheetSettings();
    }
}
