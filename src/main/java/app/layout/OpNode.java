package app.layout;

/**
 * One format of a pivot table (XLSX format, BIFF SXFORMAT, XLSB BrtBeginSXFormat): the action
 * (ECMA-376 ST_FormatAction: 0 blank, 1 formatting, 2 drill, 3 formula), the differential format
 * index it applies (value, the dxfId) and the pivot area it applies to (format).
 */
class OpNode {
    /** The formats the node belongs to. */
    final RowTable owner;

    /** The format action (the low 4 bits the BIFF record keeps; 1 formatting). */
    int action = 1;

    /** The differential format (dxf) index applied to the area. */
    int value;

    /** The pivot area the format applies to; made on first use by the readers. */
    CellFormat4 format = new CellFormat4();

    /** The format itself where the file gives it in place (BIFF SXFORMAT's cell format); null otherwise. */
    private CellStyle2 style;

    OpNode(RowTable owner) {
        this.owner = owner;
    }

    CellStyle2 getStyle() {
        return this.style;
    }

    void setStyle(CellStyle2 style) {
        this.style = style;
    }
}
