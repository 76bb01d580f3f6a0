package app.layout2;

/**
 * A check box form field of a laid-out line: its span is the field's {@link CheckBoxField}, and the
 * page renderer draws it as a square, crossed when checked.
 */
final class CheckboxNode extends TextRunBase {
    CheckboxNode(CheckBoxField field) {
        super(field);
    }

    /**
     * The state of the form field the span stands for.
     */
    final boolean isChecked() {
        return ((CheckBoxField) this.node).getFieldDef().isChecked();
    }

    @Override
    final void accept(NodeVisitor6 visitor) {
        visitor.visitCheckBox(this);
    }
}
