/*
 * An ArrayList of NamedRecord entries that declares no members of its own.
 */
package app.layout2;

import java.util.ArrayList;

final class ItemList3 extends ArrayList<NamedRecord> {
}
