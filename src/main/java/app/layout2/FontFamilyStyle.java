/*
 * Sets font-family to sans-serif when an element is applied, and adds nothing when its element
 * style is applied.
 */
package app.layout2;

final class FontFamilyStyle extends ElementStyleBase {

    @Override
    protected final void applyElement(ViewState view,
        PropertyMap2 values) {
        NamedItem item;

        item = new NamedItem("font-family", new FontValue(new StringValue("sans-serif")));
        values.addEntry(item);
    }


    @Override
    protected final void applyElementStyle(ViewState view,
        PropertyMap2 values) {
    }

}
