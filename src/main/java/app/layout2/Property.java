package app.layout2;

public abstract class Property
{
    private Document owner;
    private String name;
    private Object value;
    private ImageAnnotation type;
    /** The name of the data field, as the data source has it. */
    private String fieldName;
    Property(Document document, String id, int index, ImageAnnotation type, String size, String name, Object value)
    {
        this.owner = document;
        this.type = type;
        this.name = name;
        this.fieldName = size;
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

    /** The name of the data field, as the data source has it (getName is the field's name in the document). */
    public String getFieldName()
    {
        return this.fieldName;
    }

    /**
     * The node a relative file name in the value is resolved against: the start of the merge field
     * in its document.
     */
    final Node2 getResourceContext()
    {
        return this.type.getStartNode();
    }

    public void setValue(Object value)
    {
        this.value = value;
    }
}
