/*
 * Holds a string key paired with one TextRun value.
 */
package app.layout;

class KeyValuePair {
    String key;
    TextRun value;
}
