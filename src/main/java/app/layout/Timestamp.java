/*
 * Mutable holder for a long timestamp value and an int count.
 */
package app.layout;

final class Timestamp {
    long timestamp;
    int count;

    public Timestamp() {
    }
}
