package app.font.cff;

/**
 * The host's font-name matching: the substitutes it prefers for a font name, and whether the
 * built-in default fallbacks may be used when none of them is installed.
 * Registered with {@link FontRegistry#setMatcher}.
 */
public interface FontMatcher {
    /** The preferred substitutes of the font name, in order; null when the host has none. */
    String[] candidates(String name);

    /** Whether the built-in fallbacks (system candidates, default family) may be used. */
    boolean isFallbackAllowed();
}
