/*
 * Linked node holding a long key and the following node.
 */
package app.core;

final class ChainNode {
    long key;
    ChainNode next;

    ChainNode(long key, ChainNode next) {
        this.key = key;
        this.next = next;
    }
}
