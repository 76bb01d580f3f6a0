/*
 * Contract for objects that expose a settable list of document parts.
 */
package app.layout2;

import app.core.ChildList;

interface ItemHolder
{
	void setItems(ChildList<DocumentPart> value);

	ChildList<DocumentPart> getItems();
}
