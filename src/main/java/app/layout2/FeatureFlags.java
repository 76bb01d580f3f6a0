package app.layout2;

/**
 * Language-dependent switches of the bidi text layout, keyed by a run's language id (LCID): the
 * primary language is the low ten bits.
 */
final class FeatureFlags {

    /** Arabic-script languages: Arabic, Urdu, Persian, Sindhi, Pashto, Uyghur, Central Kurdish. */
    private static final int[] ARABIC_SCRIPT = { 0x01, 0x20, 0x29, 0x59, 0x63, 0x80, 0x92 };

    /** Languages that write the percent and other number terminators as neutrals: Urdu, Persian. */
    private static final int[] NEUTRAL_TERMINATORS = { 0x20, 0x29 };

    /**
     * Whether Arabic commas replace the ASCII comma between right-to-left runs; read once by each
     * line layout. On unless the system property app.layout.localizeComma is "false".
     */
    private static final boolean LOCALIZE_COMMA =
            !"false".equalsIgnoreCase(System.getProperty("app.layout.localizeComma", "true"));

    private FeatureFlags() {
    }

    private static boolean hasPrimary(int lcid, int[] languages) {
        int primary = lcid & 0x3FF;
        for (int language : languages) {
            if (language == primary) {
                return true;
            }
        }
        return false;
    }

    /**
     * The bidi resolver's per-character flag for the run (BidiRunResolver marks such characters
     * special): the run is in an Arabic-script language.
     */
    static boolean isStyleBitA(int lcid) {
        return hasPrimary(lcid, ARABIC_SCRIPT);
    }

    /**
     * Whether, in right-to-left mode, the run's European number terminators count as other
     * neutrals: the run is in Urdu or Persian.
     */
    static boolean isStyleBitB(int lcid) {
        return hasPrimary(lcid, NEUTRAL_TERMINATORS);
    }

    static boolean defaultEnabled() {
        return LOCALIZE_COMMA;
    }
}
