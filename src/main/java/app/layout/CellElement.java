package app.layout;

/**
 * A label cell of a laid-out table (TextCell): its text (from its value format or a fallback
 * text), its number format, its position (column, index, level and size hints) and the flags that
 * decide how it is shown (hidden, blank, forced, locked, read-only, marked ...).
 */
interface CellElement {

    /** Releases what the cell holds. */
    void dispose();

    /** Whether the cell is not to be shown. */
    boolean shouldHide();

    void setSizeHint(int sizeHint);

    /** The text shown when the value format gives none. */
    void setFallbackText(String fallbackText);

    String getText();

    void setText(String text);

    SourceList getItemList();

    void setVisible(boolean visible);

    int getColumnIndex();

    void setColumnIndex(int columnIndex);

    ViewModel getLayoutInfo();

    void setKind(int kind);

    void setSortOrder(int sortOrder);

    void setAlignFlag(boolean alignFlag);

    void setHidden(boolean hidden);

    void setBlank(boolean blank);

    void setForced(boolean forced);

    void setStackedLabel(boolean stackedLabel);

    void setLocked(boolean locked);

    void setOptional(boolean optional);

    void setPriority(int priority);

    void setReadOnly(boolean readOnly);

    void setMarked(boolean marked);

    ConditionList getConditions();

    void setIndexHint(int indexHint);

    void setPivotedLabel(boolean pivotedLabel);

    void setLevelHint(int levelHint);

    void setFormat(String format);

    void setValueFormat(CellValueFormat format);

    String getNumberFormat();
}
