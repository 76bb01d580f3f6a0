/*
 * A FieldBase subclass that adds no members, so all of its behaviour comes from FieldBase.
 */
package app.layout2;

public class PlainNode extends FieldBase
{
}
