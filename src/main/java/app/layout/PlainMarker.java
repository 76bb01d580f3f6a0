/*
 * Class with no fields, constructors or methods of its own.
 */
package app.layout;

class PlainMarker {
}
