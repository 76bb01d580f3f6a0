package app.font.cff;

public abstract class NameMapper {
    public String mapNameWithDefault(String name, int index, String defaultValue) {
        return this.mapNameExtended(name, index, false, defaultValue);
    }

    public abstract String mapName(String name);

    public abstract String mapNameExtended(String name, int index, boolean strict, String defaultValue);
}
