package app.layout;

/**
 * The value a drop-down control keeps of its own (the tool of its drawing object, when the control
 * has no source range): the text shown in its box.
 */
class ObjectDict extends ActiveTool {

    /** The shown value; null when none. */
    String value;
}
