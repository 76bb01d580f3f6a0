package app.layout;

/**
 * What a page field selects (the page-field record of a pivot table): the field, the index of the
 * item shown (choiceIndex, with its value; no item is kept when all are shown), the hierarchy
 * index of an OLAP field, and the two optional texts (the caption and the unique member name).
 */
class ChoiceState {
    /** The page field. */
    final PivotField field;
    /** The index of the item selected; set only when one item is selected. */
    short choiceIndex;
    /** The value of the item selected. */
    Object choiceValue;
    /** The hierarchy index of the field (OLAP). */
    int value;
    /** The caption of the selection; null when none was stored. */
    String firstText;
    /** The unique name of the selected member; null when none was stored. */
    String secondText;

    ChoiceState(PivotField field) {
        this.field = field;
    }
}
