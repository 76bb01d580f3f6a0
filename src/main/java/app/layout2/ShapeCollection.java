/*
 * A typed list of ListInfo items that adds nothing beyond ItemList6.
 */
package app.layout2;

public class ShapeCollection extends ItemList6<ListInfo> {

    ShapeCollection() {
        super();
    }
}
