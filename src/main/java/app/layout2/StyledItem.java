/*
 * Named rule that also carries a style reference and an outline level; the level stays -1 until
 * set.
 */
package app.layout2;

class StyledItem extends NamedRule {
   private ParseContext styleRef;
   private byte outlineLevel = -1;

   final ParseContext getStyleRef() {
      return this.styleRef;
   }

   final byte getOutlineLevel() {
      return this.outlineLevel;
   }

   final void setStyleRef(ParseContext value) {
      this.styleRef = value;
   }

   final void setOutlineLevel(byte value) {
      this.outlineLevel = value;
   }
}
