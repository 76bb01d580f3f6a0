package app.layout2;

/**
 * A single (longhand) style property: it parses its own values into one declaration, and knows
 * its initial value and the declaration that inherits it. Shorthands (RuleSet) reach their parts
 * through SourceHandle, which finds the part here by name.
 */
abstract class Extension extends AbstractNamed {
    private ValueList initial;

    protected Extension(String name, boolean inherited, ValueList initial) {
        super(name, inherited);
        this.initial = initial;
    }

    /**
     * Parses the whole value list; null when the values are not valid for this property.
     */
    protected abstract ValueList parseValue(CssValueList values, boolean important);

    /**
     * The declaration for the values, or null when parseValue rejects them.
     */
    final Declaration createDeclaration(CssValueList values, boolean important, boolean lenient) {
        ValueList value = this.parseValue(values, important);
        if (value == null) {
            return null;
        }
        return new NamedItem(this.getName(), value, important);
    }

    /**
     * The declaration holding the initial value, or null when the property has none.
     */
    final Declaration getDefault(boolean important) {
        if (this.initial == null) {
            return null;
        }
        return new NamedItem(this.getName(), this.initial, important);
    }

    /**
     * The declaration for "inherit". Properties whose value has several parts override this so
     * each part inherits.
     */
    Declaration createInherit(boolean important) {
        return new NamedItem(this.getName(), new ValueList(CssValue.INHERIT), important);
    }

    /**
     * Matches this property against the values starting at index, as a part of a shorthand. The
     * number of values used goes into consumed (0 when nothing matched). By default one value is
     * tried.
     */
    Declaration match(CssValueList values, int index, boolean important, boolean lenient, Cursor2 consumed) {
        consumed.setValue(0);
        if (index >= values.getCount()) {
            return null;
        }
        Declaration declaration = this.createDeclaration(values.subList(index, 1), important, lenient);
        if (declaration != null) {
            consumed.setValue(1);
        }
        return declaration;
    }

    /**
     * A lone inherit or initial gives that declaration; anything else is parsed. Null when the
     * values are not valid.
     */
    @Override
    final ComputedStyle build(CssValueList values, boolean important, boolean lenient) {
        Declaration declaration;
        if (values.getCount() == 1 && values.get(0).isEqualTo(CssValue.INHERIT)) {
            declaration = this.createInherit(important);
        } else if (values.getCount() == 1 && values.get(0).isEqualTo(CssValue.INITIAL)) {
            declaration = this.getDefault(important);
        } else {
            declaration = this.createDeclaration(values, important, lenient);
        }
        return declaration == null ? null : new ComputedStyle(declaration);
    }

    @Override
    ValueList getFallback() {
        return this.initial;
    }
}
