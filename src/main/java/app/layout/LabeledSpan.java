/*
 * Plain holder pairing a start and end index with a label string.
 */
package app.layout;

class LabeledSpan {
   int startIndex;
   int endIndex;
   String label;
}
