/*
 * Declares items(), which returns a raw List with no element type.
 */
package app.layout;

import java.util.List;

interface ItemProvider {
    List items();
}
