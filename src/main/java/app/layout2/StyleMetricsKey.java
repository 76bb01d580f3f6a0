package app.layout2;

import java.util.Objects;

/**
 * The key under which a document shares one TextEffectApplier among runs (see
 * Span.getStyleMetrics): runs whose rendering font and font override (the text effects) are
 * equal measure their effects alike.
 */
final class StyleMetricsKey {
    private final app.core.FontLayout layout;
    private final ParagraphProperties2 fontOverride;

    StyleMetricsKey(RunStyle style) {
        this.layout = style.getLayoutForRender();
        this.fontOverride = style.getFontOverride();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StyleMetricsKey)) {
            return false;
        }
        StyleMetricsKey other = (StyleMetricsKey) obj;
        return Objects.equals(this.layout, other.layout) && Objects.equals(this.fontOverride, other.fontOverride);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.layout, this.fontOverride);
    }
}
