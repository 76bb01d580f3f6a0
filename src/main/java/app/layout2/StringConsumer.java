package app.layout2;

/**
 * A callback that receives a string value.
 */
public interface StringConsumer
{
    /**
     * Receives one string value per call.
     */
    void accept(String value);
}
