/*
 * Holds one untyped ArrayList field, which stays null until a caller assigns it.
 */
package app.layout;

import java.util.ArrayList;

class ListHolder2 {
    ArrayList items;
}
