/*
 * A single-method contract for objects that can be told to update.
 */
package app.layout2;

interface Refreshable {
    void update();
}
