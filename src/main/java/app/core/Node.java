/*
 * Doubly linked list node carrying a long value between prev and next.
 */
package app.core;

final class Node {
    long value;
    Node prev, next;
}
