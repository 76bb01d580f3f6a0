/*
 * Gets and sets an element's id and class name strings.
 */
package app.core;

public interface TextElement2{

	public void setId(String id);
	
	public void setClassName(String className);
	
	public String getId();
	
	public String getClassName();

}
