package app.layout;

/**
 * A legacy cell comment (a note: BIFF NOTE with its comment object, the comments part of a workbook
 * package): the cell it is on, its author, its revision id (the comments part's xr:uid; null when it
 * has none), whether the note box is shown, and its text with its formatting runs, kept as the text
 * body of a drawing object (Document5: the text, its spans and the base font).
 */
class Comment {

    /** The author's name; null when none. */
    String author;

    /** The comment's revision id (xr:uid); null when it has none. */
    String uid;

    private int row;

    private int column;

    /** Whether the note box is shown all the time (not only while the cell is pointed at). */
    private boolean visible;

    private final Document5 body = new Document5();

    int getRow() {
        return this.row;
    }

    void setRow(int row) {
        this.row = row;
    }

    int getColumn() {
        return this.column;
    }

    void setColumn(int column) {
        this.column = column;
    }

    boolean isVisible() {
        return this.visible;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The comment's text body: its text (getText) and formatting spans (getRuns). */
    Document5 getBody() {
        return this.body;
    }
}
