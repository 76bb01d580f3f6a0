/*
 * A field type that adds nothing to FieldBase.
 */
package app.layout2;

public class SimpleField extends FieldBase
{
}
