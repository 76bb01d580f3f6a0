package app.layout2;

/**
 * The document-wide endnote settings (w:endnotePr of the settings part). The position code is
 * what the section-level endnote properties use; 0 is the default
 * position.
 */
final class EndnoteOptions implements Cloneable {
    private int position;

    final int getPosition() {
        return this.position;
    }

    final void setPosition(int value) {
        this.position = value;
    }

    /**
     * An independent copy, so a copied document's settings can change without touching these.
     */
    final EndnoteOptions copy() {
        try {
            return (EndnoteOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
