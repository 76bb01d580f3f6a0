/*
 * Callback interface that receives each StreamOutput event through onEvent.
 */
package app.layout2;

public interface MarkupListener
{
    void onEvent(StreamOutput evt);
}
