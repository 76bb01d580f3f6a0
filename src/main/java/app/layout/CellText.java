/*
 * Holds a cell's text and formula, with default boolean display strings.
 */
package app.layout;

class CellText {
   String trueText = "true";
   String falseText = "false";
   String text;
   String formula;
}
