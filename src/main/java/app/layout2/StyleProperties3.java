package app.layout2;

import app.core.StringUtils3;

/**
 * Borders are created lazily on first access. copy() gives the copy its own table properties,
 * borders and items.
 */
final class StyleProperties3 extends ListHolder implements Cloneable {
   private ShapeList2 tableProps;
   private BorderSet leftBorder;
   private int outlineLevel;
   private BorderSet rightBorder;

   StyleProperties3(int size) {
      this.tableProps = new ShapeList2(size);
   }

   StyleProperties3(ShapeList2 tableProps) {
      this.tableProps = tableProps;
   }

   /**
    * clone() yields a shallow copy. copy() then replaces each mutable field so the copy shares
    * nothing with this instance.
    */
   private Object cloneSelf() {
      try {
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   final void setOutlineLevel(int outlineLevel) {
      this.outlineLevel = outlineLevel;
   }

   final BorderSet getLeftBorder() {
      if (this.leftBorder == null) {
         this.leftBorder = new BorderSet();
      }

      return this.leftBorder;
   }

   final int getOutlineLevel() {
      return this.outlineLevel;
   }

   final BorderSet getRightBorder() {
      if (this.rightBorder == null) {
         this.rightBorder = new BorderSet();
      }

      return this.rightBorder;
   }

   /**
    * Removable only when there are no items and the left border is absent or has an empty name.
    * The right border and the outline level are not considered.
    */
   final boolean isRemovable() {
      if (!this.hasItems() && (this.leftBorder == null || !StringUtils3.isNotEmpty(this.leftBorder.getName()))) {
         return true;
      } else {
         return false;
      }
   }

   final StyleProperties3 copy() {
      StyleProperties3 copy = (StyleProperties3)this.cloneSelf();
      copy.tableProps = this.tableProps.copy();
      if (this.leftBorder != null) {
         copy.leftBorder = this.leftBorder.copy();
      }

      if (this.rightBorder != null) {
         copy.rightBorder = this.rightBorder.copy();
      }

      copy.setItems(this.copyOfItems());
      return copy;
   }

   final ShapeList2 getTableProps() {
      return this.tableProps;
   }
}
