package app.layout;

/**
 * One comment of a threaded comment conversation (the threadedComments part, as
 * ThreadedCommentsWriter writes it): the cell it is on, when it was written (UTC), its author
 * (person id), its own id, the id of the comment it answers (null for the first of a thread) and its
 * text.
 */
class ThreadedComment {

    private final int row;

    private final int column;

    CalendarDate dateTime;

    String personId;

    String id;

    String parentId;

    String text;

    ThreadedComment(int row, int column) {
        this.row = row;
        this.column = column;
    }

    int getRow() {
        return this.row;
    }

    int getColumn() {
        return this.column;
    }
}
