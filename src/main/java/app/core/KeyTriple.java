/*
 * Groups two IdList values and a PathSegments value, which are set only in the constructor; no
 * method changes them afterward.
 */
package app.core;

final class KeyTriple {
    private IdList first;
    private IdList second;
    private PathSegments third;

    public KeyTriple(IdList first, IdList second, PathSegments third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final IdList getSecond() {
        return this.second;
    }

    public final PathSegments getThird() {
        return this.third;
    }

    public final IdList getFirst() {
        return this.first;
    }
}
