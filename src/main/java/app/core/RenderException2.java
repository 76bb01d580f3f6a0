/*
 * An IOException whose cause is held in its own field and returned by getCause; that cause is null
 * when built with only a message.
 */
package app.core;

import java.io.IOException;

public final class RenderException2 extends IOException {
   private Throwable cause;

   RenderException2(String message) {
      super(message);
   }

   RenderException2(String message, Throwable cause) {
      super(message);
      this.cause = cause;
   }

   @Override
   public final Throwable getCause() {
      return this.cause;
   }
}
