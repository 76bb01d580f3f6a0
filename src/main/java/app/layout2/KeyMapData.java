package app.layout2;

/**
 * One customized key assignment of a document (a keymap entry of the binary format): the key
 * codes it is bound to and what the keys do. type selects the action: 0 removes a built-in
 * assignment, 1 disables the keys, 2 runs the command commandId, 3 runs a command with the
 * arguments highValue and lowValue, 4 inserts or runs the named item text, 5 a plain value.
 */
final class KeyMapData {
    int keyCode;
    int secondKeyCode;
    int type;
    int commandId;
    int highValue;
    int lowValue;
    String text;
    int value;
}
