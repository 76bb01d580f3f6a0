/*
 * Callback contract for visiting paths and packed point arrays, transforming packed long values
 * and exposing a FloatMatrix through getOutput.
 */
package app.core;

interface GeometryHandler {

    long transformValue(long packed);

    void visitPath(Lifecycle path);

    void visitPoints(long[] points);

    FloatMatrix getOutput();
}
