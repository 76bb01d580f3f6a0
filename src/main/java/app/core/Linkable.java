/*
 * A node in a singly linked chain, which stores and returns its successor.
 */
package app.core;

public interface Linkable {
    void linkTo(Linkable next);

    Linkable getNext();
}
