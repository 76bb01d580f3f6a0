/*
 * Unchecked exception that carries only a message string.
 */
package app.layout2;

public class DocumentException extends RuntimeException
{
    public DocumentException(String message)
    {
        super(message);
    }
}
