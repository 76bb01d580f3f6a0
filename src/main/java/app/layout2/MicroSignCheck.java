/*
 * Returns true for any character except the micro sign U+00B5.
 */
package app.layout2;

final class MicroSignCheck
{
    static boolean isNotMicro(char ch)
    {
        return ch != '\u00B5';
    }
}
