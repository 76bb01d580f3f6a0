/*
 * Callback contract with three operations: set an integer mode, resolve ConvertOptions for a field
 * writer given an end-of-input flag, and handle a layout box with a state code.
 */
package app.layout2;

interface CallbackHandler {

    void setMode(int output);

    ConvertOptions resolve(FieldBase writer, boolean eof);

    void handle(LayoutBox6 box, int state);
}
