/*
 * A list of NameValue entries that only code in this package can create.
 */
package app.layout2;

public class NameValueCollection extends ItemList6<NameValue> {
    NameValueCollection() {}
}
