package app.layout;

/**
 * An external-data query of the workbook (object kinds 1 and 5 of the connection list: an ODBC/DAO
 * database query and its text): the command, the connection, the SQL text and the long
 * connection string (record 2058), with the command type.
 */
class ValueSymbol extends RecordBase {

    /** The query's name (the rich string of the object record). */
    String name;

    /** The connection (DBQUERY connection strings; written as the initial value). */
    String initialValue;

    /** The SQL text of the query (written last, as the note). */
    String note;

    /** The query command text. */
    private String expression;

    /** The long connection string (record 2058 pieces). */
    private String value;

    /** The command type (flags & 7 of the query record: 1..5, 0 default). */
    private int commandType;

    /** The source string read after the name (object kinds 1 and 5). */
    private String source;

    /** The hint a binding gives the query (BIFF12 query table; its text is RecordBase's). */
    private String hint;

    /** The range the query's hyperlink target covers. */
    private int start;
    private int end;

    ValueSymbol(SheetOwner owner) {
        super(owner);
    }

    String getExpression() {
        return this.expression;
    }

    void setExpression(String expression) {
        this.expression = expression;
    }

    String getValue() {
        return this.value;
    }

    void setValue(String value) {
        this.value = value;
    }

    int getCommandType() {
        return this.commandType;
    }

    void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    String getSource() {
        return this.source;
    }

    void setSource(String source) {
        this.source = source;
    }

    String getHint() {
        return this.hint;
    }

    void setHint(String hint) {
        this.hint = hint;
    }

    int getStart() {
        return this.start;
    }

    void setStart(int start) {
        this.start = start;
    }

    int getEnd() {
        return this.end;
    }

    void setEnd(int end) {
        this.end = end;
    }
}
