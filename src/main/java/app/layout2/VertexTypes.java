/*
 * Maps 0 to Simple and 1 to Intersection; any other value returns an unknown-value message.
 */
package app.layout2;

final class VertexTypes {
   public static String describeVertexType(int value) {
      switch (value) {
         case 0:
            return "Simple";
         case 1:
            return "Intersection";
         default:
            return "Unknown VertexType value.";
      }
   }
}
