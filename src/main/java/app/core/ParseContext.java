package app.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The system id of an XML input, kept as given (text, URL or both); the other form is worked out
 * on first use. A system id that is not a URL is taken as a file path.
 */
public final class ParseContext {
    private String systemId;
    private URL url;

    private ParseContext(String systemId, URL url) {
        if (systemId == null && url == null) {
            throw new IllegalArgumentException("Can not pass null for both systemId and url");
        }
        this.systemId = systemId;
        this.url = url;
    }

    /** The system id for the text and/or URL; null when both are null. */
    public static ParseContext create(String systemId, URL url) {
        if (systemId == null && url == null) {
            return null;
        }
        return new ParseContext(systemId, url);
    }

    /** The system id for the URL; null for a null URL. */
    public static ParseContext fromUrl(URL url) {
        return url == null ? null : new ParseContext(null, url);
    }

    /** The URL of the system id; null when the text is neither a URL nor a usable file path. */
    public final URL getUrl() {
        if (url == null && systemId != null) {
            try {
                url = new URL(systemId);
            } catch (MalformedURLException e) {
                try {
                    url = new java.io.File(systemId).toURI().toURL();
                } catch (MalformedURLException e2) {
                    return null;
                }
            }
        }
        return url;
    }

    @Override
    public String toString() {
        if (systemId == null) {
            systemId = url.toExternalForm();
        }
        return systemId;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ParseContext)) {
            return false;
        }
        ParseContext o = (ParseContext) other;
        URL u1 = getUrl();
        URL u2 = o.getUrl();
        if (u1 != null && u2 != null) {
            return u1.toExternalForm().equals(u2.toExternalForm());
        }
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        URL u = getUrl();
        return u != null ? u.toExternalForm().hashCode() : toString().hashCode();
    }
}
