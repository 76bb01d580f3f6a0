package app.font.cff;

/**
 * How a metafile is played: whether the player understands the EMF+ records that enhanced
 * metafiles may carry in comments, and whether they are to be used. When both hold, the EMF+
 * drawing is used and the GDI records it stands for are skipped (those after an EMF+ GetDC record
 * are played); otherwise only the GDI records are played.
 */
public class PlaybackSettings {
    private boolean embeddedContentSupported = true;
    private boolean embeddedContentEnabled = true;

    public boolean supportsEmbeddedContent() {
        return this.embeddedContentSupported;
    }

    public void setEmbeddedContentSupported(boolean supported) {
        this.embeddedContentSupported = supported;
    }

    public boolean isEmbeddedContentEnabled() {
        return this.embeddedContentEnabled;
    }

    public void setEmbeddedContentEnabled(boolean enabled) {
        this.embeddedContentEnabled = enabled;
    }
}
