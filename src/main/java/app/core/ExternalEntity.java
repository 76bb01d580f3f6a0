/*
 * Base for entities that are loaded from a URL and carry the public and system identifiers given
 * at construction. It reports no encoding name (null), always counts as valid, and answers
 * isClosed by delegating to isParsed.
 */
package app.core;

import java.net.URL;

public abstract class ExternalEntity extends UrlResource {
   final String publicId;
   final String systemId;

   public ExternalEntity(FontMetrics resolver, String name, URL url, String publicId, String systemId) {
      super(resolver, name, url);
      this.publicId = publicId;
      this.systemId = systemId;
   }

   @Override
   public final String getSystemId() {
      return this.systemId;
   }

   @Override
   public final String getPublicId() {
      return this.publicId;
   }

   @Override
   public final String getEncodingName() {
      return null;
   }

   @Override
   public final boolean isValid() {
      return true;
   }

   /** Same as {@link #isParsed()}: an external entity is parsed text unless it names a notation. */
   @Override
   public final boolean isClosed() {
      return isParsed();
   }
}
