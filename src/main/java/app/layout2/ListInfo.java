/*
 * Mutable holder for a list's name, label, title and integer index; setters store values as given,
 * with no checks.
 */
package app.layout2;

public class ListInfo
{
    private String name;
    private String label;
    private String title;
    /**
     * Stays 0, like the string fields stay null, until its setter is called.
     */
    private int index;

    public String getName()
    {
        return this.name;
    }

    public String getTitle()
    {
        return this.title;
    }

    public int getIndex()
    {
        return this.index;
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setName( String newName )
    {
        this.name = newName;
    }

    public void setTitle( String newTitle )
    {
        this.title = newTitle;
    }

    public void setIndex( int newIndex )
    {
        this.index = newIndex;
    }

    public void setLabel( String newLabel )
    {
        this.label = newLabel;
    }
}
