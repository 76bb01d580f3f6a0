package app.layout2;

/**
 * Walks the picture anchors of the reader: each one ends the picture bullet range that the
 * bookmark "_PictureBullets" opened, so the shapes after it are shapes of the text again.
 */
final class PictureApplier extends SequenceWalker {
    @Override
    protected final void emit(DocumentReader reader, int index) {
        reader.setOverrideFlag(false);
    }
}
