package app.layout2;

/**
 * The bindings of a web extension (we:bindings), in file order.
 */
public class WebExtensionBindingCollection extends ItemList6<WebExtensionBinding> {

    WebExtensionBindingCollection() {
        super();
    }
}
