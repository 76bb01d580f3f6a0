/*
 * An unchecked exception that stores an optional cause in its own field and returns it from
 * getCause. The one-argument constructor leaves the cause null.
 */
package app.core;

public final class DerObjectException extends IllegalStateException {
   private Throwable cause;

   public DerObjectException(String message) {
      super(message);
   }

   public DerObjectException(String message, Throwable cause) {
      super(message);
      this.cause = cause;
   }

   @Override
   public final Throwable getCause() {
      return this.cause;
   }
}
