package app.layout2;

/**
 * How tracked changes are shown: the color and the text effect of inserted and of deleted text.
 * A color code of 20 means each author gets a color of his own; other codes pick a color of the
 * fixed palette.
 */
final class RevisionOptions implements Cloneable {
    /** The color code that gives each author a color of his own. */
    static final int BY_AUTHOR = 20;

    private int insertedTextColor = BY_AUTHOR;
    private int insertedTextEffect = 4;
    private int deletedTextColor = BY_AUTHOR;
    private int deletedTextEffect = 6;

    final int getInsertedTextColor() {
        return this.insertedTextColor;
    }

    final void setInsertedTextColor(int value) {
        this.insertedTextColor = value;
    }

    final int getInsertedTextEffect() {
        return this.insertedTextEffect;
    }

    final void setInsertedTextEffect(int value) {
        this.insertedTextEffect = value;
    }

    final int getDeletedTextColor() {
        return this.deletedTextColor;
    }

    final void setDeletedTextColor(int value) {
        this.deletedTextColor = value;
    }

    final int getDeletedTextEffect() {
        return this.deletedTextEffect;
    }

    final void setDeletedTextEffect(int value) {
        this.deletedTextEffect = value;
    }

    final RevisionOptions copy() {
        try {
            return (RevisionOptions) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
