/*
 * Turns three input components into values written to a caller-supplied result array.
 */
package app.core;

public abstract class ColorTransform {
   public abstract void transform(float first, float second, float third, float[] result);
}
