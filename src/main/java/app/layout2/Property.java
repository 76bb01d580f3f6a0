package app.layout2;

public abstract class Property
{
    private Document owner;
    private String name;
    private Object value;
    private ImageAnnotation type;
    Property(Document document, String id, int index, ImageAnnotation type, String size, String name, Object value)
    {
        this.owner = document;
        this.type = type;
        this.name = name;
        // Goes through the overridable `setValue`, so a subclass override runs here, before that
        // subclass's own fields are initialised.
        setValue(value);
    }

    public Document getOwner() {
        return owner;
    }

    public String getName()
    {
        return this.name;
    }

    public ImageAnnotation getType()
    {
        return this.type;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
