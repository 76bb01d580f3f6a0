package app.layout2;

/**
 * The label is a conditional number format built from the text, attributes and rule index.
 */
final class TextFormatter extends NamedEntry4
{
    @Override
    final String getLabel(RuleIndex ruleIndex)
    {
        return NumberFormatter.buildConditionalFormat(getText(), getAttributes(), ruleIndex);
    }
}
