package app.layout;

/**
 * Column and row of a cell reference, parsed from and formatted to text.
 */
public class CellReference {
   boolean rowAbsolute = false;
   boolean columnAbsolute = false;
   int column;
   int row;
   String label;
   

   int missing;
         
   CellReference() {
   }
   
   
   /**
    * Column and row are passed as one-element arrays so that parseInto can write them back. The
    * current values serve as the starting input.
    */
   void parseReference(String ref) {
      int[] col = new int[] {this.column};
      int[] row = new int[] {this.row};
      CellReferences.parse(ref, row, col);
      this.column = col[0];
      this.row = row[0];
   }

   
   public String format() {
      return CellReferences.format(row, column);
   }
         
}
