/*
 * Callback interface with one method, onChange, that takes a StreamWrapper2.
 */
package app.layout2;

public interface ChangeListener3
{
    void onChange(StreamWrapper2 wrapper);
}
