package app.layout;

import java.util.ArrayList;

/**
 * One data validation rule of a sheet (BrtDVal / BrtDVal14): the cells it covers (ranges,
 * CellRange), the kind of value allowed (validationType: 0 any, 1 whole number, 2 decimal, 3 list,
 * 4 date, 5 time, 6 text length, 7 custom -- the record's valType), the comparison (operator, as
 * the reader maps the record's typOperator), the one or two formulas the value is compared with
 * (formula1/formula2, the parsed formula bytes as read; null when absent), the error alert style
 * (errorStyle as the reader maps the record's errStyle), the IME mode, the blank/drop-down/message
 * switches, and the input prompt and error alert texts.
 */
class DataValidation {

    /** The sheet's list of data validations this rule belongs to. */
    final DataValidationList owner;

    /** The cells the rule covers (CellRange). */
    final ArrayList ranges = new ArrayList();

    /** The first formula (or list) the value is checked against, as read; null when absent. */
    byte[] formula1;

    /** The second formula (the upper bound of between / not between), as read; null when absent. */
    byte[] formula2;

    private int validationType;

    private int operator;

    private int errorStyle;

    private int imeMode;

    private boolean allowBlank;

    private boolean showDropDown = true;

    private boolean showInputMessage;

    private boolean showErrorMessage;

    private String errorTitle;

    private String error;

    private String promptTitle;

    private String prompt;

    DataValidation(DataValidationList owner) {
        this.owner = owner;
    }

    int getValidationType() {
        return this.validationType;
    }

    void setValidationType(int validationType) {
        this.validationType = validationType;
    }

    int getOperator() {
        return this.operator;
    }

    void setOperator(int operator) {
        this.operator = operator;
    }

    int getErrorStyle() {
        return this.errorStyle;
    }

    void setErrorStyle(int errorStyle) {
        this.errorStyle = errorStyle;
    }

    int getImeMode() {
        return this.imeMode;
    }

    void setImeMode(int imeMode) {
        this.imeMode = imeMode;
    }

    boolean isAllowBlank() {
        return this.allowBlank;
    }

    void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    /** Whether the in-cell drop-down of a list rule is shown (the record stores the opposite, fSuppressCombo). */
    boolean isShowDropDown() {
        return this.showDropDown;
    }

    void setShowDropDown(boolean showDropDown) {
        this.showDropDown = showDropDown;
    }

    boolean isShowInputMessage() {
        return this.showInputMessage;
    }

    void setShowInputMessage(boolean showInputMessage) {
        this.showInputMessage = showInputMessage;
    }

    boolean isShowErrorMessage() {
        return this.showErrorMessage;
    }

    void setShowErrorMessage(boolean showErrorMessage) {
        this.showErrorMessage = showErrorMessage;
    }

    String getErrorTitle() {
        return this.errorTitle;
    }

    void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    String getError() {
        return this.error;
    }

    void setError(String error) {
        this.error = error;
    }

    String getPromptTitle() {
        return this.promptTitle;
    }

    void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
    }

    String getPrompt() {
        return this.prompt;
    }

    void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
