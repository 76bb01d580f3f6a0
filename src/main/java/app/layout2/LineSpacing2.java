/*
 * Value holder for a row and a column with value equality and a matching hash code. The setters
 * call release from ResourceHolder before changing a field. createDefault and next both hand out
 * shallow clones, so callers never receive the shared default or the receiver itself.
 */
package app.layout2;

/**
 * Holds a row and a column value with value equality.
 */
final class LineSpacing2 extends ResourceHolder implements Navigable, Cloneable {
   private int rowIndex;
   private int columnIndex;

   LineSpacing2(int startRow, int startColumn) {
      this.rowIndex = startRow;
      this.columnIndex = startColumn;
   }

   /** Returns a shallow copy of this object. */
   private Object copyObject() {
      try {
         // LineSpacing2 implements Cloneable, so Object.clone does not throw here; the catch only
         // satisfies the checked exception.
         return super.clone();
      } catch(CloneNotSupportedException ex) {
         throw new IllegalStateException(ex);
      }
   }

   /** Determines whether the current object represents the same data as another object. */
   private boolean sameAs(LineSpacing2 obj) {
      return rowIndex == obj.rowIndex && columnIndex == obj.columnIndex;
   }

   public static LineSpacing2 createDefault() {
      // Default property 1650 must be a LineSpacing2 or the cast fails; a copy is returned so
      // callers do not change the shared default.
      return ((LineSpacing2)(
         ((LineSpacing2)DocumentProperties.getDefaultProperty(1650)).copyObject()));
   }

   final int getRow() { return rowIndex; }

   @Override
   public final boolean equals(Object other) {
      // Requires the exact class, so a subclass instance is never equal; null gives false.
      return (other != null &&
         LineSpacing2.class == other.getClass() &&
        sameAs((LineSpacing2)other));
   }

   final void setRow(int value)
   {
      // release is called before the field changes, in both setters.
      release();
      this.rowIndex = value;
   }

   final void setColumn(int value)
   {
      release();
      this.columnIndex = value;
   }

   @Override
   public final int hashCode() {
      // Multiplication binds before XOR: row 1, column 2 gives 397 ^ 2 = 399.
      return rowIndex * 397 ^ columnIndex;
   }

   final int getColumn() { return columnIndex; }

   @Override
   public final boolean hasNext() { return false; }

   @Override
   public final Navigable next() {
      return (LineSpacing2)copyObject();
   }
}
