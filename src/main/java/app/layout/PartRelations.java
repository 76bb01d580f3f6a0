/*
 * Holds a name, a dirty flag, an entry list, a part entry and an attribute map, which start as
 * null, false or empty.
 */
package app.layout;


import java.util.ArrayList;
import java.util.HashMap;

class PartRelations 
 {
	String		name;
	boolean		dirty;
	ArrayList	entries;
	PartEntry		part;

	HashMap		attributes;

	PartRelations(
		Workbook2	wrapper)
	 {
		name = null;
		dirty = false;
		entries = new ArrayList();

		part = null;

		attributes = new HashMap();
	 }
 }
