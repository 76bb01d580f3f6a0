/*
 * Issues sequential resource URLs from two counters that start at 1. One counter is shared by both
 * nextEmbedUrl overloads, the other by the SVG and CSS flow calls. Format 54 replaces embed URLs
 * with a formatted number, while flow URLs always use the flow prefix.
 */
package app.layout2;

import app.core.IntFormat;
import app.layout2.NumberFormatHelper;
import app.core.StringBuilders;
import app.core.StringUtils3;

final class ImageUrlBuilder
{
    private int embedIndex;
    private int flowIndex;
    private int format;
    
    ImageUrlBuilder(final int format) {
        this.format = format;
        this.flowIndex = 1;
        this.embedIndex = 1;
    }
    
    private static String buildUrl(final String prefix, final int index, final String mime) {
        final StringBuilder urlBuilder = new StringBuilder();
        StringBuilders.appendIfNotNull(urlBuilder, prefix);
        // The URL is the prefix, then Base32Codec.encode(index, 4), then "?mime=" and the type
        // only when a type is given; the overload without a type passes "", so no query is added.
        StringBuilders.appendIfNotNull(urlBuilder, Base32Codec.encode(index, 4));
        if (StringUtils3.isNotEmpty(mime)) {
            StringBuilders.appendIfNotNull(urlBuilder, "?mime=");
            StringBuilders.appendIfNotNull(urlBuilder, mime);
        }
        return urlBuilder.toString();
    }
    
    private String resolveUrl(final int index, final String mime) {
        if (this.format == 54) {
            return IntFormat.formatLongB(index);
        }
        return buildUrl("kindle:embed:", index, mime);
    }
    
    final int getFormat() {
        return this.format;
    }
    
    final String nextEmbedUrl(final String mime) {
        // Post-increment: the first call uses index 1 and leaves the counter at 2.
        return this.resolveUrl(this.embedIndex++, mime);
    }
    
    final String nextEmbedUrl() {
        return this.resolveUrl(this.embedIndex++, "");
    }
    
    final String nextFlowSvgUrl() {
        return buildUrl("kindle:flow:", this.flowIndex++, "image/svg+xml");
    }
    
    final String nextFlowCssUrl() {
        return buildUrl("kindle:flow:", this.flowIndex++, "text/css");
    }
}
