package app.layout2;

/**
 * Callback that receives a FormatMapper as its event argument.
 */
public interface EventHandler {

    void handle(FormatMapper eventArgs);
}
