/*
 * Styled node that always reports kind 4 and carries one boolean flag, false until set.
 */
package app.layout2;

class FlaggedElement extends StyledNode2 {
   private boolean flag;

   @Override
   final int getKind() {
      return 4;
   }

   final void setFlag(boolean flag) {
      this.flag = flag;
   }

   final boolean isFlag() {
      return this.flag;
   }
}
