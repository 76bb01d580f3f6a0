/*
 * Holds one object reference, set in the constructor and never reassigned.
 */
package app.layout;

public class ObjectHolder {
    private Object value;

    ObjectHolder(Object value) {
        super();
        this.value = value;
    }
}
