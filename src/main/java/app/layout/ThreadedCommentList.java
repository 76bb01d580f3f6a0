package app.layout;

import java.util.ArrayList;

/**
 * The threaded comments of one cell: a view of the sheet's list of threaded comments (the list the
 * threadedComments part is read into and ThreadedCommentsWriter writes) holding the entries of the
 * cell's row and column, in the order they were added.
 */
class ThreadedCommentList {

    private final ArrayList<ThreadedComment> comments;

    private final int row;

    private final int column;

    @SuppressWarnings("unchecked")
    ThreadedCommentList(Sheet sheet, int row, int column) {
        this.comments = sheet.getThreadedComments();
        this.row = row;
        this.column = column;
    }

    /** How many comments the cell has. */
    int getCount() {
        int count = 0;
        for (ThreadedComment comment : this.comments) {
            if (comment.getRow() == this.row && comment.getColumn() == this.column) {
                count++;
            }
        }
        return count;
    }

    /** The index-th comment of the cell, or null when the cell has fewer. */
    ThreadedComment get(int index) {
        int n = 0;
        for (ThreadedComment comment : this.comments) {
            if (comment.getRow() == this.row && comment.getColumn() == this.column) {
                if (n == index) {
                    return comment;
                }
                n++;
            }
        }
        return null;
    }

    /** Adds an empty comment on the cell to the sheet's list; returns its index among the cell's. */
    int addNew() {
        int index = this.getCount();
        this.comments.add(new ThreadedComment(this.row, this.column));
        return index;
    }
}
