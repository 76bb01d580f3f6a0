/*
 * A raw ArrayList subtype that adds no members of its own.
 */
package app.layout;

import java.util.ArrayList;

class ObjectList extends ArrayList {
}
