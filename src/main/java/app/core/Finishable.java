/*
 * Declares one finish method; BitWriter implements it by flushing its PrimitiveWriter.
 */
package app.core;

public interface Finishable
{
    void finish();
}
