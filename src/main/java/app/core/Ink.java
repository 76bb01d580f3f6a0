/*
 * Ink data made of a header and an ArrayList of stroke containers.
 */
package app.core;

import java.util.ArrayList;

public interface Ink {
   InkHeader getHeader();

   ArrayList<ItemContainer> getStrokes();
}
