package app.layout2;

import app.core.Casts;

/**
 * The six borders of a table (w:tblBorders) as a writer shows them: top (4050), left (4060),
 * bottom (4070), right (4080), inside horizontal (4090) and inside vertical (4100). The table-level
 * properties live on the rows, so each border is the first row's own value, else the one the table
 * style chain gives, else no border.
 */
final class BorderedTable {
    private final DocumentContext3 table;

    BorderedTable(DocumentContext3 table) {
        this.table = table;
    }

    private LineFormat resolve(int key) {
        LayoutNode row = this.table.getFirstRow();
        if (row != null) {
            Object local = row.getData().getLocal(key);
            if (local instanceof LineFormat) {
                return (LineFormat) local;
            }
        }
        TableStyleNode style = Casts.tryCast(this.table.getTableStyle(), TableStyleNode.class);
        Object value = style != null ? style.peekItem(key) : ParseContext.resolve(key);
        return value instanceof LineFormat ? (LineFormat) value : new LineFormat();
    }

    final LineFormat getTop() {
        return this.resolve(4050);
    }

    final LineFormat getLeft() {
        return this.resolve(4060);
    }

    final LineFormat getBottom() {
        return this.resolve(4070);
    }

    final LineFormat getRight() {
        return this.resolve(4080);
    }

    /** The border between rows. */
    final LineFormat getInsideHorizontal() {
        return this.resolve(4090);
    }

    /** The border between columns. */
    final LineFormat getInsideVertical() {
        return this.resolve(4100);
    }
}
