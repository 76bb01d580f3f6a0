package app.layout2;

/**
 * Maps one string to another (for example a text warp preset name to its DrawingML name).
 */
interface StringTransform {

    String apply(String input);
}
