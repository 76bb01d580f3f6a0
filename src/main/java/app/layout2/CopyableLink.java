package app.layout2;

/**
 * The bullet font of a DrawingML paragraph (slot 18): a:buFont holds the font, while an empty link
 * stands for a:buFontTx, the bullet taking the font of the text.
 */
final class CopyableLink implements Cloneable {
    private CloneableState link;

    final CloneableState getLink() {
        return this.link;
    }

    final void setLink(CloneableState value) {
        this.link = value;
    }

    /** True for a:buFontTx: no font of its own. */
    final boolean isEmpty() {
        return this.link == null;
    }

    /** A copy with its own copy of the font. */
    final CopyableLink copy() {
        CopyableLink res;
        try {
            res = (CopyableLink) this.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        if (this.link != null)
            res.link = this.link.copy();
        return res;
    }
}
