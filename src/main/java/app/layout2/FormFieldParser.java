/*
 * Reads the children of an ffData element into a fresh ViewSettings2 and pushes it onto the
 * reader's context once the element ends. Each child name is looked up in one shared name table
 * and dispatched by its index. textInput, checkBox and ddList each run their own loop over their
 * children, while helpText and statusText read their attributes in place. The setters called
 * rarely share the element's name, so the switches are the only map between element names and
 * settings. Children that no case handles are reported as import errors.
 */
package app.layout2;

import app.core.StringIndexMap2;

final class FormFieldParser {
    /**
     * A name's position in this list is the index that the VALUE_ constants below must match.
     * Adding or reordering names means renumbering those constants.
     */
    private static final StringIndexMap2 ATTRIBUTE_NAMES = new StringIndexMap2(
            "name", "enabled", "calcOnExit", "entryMacro", "exitMacro",
            "helpText", "statusText", "textInput", "checkBox", "ddList", "type",
            "val", "maxLength", "default", "format", "size", "sizeAuto", "checked", "result", "listEntry");

    /**
     * Each constant is its name's position in ATTRIBUTE_NAMES. For example, "type" is the eleventh
     * entry, so VALUE_TYPE is 10.
     */
    private static final int VALUE_NAME = 0;
    private static final int VALUE_ENABLED = 1;
    private static final int VALUE_CALCONEXIT = 2;
    private static final int VALUE_ENTRY_MACRO = 3;
    private static final int VALUE_EXIT_MACRO = 4;

    private static final int VALUE_HELP_TEXT = 5;
    private static final int VALUE_STATUS_TEXT = 6;
    private static final int VALUE_TEXT_INPUT = 7;
    private static final int VALUE_CHECK_BOX = 8;
    private static final int VALUE_DD_LIST = 9;
    private static final int VALUE_TYPE = 10;
    private static final int VALUE_VAL = 11;
    private static final int VALUE_MAX_LENGTH = 12;
    private static final int VALUE_DEFAULT = 13;
    private static final int VALUE_FORMAT = 14;
    private static final int VALUE_SIZE = 15;
    private static final int VALUE_SIZEAUTO = 16;
    private static final int VALUE_CHECKED = 17;
    private static final int VALUE_RESULT = 18;
    private static final int VALUE_LIST_ENTRY = 19;

    /**
     * Loops while the reader has another ffData child. relSettings is used only by the checkBox
     * branch. props reaches the context only after the loop, so it holds every child read.
     */
    static void parseFormField(ElementReader reader, NumberingState relSettings) {
        ViewSettings2 props = new ViewSettings2();
        while (reader.isNextElement("ffData")) {
            switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                case VALUE_NAME:
                    // The name element's val attribute becomes the link.
                    props.setLink(reader.readStringAttr("val", null));
                    break;
                case VALUE_ENABLED:
                    // The pairing is by index, not by name: enabled sets labelled, and calcOnExit
                    // sets enabled.
                    props.setLabelled(reader.readBoolAttr());
                    break;
                case VALUE_CALCONEXIT:
                    props.setEnabled(reader.readBoolAttr());
                    break;
                case VALUE_ENTRY_MACRO:
                    // entryMacro and exitMacro fill the title and subtitle.
                    props.setTitle(reader.readStringAttr("val", null));
                    break;
                case VALUE_EXIT_MACRO:
                    props.setSubtitle(reader.readStringAttr("val", null));
                    break;
                case VALUE_HELP_TEXT:
                    // helpText is marked visible before its attributes are read, so it stays
                    // visible when no type attribute appears. A type other than "text" clears it,
                    // and val becomes the description.
                    props.setVisible(true);
                    while (reader.moveToNextAttribute()) {
                        switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                            case VALUE_VAL:
                                props.setDescription(reader.readValue());
                                break;
                            case VALUE_TYPE:
                                props.setVisible("text".equals(reader.readValue()));
                                break;
                            // Any other attribute name is read again and otherwise ignored.
                            default:
                                reader.readName();
                                break;
                        }
                    }
                    break;
                case VALUE_STATUS_TEXT:
                    // Same pattern as helpText, with compact and note in place of visible and
                    // description.
                    props.setCompact(true);
                    while (reader.moveToNextAttribute()) {
                        switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                            case VALUE_VAL:
                                props.setNote(reader.readValue());
                                break;
                            case VALUE_TYPE:
                                props.setCompact("text".equals(reader.readValue()));
                                break;
                            default:
                                reader.readName();
                                break;
                        }
                    }
                    break;
                case VALUE_TEXT_INPUT:
                    parseTextInput(reader, props);
                    break;
                case VALUE_CHECK_BOX:
                    parseCheckBox(reader, props, relSettings);
                    break;
                case VALUE_DD_LIST:
                    parseDropDownList(reader, props);
                    break;
                // This case also covers names that are valid only one level deeper. For example,
                // maxLength directly under ffData is reported, not applied.
                default:
                    reader.reportImportError();
                    break;
            }
        }
        // Pushed even when ffData had no children, giving a freshly constructed settings object.
        reader.pushContext(props);
    }

    /**
     * default and result give the max and min zoom. Each listEntry appends its val to the style
     * list in document order, so duplicates are kept.
     */
    private static void parseDropDownList(ElementReader reader, ViewSettings2 props) {
        while (reader.isNextElement("ddList")) {
            switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                case VALUE_DEFAULT:
                    props.setMaxZoom(reader.readIntAttr());
                    break;
                case VALUE_RESULT:
                    props.setMinZoom(reader.readIntAttr());
                    break;
                case VALUE_LIST_ENTRY:
                    props.getStyle().add(reader.readStringAttr("val", null));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    /**
     * type is read as a string and converted with AttributeValues.parseInt, while maxLength uses
     * readIntAttr. default and format become the caption and tag.
     */
    private static void parseTextInput(ElementReader reader, ViewSettings2 props) {
        while (reader.isNextElement("textInput")) {
            switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                case VALUE_TYPE:
                    props.setIconSize(AttributeValues.parseInt(reader.readStringAttr("val", null)));
                    break;
                case VALUE_MAX_LENGTH:
                    props.setBottomMargin(reader.readIntAttr());
                    break;
                case VALUE_DEFAULT:
                    props.setCaption(reader.readStringAttr("val", null));
                    break;
                case VALUE_FORMAT:
                    props.setTag(reader.readStringAttr("val", null));
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }

    /**
     * size clears filled and sizeAuto sets it, so the later of the two wins. A size followed by
     * sizeAuto with a true value leaves filled true; the reverse order leaves it false.
     */
    private static void parseCheckBox(ElementReader reader, ViewSettings2 props, NumberingState relSettings) {
        while (reader.isNextElement("checkBox")) {
            switch (ATTRIBUTE_NAMES.indexOf(reader.readName())) {
                case VALUE_DEFAULT:
                    props.setShowSubtitle(reader.readBoolAttr());
                    break;
                case VALUE_SIZE:
                    props.setFilled(false);
                    // The only read in this parser that needs the numbering state.
                    props.setTopMargin(reader.readIntVal6(relSettings));
                    break;
                case VALUE_SIZEAUTO:
                    props.setFilled(reader.readBoolAttr());
                    break;
                case VALUE_CHECKED:
                    props.setShowTitle(reader.readBoolAttr());
                    break;
                default:
                    reader.reportImportError();
                    break;
            }
        }
    }
}
