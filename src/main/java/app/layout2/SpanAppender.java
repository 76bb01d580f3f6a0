package app.layout2;

final class SpanAppender extends Decomposition {
    @Override
    protected final void emit(DocumentReader r, int i) {
        CommentSerializer comments = r.getCommentSerializer();
        // Positions are remapped by the comment serializer before the append.
        int newPosition = comments.mapPosition(i);
        r.getObjectPoolRef().append(newPosition);
    }
}
