package app.layout2;

import app.core.MathUtil;
import app.core.StringUtils2;
import app.core.StringUtils3;

/**
 * Adds form fields to the document through the document builder.
 */
final class ListControlWriter extends BaseFieldBuilder {

    /**
     * Initializes a new instance of the ListControlWriter class.
     *
     * @param builder  The document builder.
     * @param styler The current style handler in effect.
     */
    ListControlWriter(DocumentBuilder builder, TableStyler styler) {
        super(builder, styler);
    }

    /**
     * Report the warning with specified text.
     *
     * @param text The warning.
     */
    private void reportWarning(String text) {
        // Warn user that information has been lost.
        if (getBuilder().getDocument().getExporterValue() != null)
            getBuilder().getDocument().getExporterValue().handle(new FormatMapper(
                    1, 16, text));
    }

    /**
     * Creates the drop down with listName and returns form text field object.
     *
     * @param listName The DropDown list name.
     * @return Created form text field object.
     */
    private FormTextField createDropDown(String listName) {
        // Apply the current range.
        getFieldHelper().applyTableLayout(getBuilder().getBuilderOptions(), getBuilder().getCursorParagraph().getOrCreateStyle(0));
        // The field is created with one empty item, which is cleared right after so the list
        // starts empty. The range is applied both before and after insertion.
        FormTextField formField = getBuilder().insertComboBox(listName, new String[] { "" }, 0);

        // Apply the range to the new field.
        getFieldHelper().applyTableLayout(new CharacterProperties(formField, getBuilder().getDocument()), getBuilder().getCursorParagraph().getOrCreateStyle(0));

        // Clear the list and lock the field.
        formField.getListItems().clear();
        // Drop-downs are always locked; there is no isLocked input here.
        formField.setLocked(true);

        return formField;
    }

    /**
     * Adds new listItem name to the DropDown field. At most 25 items are kept.
     *
     * @param formField  A form text field.
     * @param listItem   List item name.
     * @param exportText Indicates, whether the item is selected.
     */
    private void addDropDownItem(FormTextField formField, String listItem, boolean exportText) {

        // Only up to 25 list items are kept.
        if (formField.getListItems().getCount() < 25)
            formField.getListItems().add(listItem);
        else {
            String lostItem;
            if (exportText) {
                lostItem = formField.getListItems().get(24);
                formField.getListItems().set(24, listItem);
            }
            else
                lostItem = listItem;

            reportWarning(StringUtils2.format("Item \"{0}\" has been lost while adding DropDown elements.", lostItem));
        }

        // Select the last item.
        if (exportText)
            formField.setListIndex(formField.getListItems().getCount() - 1);
    }

    /**
     * Adds a text form field to the document at current cursor position.
     *
     * @param type         The name of the control.
     * @param defaultValue The text to contain in the text control.
     * @param isLocked     Whether the field is locked.
     * @param length       The number of characters to limits editing to.
     * @param textMode     The text mode.
     */
    private void addControl(String type, String defaultValue, boolean isLocked, int length, int textMode) {

        // Apply the current range.
        getFieldHelper().applyTableLayout(getBuilder().getBuilderOptions(), getBuilder().getCursorParagraph().getOrCreateStyle(0));

        // Insert empty text form field with name of form object.
        FormTextField formField = getBuilder().insertTextFormField(type, textMode, "", defaultValue, length);

        // Set IsLocked.
        formField.setLocked(isLocked);

        // Write result to range.
        if (!StringUtils3.isNotEmpty(defaultValue))
            formField.getFieldBase().setValue(FormTextField.blankValue);
    }

    /**
     * Adds "text" form field to the input document at current cursor position.
     *
     * @param controlName  The name of the "text" control (required).
     * @param defaultValue The text to contain in the text control.
     * @param isLocked     Boolean value that indicates whether the control is "locked" for editing.
     * @param length       The number of characters to limits editing to.
     * @param alternative  Alternative value.
     */
    @Override
    protected final void addTextField(String controlName, String defaultValue, boolean isLocked, int length, String alternative) {
        // Text mode 0 is used for plain text fields and 2 for text areas.
        addControl(controlName, defaultValue, isLocked, length, 0);
    }

    /**
     * Adds "drop-down" form field to the input document at current cursor position.
     *
     * @param controlName The name of the "drop-down" control (required).
     * @param isLocked    Boolean value that indicates whether the control is "locked" for editing.
     * @param listItems   The collection of option items.
     */
    @Override
    protected final void addDropDownField(String controlName, boolean isLocked, Iterable<NamedOption> listItems) {
        // Create DropDown list with name.
        FormTextField formField = createDropDown(controlName);

        // Add each list element.
        for (NamedOption nameOption : listItems)
            addDropDownItem(formField, nameOption.getKey(), nameOption.isIgnoreCase());
    }

    /**
     * Adds a text form field with text mode 2 to the input document at current cursor position.
     *
     * @param controlName  The name of the control (required).
     * @param isLocked     Boolean value that indicates whether the control is "locked" for editing.
     * @param defaultValue The text to contain in the text control.
     * @param length       The number of characters to limits editing to.
     */
    @Override
    protected final void addTextAreaField(String controlName, boolean isLocked, String defaultValue, int length) {
        addControl(controlName, defaultValue, isLocked, length, 2);
    }

    /**
     * Adds a check box form field to the input document at current cursor position.
     *
     * @param controlName The name of the check box control (required).
     * @param isLocked    Boolean value that indicates whether the control is "locked" for editing.
     * @param isChecked   Not used.
     * @param isEnabled   The state of the check box on creation (true means check, false means unchecked).
     */
    @Override
    protected final void addCheckBoxField(String controlName, boolean isLocked, boolean isChecked, boolean isEnabled) {
        // isChecked is not read. isEnabled sets the initial checked state.
        getBuilder().insertCheckBox(controlName, isEnabled, MathUtil.toInt(
                getBuilder().getBuilderOptions().getFontSize())).setLocked(isLocked);
    }
}
