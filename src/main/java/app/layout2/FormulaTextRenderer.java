package app.layout2;

/**
 * Text descriptor whose label is built by {@link NumberFormatter#buildConditionalFormat}.
 */
class FormulaTextRenderer extends NamedEntry4 {

    @Override
    final String getLabel(RuleIndex ruleIndex) {
        return NumberFormatter.buildConditionalFormat(getText(), getAttributes(), ruleIndex);
    }
}
