/*
 * Adds no members and uses FieldBase behavior as a distinct field type.
 */
package app.layout2;

public class PlainContent extends FieldBase {
}
