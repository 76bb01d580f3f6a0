/*
 * Record of type 8 keeping front and back text as ranges, parsed on set and formatted on get, with
 * an editor created lazily.
 */
package app.layout;

public class SignEntity extends Node4 {
	CellRange frontText;
	CellRange backText;
	boolean editable;
	int lineWidth;
	boolean waxed;

	RecordInput editor;
	
	SignEntity (RecordInput editor) {
		super (editor);
	}
	


	@Override
	public int getRecordType () {
		return 8;
	}
	
	String getFrontText () {
		return this.frontText.format (1048575, 16383, false);
	}
	
	void setFrontText (String text) {
		this.frontText = CellRange.parse (text);
	}

	String getBackText () {
		return this.backText.format (1048575, 16383, false);
	}
	
	void setBackText (String text) {
		this.backText = CellRange.parse (text);
	}
	
	
	RecordInput getEditor () {
		// The constructor passes its argument only to the superclass, so this field starts null
		// and is filled on first call.
		if (this.editor == null) this.editor = new RecordInput (this);
		return this.editor;
	}
}
