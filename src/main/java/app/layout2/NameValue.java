package app.layout2;

/**
 * One property of a web extension (we:property): a name and its value, both kept as text.
 */
public class NameValue {
    private String name;
    private String value;

    NameValue() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
