package app.layout2;

/**
 * Callback that receives a FormatMapper as its event argument.
 */
public interface EventHandler {

    void handle(FormatMapper eventArgs);

    /**
     * Whether text is laid out the way older Word versions did (the layout settings the callback
     * carries); off unless an implementation says otherwise.
     */
    default boolean isLegacyLayout() {
        return false;
    }
}
