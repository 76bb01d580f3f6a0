package app.core;

/**
 * The column a text body's lines are placed in, under the names its implementation uses: render
 * places one line (or hides it when the column is full), setStart/setEnd add the space before
 * and after a paragraph, align anchors the column vertically and getValue is the width lines are
 * laid out in.
 */
interface Animatable extends InkDrawContext {

    void render(TextMarker marker, Transformer lineSpacing, double left, double right, int alignment);

    void setStart(double spacing);

    void setEnd(double spacing);

    void align(int anchoring);

    double getValue();
}
