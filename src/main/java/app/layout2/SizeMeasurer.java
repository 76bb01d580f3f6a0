/*
 * Measures a blob and returns an integer result.
 */
package app.layout2;

public interface SizeMeasurer {
   int measure(BinaryBlob3 blob);
}
