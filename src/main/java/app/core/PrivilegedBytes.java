/*
 * Reads a source's bytes inside AccessController.doPrivileged, so the read runs with this code's
 * own permissions, then wraps the bytes with the source's context in a ZeroableBytes.
 */
package app.core;

import java.security.AccessController;
import java.security.PrivilegedAction;

final class PrivilegedBytes {

   private static byte[] readPrivilegedBytes(final ByteSource source) {
      return (byte[])AccessController.doPrivileged(new PrivilegedAction<byte[]>() {
         private byte[] readBytes() {
            return source.getBytes();
         }

         @Override
         public final byte[] run() {
            return this.readBytes();
         }
      });
   }

   static ZeroableBytes fromStream(ByteSource source) {
      return new ZeroableBytes(source.getContext(), readPrivilegedBytes(source));
   }
}
