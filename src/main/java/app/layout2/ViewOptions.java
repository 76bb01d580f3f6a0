package app.layout2;

/**
 * The document's view settings of the settings part (w:view, w:zoom). A copied document
 * gets its own copy.
 */
final class ViewOptions implements Cloneable {

    /**
     * An independent copy, so a copied document's settings can change without touching these.
     */
    final ViewOptions copy() {
        try {
            return (ViewOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
