package app.layout2;

/**
 Looks up objects by name.
*/
interface FontResolver3 
{ 
	/**
	 * Returns the object registered under the given font name.
	 */
	NamedCloneable resolve(String fontName);
}
