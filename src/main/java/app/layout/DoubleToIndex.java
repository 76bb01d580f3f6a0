/*
 * Single-method contract that turns a double into an int index.
 */
package app.layout;

interface DoubleToIndex {
   int toIndex(double value);
}
