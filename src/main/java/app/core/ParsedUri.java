package app.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * A parsed URI reference (java.net.URI underneath) that can be normalised in place.
 */
public final class ParsedUri {
    private URI uri;

    public ParsedUri(String text) throws URISyntaxException {
        this.uri = new URI(text);
    }

    /** Same as {@link #ParsedUri(String)}; the byte only tells this overload apart. */
    public ParsedUri(String text, byte unused) throws URISyntaxException {
        this(text);
    }

    /** Builds the URI from its parts, quoting characters that are not legal in them. */
    public ParsedUri(String scheme, String host, String path) throws URISyntaxException {
        this.uri = new URI(scheme, host, path, null);
    }

    /** Removes "." segments and resolves ".." segments of the path. */
    public final void normalize() {
        uri = uri.normalize();
    }

    public final String getScheme() {
        return uri.getScheme();
    }

    public final String getRawPath() {
        return uri.getRawPath();
    }

    public final String getAuthority() {
        return uri.getAuthority();
    }

    public final boolean isAbsolute() {
        return uri.isAbsolute();
    }

    public final URL toUrl() throws MalformedURLException {
        return uri.toURL();
    }

    /** The normalised form with the characters outside US-ASCII kept as they are. */
    public final String toCanonicalString() {
        return uri.normalize().toString();
    }

    public final String getCanonicalString() {
        return toCanonicalString();
    }

    @Override
    public final String toString() {
        return uri.toString();
    }
}
