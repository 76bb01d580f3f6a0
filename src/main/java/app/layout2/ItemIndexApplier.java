/*
 * Writes list entry spanId of the bookmark table to the reader's object pool.
 */
package app.layout2;

final class ItemIndexApplier extends SequenceWalker
{
    @Override
    protected final void emit(DocumentReader od, int spanId) {
        TextSpan2 ts = (TextSpan2)od.getBookmarkTable().getListEntries().get(spanId);
        od.getObjectPoolRef().writeTextSpan(ts);
    }
}
