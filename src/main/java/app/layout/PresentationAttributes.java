package app.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the attributes an SVG element takes a default value for when the document leaves
 * them out (SvgElementFactory hands one list out per element name; SvgRenderer fills each missing
 * name from DefaultAttributes). The base list is empty: the presentation properties are inherited
 * from the parent element and get no default here. Each element class adds its own names.
 */
class PresentationAttributes implements ItemProvider {

    /** The attribute names, in the order they were added. */
    final ArrayList names = new ArrayList();

    @Override
    public List items() {
        return this.names;
    }
}
