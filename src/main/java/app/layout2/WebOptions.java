package app.layout2;

/**
 * The web page settings of the document (w:optimizeForBrowser, w:allowPNG, w:relyOnVML and the
 * like). A copied document gets its own copy.
 */
final class WebOptions implements Cloneable {

    /**
     * An independent copy, returned as Object as the settings copy expects.
     */
    final Object deepClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
