package app.core;

/**
 * One style sheet of a written stream: the name it is written under (empty when the writer puts
 * the element name on a wrapper inside it instead), its number in the stream's counter sequence,
 * and the content tree the writer fills. The content is the sheet's first child.
 */
public final class StyleSheetNode extends Position {
    private final String name;
    private final int id;
    private final Position content = new Position();

    public StyleSheetNode(String name, int id) {
        this.name = name;
        this.id = id;
        add(content);
    }

    /** The name the sheet is written under; empty when it has none. */
    public String getName() {
        return name;
    }

    /** The sheet's number, taken from the stream's counter when the sheet was begun. */
    public int getId() {
        return id;
    }

    /** The node the writer puts the sheet's content under. */
    public Position getContent() {
        return content;
    }
}
