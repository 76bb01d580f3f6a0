/*
 * StyledNode2 variant whose getKind always reports 1.
 */
package app.layout2;

final class SingleLevelNode extends StyledNode2 {
   @Override
   final int getKind() {
      return 1;
   }
}
