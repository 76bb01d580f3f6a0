package app.layout;

/**
 * A parameter of an external data query (ODBC or web query: BIFF8 PARAMQRY, XLSB BrtBeginECParam,
 * the connections part's parameter element): its name, its SQL data type, how its value is given
 * and the value. It is a run of its connection's StyleRunList: a parameter bound to a cell keeps
 * the reference's formula bytes in data with type 0, so the connection rewrites them with its other
 * formulas (RecordBase.applyBlocks); a prompt or a fixed value keeps the prompt text or the value
 * (Boolean, Double, Integer or String) in data with type 2.
 */
class Attribute extends StyleRun {

    /** The connection the parameter belongs to. */
    final RecordBase owner;

    /** The parameter's name. */
    String name;

    /** The SQL data type (wTypeSql, an ODBC type code); 0 = unknown. */
    private int dataType;

    /** How the value is given: 0 from a cell, 1 prompted for (data = the prompt text), 2 a fixed value. */
    int parameterType;

    /** Whether the application's default prompt is used instead of the prompt text (fNonDefaultName). */
    boolean nonDefaultName;

    /** Whether the query is refreshed when the parameter's cell changes (fAutoRefresh). */
    boolean refreshOnChange;

    /** A prompted parameter without a value, of the given connection. */
    Attribute(RecordBase owner) {
        super(2, null);
        this.owner = owner;
        this.parameterType = 1;
    }

    int getDataType() {
        return this.dataType;
    }

    void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /** How the value is given (parameterType: 0 cell, 1 prompt, 2 value). */
    int getKind() {
        return this.parameterType;
    }

    /** The prompt text of a prompted parameter; null otherwise or without one. */
    String getText() {
        return this.parameterType == 1 && this.data instanceof String ? (String) this.data : null;
    }

    /** Sets the value (a Boolean, Double, Integer or String, or the prompt text), kept in data as type 2. */
    void setValue(Object value) {
        this.type = 2;
        this.data = value;
    }

    /** The value: the fixed value, the prompt text, or a cell parameter's formula bytes. */
    Object getValue() {
        return this.data;
    }
}
