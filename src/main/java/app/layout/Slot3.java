/*
 * Plain holder tying an owner and a kind byte to a byte range, a handle and a dirty flag.
 */
package app.layout;

class Slot3 {
    Object owner;
    byte kind;
    byte[] bytes;
    int start;
    int length;
    Object handle;
    boolean dirty;

    Slot3(Object owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
