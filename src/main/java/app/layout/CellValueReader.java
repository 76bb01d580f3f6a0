/*
 * Reads one entry of a ReferenceList by index. The raw value or display text comes from the list's
 * resolved values; when the owner's textMode is set, it is instead the session cell text at that
 * row index and a column derived from block and view offsets. The owner is fixed at construction,
 * while index, missing and flagged are set from outside or copied with copyFrom.
 */
package app.layout;


import java.util.ArrayList;

/** Transient object that can be used to access the value 
 * coming from a {@link ReferenceList} */
public class CellValueReader {
	
	private ReferenceList owner = null;
	/**
	 * Position in the resolved value list, also used as the row for the session cell in text mode.
	 */
	int index;
	boolean missing;
	boolean flagged;

	CellValueReader(ReferenceList list) {
	   super();
		this.owner = list;
	}
	
	private Object readRawValue() {
	   ArrayList<StartupOptions> vals = this.owner.resolveValues();
	   if (vals == null) return null;
	   // An index past the end gives null instead of throwing.
	   StartupOptions cell = this.index < vals.size() ? vals.get(this.index) : null; 
		return cell != null ? cell.value : null;
	}
	
   private String readCellText() {
      SheetRef ref = this.owner.getOwner();
      RowSetBlock block = SheetSupport.blockOf(ref.getBook(), ref.key);
      CellFactory sess = block.getBook().getRoot().getSession();
      // Column is the block's offset plus the sheet view's offset.
      int colIndex = block.getOffset() + ref.getView().getOffset();
      return sess.getCell(index, colIndex).getText();
   }
	   	
   private String readDisplayValue() {
      ArrayList<StartupOptions> vals = this.owner.resolveValues();
      if (vals == null) return null;
      StartupOptions cell = this.index < vals.size() ? vals.get(this.index) : null;
      if (cell != null) {
         Object v = cell.value;
         if (v == null) {
            // A null value is shown as the label of the book's default style format.
            return this.owner.getOwner().getBook().getStyles().getDefaultStyle().getFormat().getLabel();
         } else {
            if (v instanceof String) return (String)v;
            if (v instanceof Byte) return ColorFormat.formatByte(((Byte) v).byteValue());
            if (v instanceof Short) return ColorFormat.formatShort(((Short) v).shortValue());
            if (v instanceof Integer) return IntParser.format(((Integer) v).intValue());
            // The full 64-bit value is formatted, sign included.
            if (v instanceof Long) return ColorFormat.formatLong(((Long) v).longValue());
            if (v instanceof Double) return ColorFormat.formatDouble(((Double) v).doubleValue());
            if (v instanceof Float) return ColorFormat.formatFloat(((Float) v).floatValue());
            // Types not matched above fall through to BuilderResults.asString.
            return BuilderResults.asString(v);
         }
      } else {
         return null;
      }
	}
	
	
	/**
	 * The owner is not copied, so this reader keeps reading its own list at the copied index.
	 */
	void copyFrom(CellValueReader other) {
		this.missing = other.missing;
		this.flagged = other.flagged;
		this.index = other.index;
	}
	
	/**
	 * @return false when missing
	 */
	boolean isPresent() {
	   return !this.missing;
	}
	
	Object readValue() {
      return owner.getOwner().textMode ? readCellText() : readRawValue();
	}

	/** 
	 * @return true if the value at this cursor position is flagged.
	 */
   public boolean isFlagged() {
      return flagged;
   }

   /**
    * @return the formatted string value.
    */
   public String readText() {
      return owner.getOwner().textMode ? readCellText() : readDisplayValue();
   }

	
}
