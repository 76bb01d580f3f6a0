package app.layout2;

/**
 * The properties of a web extension (we:properties): name/value pairs in file order.
 */
public class NameValueList extends ItemList6<NameValue> {

    NameValueList() {
        super();
    }
}
