/*
 * Maps names, with an index, a strict flag and a fallback, for subclasses to implement, and
 * carries a GlyphSubset of settings that starts as a new instance.
 */
package app.font.cff;

public abstract class NameMapper {
    private GlyphSubset settings = new GlyphSubset();

    /**
     * The output settings of the drawing these names are mapped for.
     */
    public GlyphSubset getSettings() {
        return this.settings;
    }

    public void setSettings(GlyphSubset settings) {
        this.settings = settings;
    }

    /**
     * Delegates to mapNameExtended with strict set to false.
     */
    public String mapNameWithDefault(String name, int index, String defaultValue) {
        return this.mapNameExtended(name, index, false, defaultValue);
    }

    public abstract String mapName(String name);

    public abstract String mapNameExtended(String name, int index, boolean strict, String defaultValue);
}
