/*
 * Builds a run for a field from a style source and executes it; the source is given directly, made
 * from an encoding, or made from text. createRun reads the fill's text. If there is no source or
 * no text, it returns an empty BoundaryRun. Otherwise the text may be checked through the field's
 * settings, and the result is a BoundaryRun with the resulting style, or a RangeRun over the
 * source's line when the check does not pass and a line exists. After the run executes, execute
 * calls finishAll on the field's owner.
 */
package app.layout2;

import app.core.ArrayAccessor;

/**
 * Creates and executes a run for a style source.
 */
final class TextRunBuilder extends Evaluator {
    private ShapeStyleSource source;
    private boolean validate;
    private int mode;

    TextRunBuilder(FieldBase field, ShapeStyleSource source) {
        this(field, source, true);
    }

    TextRunBuilder(FieldBase field, ShapeStyleSource source, boolean validate) {
        super(field);

        this.source = source;
        this.validate = validate;
    }

    TextRunBuilder(FieldBase field, AbstractEncoding encoding) {
        this(field, encoding, true);
    }

    TextRunBuilder(FieldBase field, AbstractEncoding encoding, boolean b) {
        this(field, encoding != null ? new DocumentRefHolder(encoding) : null, b);
    }

    TextRunBuilder(FieldBase field, String text) {
        this(field, text, true);
    }

    TextRunBuilder(FieldBase field, String text, byte marker) {
        this(field, text);
        // The marker's value is not read; using this constructor only sets mode to 1, which is
        // later passed to BoundaryRun.
        mode = 1;
    }

    TextRunBuilder(FieldBase field, String text, boolean b) {
        this(field, text != null ? new DocumentRefHolder(new FontRef2(text)) : null, b);
    }

    private ActionBase createRun() {
        if (source != null) {
            AbstractEncoding fillStyle = source.getFill();
            String content = fillStyle.asText();

            if (content == null) {
                return new BoundaryRun(getField(), "");
            }

            StyleDescriptor2 style = new StyleDescriptor2(content);
            ArrayAccessor<StyleDescriptor2> errorOut = new ArrayAccessor<>(style);
            // When validate is false, evaluate is not called and isValid is false, so a source
            // that has a line produces a RangeRun.
            boolean isValid = validate && getField().getSettings().evaluate(fillStyle, errorOut);

            // evaluate may place a different descriptor in errorOut, and the style used is
            // whatever errorOut holds afterwards.
            style = (StyleDescriptor2) errorOut.get();
            NodeRange scope = source.getLine();

            if ((scope == null) || isValid) {
                return new BoundaryRun(getField(), style, mode);
            } else {
                return new RangeRun(getField(), scope);
            }
        }
        return new BoundaryRun(getField(), "");
    }

    @Override
    final void execute() {
        // Create and execute the run
        createRun().execute();

        // finishAll runs only if the run's execute returns without throwing.
        getField().getOwner2().finishAll();
    }
}
