package app.layout;

/**
 * The fill behind an axis's labels as LabelBlock reads it: its style code.
 */
interface LabelFill {

    int getStyle();
}
