/*
 * Base for list-holding nodes that carry an attribute map and report a kind. duplicate makes a
 * shallow clone, then replaces the cloned references to the map and the items with the results of
 * properties.copy() and copyOfItems().
 */
package app.layout2;

abstract class StyledNode2 extends ListHolder implements Cloneable
{
    private AttributeMap4 properties = new AttributeMap4();

    private Object cloneSelf()
    {
        try
        {
            return clone();
        }
        catch(CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    final AttributeMap4 getProperties()
    {
        return properties;
    }

    abstract int getKind();

    final StyledNode2 duplicate()
    {
        StyledNode2 clone = (StyledNode2)cloneSelf();

        clone.properties = properties.copy();
        clone.setItems(copyOfItems());

        return clone;
    }
}
