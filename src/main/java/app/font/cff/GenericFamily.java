package app.font.cff;

/**
 * A generic font family: the family name tried first and an alternate name (a metric-compatible
 * family) tried for exact requests when the first is not installed.
 */
public final class GenericFamily {
    /** The default sans-serif family. */
    public static final GenericFamily DEFAULT = new GenericFamily("Arial", "Liberation Sans");

    private final String name;
    private final String alternateName;

    private GenericFamily(String name, String alternateName) {
        this.name = name;
        this.alternateName = alternateName;
    }

    public String name() {
        return name;
    }

    public String alternateName() {
        return alternateName;
    }
}
