/*
 * Wraps a float array whose length is fixed at construction; get and set index it directly, so a
 * bad index throws ArrayIndexOutOfBoundsException.
 */
package app.core;

public final class FloatArray extends FontMarker {

    private float[] values;

    public float get(int i) {
        return values[i];
    }

    public int size() {
        return values.length;
    }

    public void set(int index, float value) {
        values[index] = value;
    }

   
    public FloatArray(int length) {
           values = new float[length];
    }


}
