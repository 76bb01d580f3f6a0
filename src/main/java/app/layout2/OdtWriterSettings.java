package app.layout2;

/**
 * Options of one OpenDocument text export that the part writers consult.
 */
final class OdtWriterSettings {
    /**
     * Whether meta:generator names the full product build ("... for Android via Java 23.3.0")
     * instead of the bare product name; off unless set.
     */
    private boolean compatMode;

    /**
     * Whether the cell writing mode (style:writing-mode) is left out, for consumers that do not
     * read it on cells; off unless set.
     */
    private boolean writingModeOmitted;

    final boolean isEnabled() {
        return this.writingModeOmitted;
    }

    final void setEnabled(boolean value) {
        this.writingModeOmitted = value;
    }

    final boolean isCompatMode() {
        return this.compatMode;
    }

    final void setCompatMode(boolean value) {
        this.compatMode = value;
    }
}
