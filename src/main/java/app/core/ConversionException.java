/*
 * ProcessingException subtype that only forwards a message and a cause to its parent.
 */
package app.core;

public final class ConversionException extends ProcessingException {
   public ConversionException(String message, Throwable cause) {
      super(message, cause);
   }
}
