/*
 * Holds two KeyHolder objects set by the constructor, the first in publicKey and the second in
 * privateKey, and returns them through getters.
 */
package app.core;

public final class KeyPair {
   private KeyHolder publicKey;
   private KeyHolder privateKey;

   public KeyPair(KeyHolder publicKey, KeyHolder privateKey) {
      this.publicKey = publicKey;
      this.privateKey = privateKey;
   }

   public final KeyHolder getPublicKey() {
      return this.privateKey;
   }

   public final KeyHolder getPrivateKey() {
      return this.publicKey;
   }
}
