/*
 * A FieldBase that adds no members and inherits all behaviour.
 */
package app.layout2;

final class DefaultFormat extends FieldBase
{
}
