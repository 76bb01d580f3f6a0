package app.core;

import java.util.ArrayList;

/**
 * A line item that takes laid-out text pieces one after the other.
 */
interface Handler2 {

    ArrayList<ElementInfo> getElements();

    void addElement(ElementInfo info);
}
