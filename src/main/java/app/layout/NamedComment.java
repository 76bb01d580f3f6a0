/*
 * Holds a comment's owner and a name built from an index and a counter.
 */
package app.layout;

class NamedComment {
    Comment owner;
    String text;
    int index;

    NamedComment(Comment owner, int index, int nameCounter) {
        this.owner = owner;
        this.text = "Comment_" + index + "_" + nameCounter;
        // Stores the counter, not the index argument.
        this.index = nameCounter;
    }

}
