package app.layout;

/**
 * A form control of a sheet (button, check box, list box, spin button ...): its type label as the
 * document names it ("checkbox", "listbox", "textarea" ...), which decides the shape it is drawn
 * as, and its name.
 */
class FormControl {

    /** The type label. */
    String kind;

    /** The control's name in the document (for example "SpinButton1"). */
    String controlName;
}
