package app.layout2;

/**
 * One binding of a web extension (we:binding): its id, what it binds to (the type code of
 * AttributeValues.parseBindingType: matrix, table or text) and the id the host application gives
 * the bound region (appref).
 */
public class WebExtensionBinding {
    private String id;
    private int type;
    private String appRef;

    WebExtensionBinding() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public String getAppRef() {
        return this.appRef;
    }

    public void setAppRef(String value) {
        this.appRef = value;
    }
}
