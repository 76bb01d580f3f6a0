package app.layout2;

/**
 * Tests on option flag words, and the notes a load or a save hands to the document's warning
 * callback about the options it runs with.
 */
final class FlagUtil {
    private FlagUtil() {
    }

    /**
     * True when any bit of the flag word is set.
     */
    static boolean isSet(int flags) {
        return flags != 0;
    }

    /**
     * Called before a save. When format feature flags are set, the warning callback hears which
     * flags the save applies to its format; with none set (the default) nothing is reported. A
     * null callback hears nothing.
     */
    static void applyDocumentSettings(int saveFormat, EventHandler handler, int flags) {
        if (isSet(flags)) {
            DiagnosticLog.logFormatted(handler, 1, 0, "Format feature flags 0x{0:x8} are applied to save format {1}.",
                    flags, saveFormat);
        }
    }

    /**
     * Called once the load format is known. When the load options carry a shape rendering
     * callback, the warning callback hears the format it will be called for. A null callback
     * hears nothing.
     */
    static void applyFormatSettings(int loadFormat, EventHandler handler, Visitor3 settings) {
        if (settings != null) {
            DiagnosticLog.logFormatted(handler, 1, 0, "Shapes of load format {0} are passed to the rendering callback.",
                    loadFormat);
        }
    }
}
