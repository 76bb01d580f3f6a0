/*
 * Links a SheetContext to one stored element by index; its flags live in the model's attributes,
 * read and written at the same key and position.
 */
package app.layout;

public class IndexedElement extends SheetContext {
	
	String label = null;
	int    index = -1;  //index of the stored element to retrieve, or -1
	
	IndexedElement(Container parent, int child) {
		super(parent, 32, parent);
		index = child;
	}	 
	
	void setFlags(int  f) {
		getModel().getAttributes().setInt(16644, 0, f);
	}
	
	int getFlags() {
		return  getModel().getAttributes().getInt(16644, 0);
	}
	
  /**
   * Null when the flags are zero or negative; otherwise a PageInfo on the same grid copying flags,
   * column count and model state.
   */
  PageInfo getPreviousSibling() {
    if (getFlags() - 1 < 0)
    	return null;
    else {
      PageInfo result = new PageInfo (grid);
      result.setSourceFlags (getFlags());
      result.columnCount = columnCount;
      result.getModel().setState(getModel().getState());
      return result;
    }
  }
  
  public DocumentContext getElement() {
  	ReadContext ac = getRoot().elements;
  	// Null when there is no element list, or the index is -1 or past its end.
  	if (ac == null || index == -1 || index >= ac.getCount())
  		return null;
  	return ac.get (index);
  }
}
