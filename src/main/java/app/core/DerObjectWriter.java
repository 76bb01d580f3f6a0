/*
 * Writes an object in DER form: it asks the factory for its primitive, converts that to its DER
 * object and has it write its value into this stream.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;

public final class DerObjectWriter extends DerOutputStream {
   public DerObjectWriter(OutputStream out) {
      super(out);
   }

   @Override
   public final void writeDerObject(ResultFactory content) throws IOException {
      // A null factory raises an IOException here rather than failing later on the create call.
      if (content == null) {
         throw new IOException("null object detected");
      }
      else {
         content.create().toDerObject().writeValue(this);
      }
   }
}
