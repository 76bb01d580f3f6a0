package app.layout;

import java.util.List;

/**
 * What holds a chart view's elements (ElementNode2's owner): its elements in order, so an element
 * can tell its position among its siblings.
 */
interface ElementContainer {

    /** The elements, in order. */
    List getElements();
}
