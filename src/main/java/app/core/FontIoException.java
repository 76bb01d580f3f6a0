/*
 * An IOException that stores its cause in its own field and returns it from getCause, alongside
 * the message.
 */
package app.core;

import java.io.IOException;

public final class FontIoException extends IOException
{
   private Throwable cause;

   public FontIoException(final String message, final Throwable cause)
   {
      super(message);
      this.cause = cause;
   }

   @Override
   public final Throwable getCause()
   {
      return cause;
   }
}
