package app.layout;

public class DefaultSheetSettings extends Config {
    public DefaultSheetSettings() {
        format = 20;
        this.renderSettings = new RenderSettings();
        this.renderSettings.setKeepAspect(true);
        this.renderSettings.setSaveFormat(format);
    }

    /**
     * Returns the node itself when it already is a DefaultSheetSettings; otherwise new defaults,
     * never null.
     */
    static DefaultSheetSettings of(Config node) {
        return node instanceof DefaultSheetSettings ? (DefaultSheetSettings) node : new DefaultSheetSettings();
    }

    /** The page rendering settings the pages are drawn with (kept aspect ratio; the format code 20). */
    RenderSettings renderSettings;

    /** The handler told about problems while rendering (substituted fonts ...); null for none. */
    private ErrorHandler clipRegion;

    ErrorHandler getClipRegion() {
        return this.clipRegion;
    }

    /** New default settings that take over the settings all formats share from settings. */
    static DefaultSheetSettings create(Config settings) {
        DefaultSheetSettings created = new DefaultSheetSettings();
        if (settings != null) {
            created.copyFrom(settings);
        }
        return created;
    }
}
