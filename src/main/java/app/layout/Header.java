/*
 * Plain holder of flags and a length; a new header starts with flags 1792 and length 0.
 */
package app.layout;

class Header {
    int flags;
    int length;

    Header() {
        this.flags = 1792;
    }
}
