/*
 * Mutable holder for one entry's row and column ids, text, amount, unit, label and flag. Every
 * field is a boxed type, so each reads as null until set, and callers must check before unboxing.
 */
package app.layout;

class ParagraphStyle {
    private Long rowId;
    private Long colId;
    private String text;
    private Double amount;
    private String unit;
    private String label;
    private Boolean flag;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return unit;
    }

    public String getText() {
        return text;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(Boolean flag) {
        this.flag = flag;
    }

    public String getLabel() {
        return label;
    }

    public Long getColId() {
        return colId;
    }

    public void setColId(Long colId) {
        this.colId = colId;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }
}
