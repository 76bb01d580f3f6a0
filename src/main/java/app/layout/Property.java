package app.layout;

/**
 * A column of a table (list object): its id, name and caption, its unique name, the data type
 * and the query-table field id of a query table's column, the totals row settings (function,
 * label, formula, format), the calculated-column formula, the formats of its header, data and
 * inserted rows, and the XML map element it is bound to.
 */
class Property {
    /** The column id (1-based in a table). */
    int id;

    /** The data type of a list column (BIFF12 lfdt). */
    int dataType;

    /** The calculated-column formula (tokens); null when the column is not calculated. */
    byte[] formula;

    /** The totals row formula (tokens); null when none. */
    byte[] totalsFormula;

    /** Whether the totals row formula is an array formula. */
    boolean totalsIsArray;

    /** Whether the calculated-column formula is an array formula (the flag byte of its record). */
    boolean formulaIsArray;

    /** The column's option bits. */
    int flags;

    /** Extra column data kept as read; null when none. */
    byte[] extraData;

    /** The list the column belongs to. */
    private final PropertyList owner;

    /** The column's position in the table. */
    private int index;

    private String name;
    private String uniqueName;
    private String label;
    private int totalsFunction;
    private String totalsLabel;
    private CellStyle2 totalsFormat;
    private CellStyle2 insertRowFormat;
    private CellStyle2 dataFormat;
    private CellStyle2 headerStyle;
    private LinkNode link;
    private int sharePointId;

    Property(PropertyList owner) {
        this.owner = owner;
    }

    /** A column with its unique name at position index (its display name is set apart). */
    Property(PropertyList owner, String uniqueName, int index) {
        this.owner = owner;
        this.uniqueName = uniqueName;
        this.index = index;
    }

    PropertyList getOwner() {
        return this.owner;
    }

    int getIndex() {
        return this.index;
    }

    void setId(int id) {
        this.id = id;
    }

    /** The column name (the field name); null when the column has none and a default is used. */
    String getName() {
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getUniqueName() {
        return this.uniqueName;
    }

    void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    /** The caption shown for the column. */
    String getLabel() {
        return this.label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    /** The totals row function code (0 none). */
    int getTotalsFunction() {
        return this.totalsFunction;
    }

    void setTotalsFunction(int totalsFunction) {
        this.totalsFunction = totalsFunction;
    }

    String getTotalsLabel() {
        return this.totalsLabel;
    }

    void setTotalsLabel(String totalsLabel) {
        this.totalsLabel = totalsLabel;
    }

    /** The format of the totals row cell (the aggregate format). */
    CellStyle2 getTotalsStyle() {
        return this.totalsFormat;
    }

    void setTotalsFormat(CellStyle2 totalsFormat) {
        this.totalsFormat = totalsFormat;
    }

    /** The format new rows of the column get. */
    CellStyle2 getInsertRowFormat() {
        return this.insertRowFormat;
    }

    void setInsertRowFormat(CellStyle2 insertRowFormat) {
        this.insertRowFormat = insertRowFormat;
    }

    /** The format of the column's data cells. */
    CellStyle2 getDataStyle() {
        return this.dataFormat;
    }

    void setDataFormat(CellStyle2 dataFormat) {
        this.dataFormat = dataFormat;
    }

    /** The format of the header cell; null when the column has none of its own. */
    CellStyle2 getHeaderStyle() {
        return this.headerStyle;
    }

    void setHeaderStyle(CellStyle2 headerStyle) {
        this.headerStyle = headerStyle;
    }

    /** The XML map element the column is bound to; null when it is not bound. */
    LinkNode getLink() {
        return this.link;
    }

    void setLink(LinkNode link) {
        this.link = link;
    }

    /** The field id of a query table's column (a SharePoint list field). */
    int getSharePointId() {
        return this.sharePointId;
    }

    void setSharePointId(int sharePointId) {
        this.sharePointId = sharePointId;
    }

    /** Whether the column is calculated (it has a column formula). */
    boolean isCalculated() {
        return this.formula != null;
    }

    // The list-field record of an Excel 2003 list (ObjectParser): the field's position, option
    // and style codes, its maximum length and source name, and the value and default value blocks
    // kept as read, each with its encoded flag (bit 0x02 of the block's first byte).

    /** The field's position code as read (offset 8). */
    int position;

    /** The field's option bits as read (offset 12). */
    int options;

    /** The field's style code as read (offset 16). */
    int style;

    /** The value block as read; null when none. */
    byte[] valueBytes;

    /** Whether the value block is encoded. */
    boolean valueEncoded;

    /** The default-value block as read; null when none. */
    byte[] defaultBytes;

    /** Whether the default-value block is encoded. */
    boolean defaultEncoded;

    private int length;
    private String source;

    /** The field's maximum length as read (offset 20). */
    int getLength() {
        return this.length;
    }

    void setLength(int length) {
        this.length = length;
    }

    /** The field's source name (the second string after the caption). */
    String getSource() {
        return this.source;
    }

    void setSource(String source) {
        this.source = source;
    }
}
