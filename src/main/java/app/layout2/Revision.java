package app.layout2;

import app.core.CalendarDate;

/**
 * One tracked change of the document: the node it is on, its type (0 insertion, 1 deletion,
 * 2 formatting change, 3 style definition change, 4 move - the names StyleValueMapper.changeTypeName
 * gives), and who made it when.
 */
final class Revision {
    private final Node2 node;
    private final int type;
    private final String author;
    private final CalendarDate date;
    /** Whether the change is shown; every change collected from the document tree is. */
    private boolean visible = true;

    Revision(Node2 node, int type, NamedValueRef info) {
        this.node = node;
        this.type = type;
        this.author = info.getName();
        this.date = info.getValue();
    }

    /** The run, shape or paragraph (for a change of its paragraph mark) that carries the change. */
    final Node2 getNode() {
        return this.node;
    }

    final int getType() {
        return this.type;
    }

    final String getAuthor() {
        return this.author;
    }

    final CalendarDate getDate() {
        return this.date;
    }

    final boolean isVisible() {
        return this.visible;
    }

    final void setVisible(boolean value) {
        this.visible = value;
    }
}
