/*
 * Holds the start-key-generation settings of a manifest: an algorithm name and a key size. The
 * values come from readFrom or setDefaults, and writeTo writes them back out as a
 * manifest:start-key-generation element.
 */
package app.layout2;

import app.core.StringIndexMap2;
import app.core.TokenReader;

final class KeyGeneration {
   /**
    * Maps attribute names to positions, so that indexOf gives 0 for key-size and 1 for
    * start-key-generation-name.
    */
   private static final StringIndexMap2 PARAMS = new StringIndexMap2(new String[]{"key-size", "start-key-generation-name"});
   private String startKeyGenName;
   private int keySize;

   final String getStartKeyGenerationName() {
      return this.startKeyGenName;
   }

   /**
    * Goes through every attribute of the current element. Names PARAMS does not know are skipped.
    * An attribute that is missing leaves its field unchanged.
    */
   final void readFrom(TokenReader reader) {
      while(reader.moveToNextAttribute()) {
         int index = PARAMS.indexOf(reader.currentName());
         switch (index) {
            case 0:
               this.keySize = reader.readInt();
               break;
            case 1:
               this.startKeyGenName = reader.readString();
               break;
            default:
               continue;
         }
      }

   }

   final void writeTo(PropertyWriter writer) {
      writer.startElement("manifest:start-key-generation");
      writer.writeAttribute("manifest:start-key-generation-name", this.startKeyGenName);
      writer.writeIntValue("manifest:key-size", this.keySize);
      writer.endElement();
   }

   /**
    * Sets a default algorithm name and a key size of 32.
    */
   final void setDefaults() {
      this.startKeyGenName = "http://www.w3.org/2000/09/xmldsig#sha256";
      this.keySize = 32;
   }
}
