/*
 * Pairs a text run with a label string.
 */
package app.layout;

class TargetHolder {
    TextRun target;
    String label;
}
