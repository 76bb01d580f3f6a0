/*
 * Holds four one-character strings as non-final static fields shared across the package.
 */
package app.layout2;

final class Symbols
{
    static String bullet = "\u2219";
    static String degreeSign = "\u00B0";
    static String combiningMark = "\u20DE";//20DE
    static String blackSquare = "\u25A3";
}
