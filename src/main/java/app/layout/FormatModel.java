package app.layout;

/**
 * The number and label format of a chart data label (CellFormat): what kind of value it shows
 * (formula, date, text, currency, percent, scientific, boolean, negative), its separator, decimals
 * and precision, its label and display text, alignment, wrapping, indent and font scale, and the
 * label format (CellValueFormat) that owns it.
 */
interface FormatModel {

    void setIndent(int indent);

    void setWrapMode(int wrapMode);

    String getLabel();

    void setLabel(String label);

    /** The text shown: the label, else the owner's display text. */
    String getDisplayText();

    void setAlignment(int alignment);

    /** Whether the label shows anything. */
    boolean hasVisibleContent();

    ItemCollection2 getValidation();

    ConditionList getStyle();

    LabelGraphic getFormatState();

    void setOwner(CellValueFormat owner);

    void setFormula(boolean formula);

    void setDate(boolean date);

    void setText(boolean text);

    void setCurrency(boolean currency);

    void setPercent(boolean percent);

    void setScientific(boolean scientific);

    void setBooleanValue(boolean booleanValue);

    void setNegative(boolean negative);

    void setAutoWidth(boolean autoWidth);

    void setVisible(boolean visible);

    void setColumnIndex(int columnIndex);

    void setHasBorder(boolean hasBorder);

    void setDecimals(int decimals);

    void setPrecision(int precision);

    void setSeparatorText(String separatorText);

    void setFormatText(String formatText);

    void setFontScale(int fontScale);

    int getZOrder();

    /** Ends an edit of the format and releases what the edit held. */
    void finishEdit();
}
