/*
 * Each emit opens the reader's object pool reference and ignores the flags.
 */
package app.layout2;

final class SelectionReset extends SequenceWalker {

    @Override
    protected final void emit(DocumentReader reader, int flags) {
        reader.getObjectPoolRef().open();
    }
}
