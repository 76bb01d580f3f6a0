/*
 * A field type that adds nothing of its own and takes all its behaviour from FieldBase.
 */
package app.layout2;

public class EmptyField extends FieldBase {
	public EmptyField() {
	}
}
