package app.layout2;

/**
 * A longhand style property that takes one value, accepted when its matcher accepts it (a keyword
 * from a list, a length, a color, ...). Subclasses may override resolveValue to turn a computed
 * value into what the target takes.
 */
abstract class AttributeBase extends Extension {
    private PropertyMatcher matcher;

    /**
     * @param name the property name, lower case
     * @param inherited whether the property inherits by default
     * @param initial the initial value, or null when there is none
     * @param matcher accepts the values the property takes
     */
    protected AttributeBase(String name, boolean inherited, CssValue initial, PropertyMatcher matcher) {
        super(name, inherited, initial == null ? null : new ValueList(initial));
        this.matcher = matcher;
    }

    /**
     * A single value the matcher accepts; null for anything else. The flag goes to the matcher
     * (with it set, plain numbers count as lengths).
     */
    @Override
    protected ValueList parseValue(CssValueList values, boolean flag) {
        if (values.getCount() != 1 || !this.matcher.matches(values.get(0), flag)) {
            return null;
        }
        return new ValueList(values.get(0));
    }

    @Override
    final ValueList wrap(ValueList part, ConnectorSpec connector) {
        return this.resolveValue(part, connector);
    }

    /**
     * By default the value is used as it is.
     */
    protected ValueList resolveValue(ValueList value, ConnectorSpec context) {
        return value;
    }
}
