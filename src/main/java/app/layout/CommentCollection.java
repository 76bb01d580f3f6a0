package app.layout;

import java.util.ArrayList;

/**
 * The legacy cell comments (notes) of a sheet (Sheet.getComments), in the order they were added:
 * the order the comments part lists them in.
 */
class CommentCollection {

    private final ArrayList<Comment> comments = new ArrayList<Comment>();

    /** Adds a comment; returns its position. */
    int add(Comment comment) {
        this.comments.add(comment);
        return this.comments.size() - 1;
    }

    int getCount() {
        return this.comments.size();
    }

    Comment get(int index) {
        return this.comments.get(index);
    }
}
