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
   /** The formula of the reference (c:f); its text is empty for a literal cache. */
   private TextFormatting formula = new TextFormatting();
   /** The number format formula of the reference (cx:nf). */
   private TextFormatting numberFormula = new TextFormatting();
   /** The data type of an extended (cx) data dimension. */
   private int dataType;
   /** The version of the cached values; a value cached under another version is out of date. */
   private int revision;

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
    * Removable only when there are no cached items and the formula (c:f) is empty. The number
    * format formula and the outline level are not considered.
    */
   final boolean isRemovable() {
      if (!this.hasItems() && !StringUtils3.isNotEmpty(this.formula.getText())) {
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

      copy.formula = new TextFormatting();
      copy.formula.setFormula(this.formula.getText());
      copy.formula.setDirection(this.formula.getDirection());
      copy.numberFormula = new TextFormatting();
      copy.numberFormula.setFormula(this.numberFormula.getText());
      copy.numberFormula.setDirection(this.numberFormula.getDirection());
      copy.setItems(this.copyOfItems());
      return copy;
   }

   final ShapeList2 getTableProps() {
      return this.tableProps;
   }

   /**
    * The cached values of the reference (as getTableProps).
    */
   final ShapeList2 getValues() {
      return this.tableProps;
   }

   final ShapeList2 getList() {
      return this.tableProps;
   }

   final ShapeList2 getCache() {
      return this.tableProps;
   }

   final TextFormatting getFormula() {
      return this.formula;
   }

   final TextFormatting getNumberFormat() {
      return this.numberFormula;
   }

   final TextFormatting getNumberFormula() {
      return this.numberFormula;
   }

   final int getDataType() {
      return this.dataType;
   }

   final void setDataType(int value) {
      this.dataType = value;
   }

   final int getRevision() {
      return this.revision;
   }

   /**
    * A literal source (c:numLit, c:strLit) has values but no formula.
    */
   final boolean isLiteral() {
      return !StringUtils3.isNotEmpty(this.formula.getText());
   }

   /**
    * The extension list of the reference (c:extLst).
    */
   final app.core.ChildList<DocumentPart> getExtensions() {
      return this.getItems();
   }
}
