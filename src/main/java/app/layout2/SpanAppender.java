/*
 * For item i, maps i through the reader's comment serializer and passes the mapped position to
 * skipCount on the reader's object pool reference.
 */
package app.layout2;

final class SpanAppender extends SequenceWalker {
    @Override
    protected final void emit(DocumentReader r, int i) {
        CommentSerializer comments = r.getComments();
        int newPosition = comments.mapPosition(i);
        r.getObjectPoolRef().skipCount(newPosition);
    }
}
