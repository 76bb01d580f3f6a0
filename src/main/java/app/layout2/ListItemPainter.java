/*
 * For each index, resolves an offset through the reader's comment serializer and writes a range
 * start at that offset into the object pool.
 */
package app.layout2;

final class ListItemPainter extends SequenceWalker {
    @Override
    protected final void emit(DocumentReader reader, int index) {
        CommentSerializer serializer = reader.getComments();
        ObjectPool objectPool = reader.getObjectPoolRef();
        int offset = serializer.resolveOffset(index);
        objectPool.writeRangeStart(offset);
    }
}
