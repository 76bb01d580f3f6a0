/*
 * Callback that receives the WriterOptions when a change is reported.
 */
package app.layout2;

public interface ChangeListener {
    public void onChange(WriterOptions options);
}
