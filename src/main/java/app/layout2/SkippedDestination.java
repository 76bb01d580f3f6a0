package app.layout2;

/**
 * A group whose content is not read at all, its nested groups included: the fallbacks RTF
 * writers add for old readers (\nonshppict, \shprslt) and the parts of a picture the reader does
 * not keep. Words and text are consumed without effect.
 */
final class SkippedDestination extends DestinationState {
    SkippedDestination(DocumentModel document) {
        super(document);
    }

    /**
     * Nested groups are skipped with it.
     */
    @Override
    final DestinationState selectChild(IndexedName2 name) {
        return this;
    }
}
