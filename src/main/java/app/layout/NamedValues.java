/*
 * Holds a name and a float array, both replaced by the constructor's arguments.
 */
package app.layout;

class NamedValues {

    String name = "";
    float[] values = new float[0];

    public NamedValues(String name, float[] values) {
        this.name = name;
        this.values = values;
    }
}
