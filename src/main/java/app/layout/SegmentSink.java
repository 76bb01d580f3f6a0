/*
 * Declares a count query and an update taking two ints and a flag.
 */
package app.layout;

abstract class SegmentSink {
    public abstract int count();

    public abstract void update(int first, int second, boolean flag);
}
