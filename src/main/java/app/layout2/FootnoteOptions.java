package app.layout2;

/**
 * The document-wide footnote settings (w:footnotePr of the settings part). The position code is
 * what the section-level footnote properties use; 0, the default, puts footnotes at the bottom of
 * the page.
 */
final class FootnoteOptions implements Cloneable {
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
    final FootnoteOptions copy() {
        try {
            return (FootnoteOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
