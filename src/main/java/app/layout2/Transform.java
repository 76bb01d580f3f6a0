/*
 * Builds the Transform for an algorithm identifier and configures it from the element that names
 * it.
 */
package app.layout2;

import app.core.Buffer2;
import app.core.ByteSink2;
import app.core.StringIndexMap2;
import app.core.StringUtils2;
import app.core.TokenReader;

abstract class Transform {
   private static final StringIndexMap2 ALGORITHMS = new StringIndexMap2("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", "http://schemas.openxmlformats.org/package/2006/RelationshipTransform");

   protected abstract void configure(TokenReader reader);

   static Transform forAlgorithm(String algorithm) {
      // Index 0 in ALGORITHMS makes an XmlWriter and index 1 a RelationshipFilter. Any other index
      // throws IllegalStateException with the identifier in the message.
      switch(ALGORITHMS.indexOf(algorithm)) {
      case 0:
         return new XmlWriter();
      case 1:
         return new RelationshipFilter();
      default:
         throw new IllegalStateException(StringUtils2.format("Unknown transform algorithm '{0}'", algorithm));
      }
   }

   abstract Buffer2 transform(ByteSink2 input);

   static Transform fromElement(TokenReader reader) {
      // The attribute is read with a null default and goes straight into the lookup above.
      String algorithm = reader.readString("Algorithm", (String)null);
      Transform transform = forAlgorithm(algorithm);
      // configure runs after construction so the subclass can read its own settings from the same
      // reader.
      transform.configure(reader);
      return transform;
   }
}
