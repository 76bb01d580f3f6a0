/*
 * Mutable holder for an object's texts, format, flags and entries; hasDefinition is true only once
 * layout is set.
 */
package app.layout;

import java.util.ArrayList;

class ObjectInfo 
{
    String title = null;
    String formula = null;
    String label = null;
    int    order;

    String caption= null;
    SchemaElement    format = null;
    boolean    hidden = false;    
    SourceRange    layout = null;
    boolean    selected = false;
    ArrayList entries = new ArrayList();

    boolean hasDefinition()
    {
    	return layout != null;
    }
}
