/*
 * A FieldBase subclass that adds no members and inherits all its behavior unchanged.
 */
package app.layout2;

public class PlainElement extends FieldBase {
}
