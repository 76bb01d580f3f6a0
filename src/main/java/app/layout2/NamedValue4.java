/*
 * Contract for a named value that reports whether it is set.
 */
package app.layout2;

interface NamedValue4 {

    String getName();

    boolean isSet();
}
