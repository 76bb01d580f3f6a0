/*
 * Plain holder of a font declaration, position, color key and length.
 */
package app.layout2;

final class TextRun3 {
    Declaration font;
    int position;
    SortKey color;
    int length;
}
