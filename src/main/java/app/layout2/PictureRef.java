package app.layout2;

/**
 * One file-entry of an OpenDocument manifest: the full path of a part in the package, its media
 * type and, for an encrypted part, how it is encrypted and how long it is once decrypted and
 * inflated.
 */
final class PictureRef {
   private final String mediaType;
   private String partName;
   private boolean encrypted;
   private EncryptionInfo encryption;
   private int size;

   PictureRef(String mediaType, String partName) {
      this.mediaType = mediaType;
      this.partName = partName;
   }

   final String getMediaType() {
      return this.mediaType;
   }

   final String getPartName() {
      return this.partName;
   }

   /**
    * Puts the part under the given package folder (an embedded document's root), unless the path
    * is already there; an empty root leaves it unchanged.
    */
   final void applyRoot(String root) {
      if (root == null || root.isEmpty() || this.partName.startsWith(root + "/")) {
         return;
      }
      this.partName = root + "/" + this.partName;
   }

   /**
    * True for the parts that hold pictures.
    */
   final boolean isImage() {
      return this.mediaType != null && this.mediaType.startsWith("image/");
   }

   /**
    * True when the entry has an encryption-data child.
    */
   final boolean isEncrypted() {
      return this.encrypted;
   }

   final void setEncrypted(boolean encrypted) {
      this.encrypted = encrypted;
   }

   /**
    * True when the encryption data could be read, so the part can be decrypted.
    */
   final boolean hasKey() {
      return this.encryption != null;
   }

   final EncryptionInfo getEncryptionInfo() {
      return this.encryption;
   }

   final void setEncryptionInfo(EncryptionInfo encryption) {
      this.encrypted = true;
      this.encryption = encryption;
   }

   /**
    * The length of the part once it is decrypted and inflated (the manifest's size attribute).
    */
   final int getSize() {
      return this.size;
   }

   final void setSize(int size) {
      this.size = size;
   }
}
